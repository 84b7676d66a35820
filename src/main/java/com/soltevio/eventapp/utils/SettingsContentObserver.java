/*
 * Content observer tied to one EventAppBaseActivity. On every change it is notified of, it calls
 * that activity's onWindowFocusChanged(true), which re-runs the activity's focus-gain handling.
 * The constructor stores the current music stream volume in previousVolume.
 */
package com.soltevio.eventapp.utils;

import android.content.Context;
import android.database.ContentObserver;
import android.media.AudioManager;
import android.os.Handler;

import com.soltevio.eventapp.activity.EventAppBaseActivity;

public class SettingsContentObserver extends ContentObserver {
    private static final String TAG = SettingsContentObserver.class.getSimpleName();

    int previousVolume;
    EventAppBaseActivity activity;

    public SettingsContentObserver(EventAppBaseActivity activity, Handler handler) {
        super(handler);
        this.activity = activity;
        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        previousVolume = audio.getStreamVolume(AudioManager.STREAM_MUSIC);
    }

    @Override
    public boolean deliverSelfNotifications() {
        return super.deliverSelfNotifications();
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        AudioManager audio = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
        // Passing true makes every observed change look to the activity like a regain of window
        // focus.
        activity.onWindowFocusChanged(true);
    }
}
