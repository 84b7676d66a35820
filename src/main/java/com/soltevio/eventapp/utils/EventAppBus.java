package com.soltevio.eventapp.utils;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Event bus that delivers every event on the main thread, because subscribers update views. An
 * event posted from another thread is handed to the main looper and delivered there later.
 */
public class EventAppBus extends Bus {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public EventAppBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    @Override
    public void post(final Object event) {
        // On the main thread the event is delivered before post returns; from any other thread it
        // arrives only after post has returned.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    EventAppBus.super.post(event);
                }
            });
        }
    }
}
