/*
 * Per-use countdown that passes ticks on to a callback and reports the finish early, once less
 * than about two seconds remain. Its own onFinish does not notify the callback; it only drops the
 * activity and callback references.
 */
package com.soltevio.eventapp.utils.timers;

import android.app.Activity;
import android.os.CountDownTimer;

public class ScreenSaverSwipeTimer extends CountDownTimer {

    private Activity activity;
    private ScreenSaverSwipeTimerCallbackInterface callback;

    public ScreenSaverSwipeTimer(Activity intentActivity, ScreenSaverSwipeTimerCallbackInterface callback, long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
        activity = intentActivity;
        this.callback = callback;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // report the finish to the callback already on the last ticks
        if(millisUntilFinished < 2005){
            // Every tick below 2005 ms calls the callback's onFinish, so with a 1000 ms interval
            // it can run on more than one tick.
            callback.onFinish();
        }else
            callback.onTick(millisUntilFinished);
    }

    public interface ScreenSaverSwipeTimerCallbackInterface{
        void onTick(long millisUntilFinished);
        void onFinish();
    }

    @Override
    public void onFinish() {
        activity = null;
        callback = null;
    }
}
