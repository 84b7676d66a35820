/*
 * Shared countdown that opens ScreenSaverActivity once Constants.SCREENSAVER_AFTER_MS has passed.
 * restart binds the current activity and starts counting from the full length again. stop unbinds
 * the activity and cancels the countdown. The single instance is created lazily with a one-second
 * tick, and each tick is only logged.
 */
package com.soltevio.eventapp.utils.timers;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;

import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.activity.ScreenSaverActivity;
import com.soltevio.eventapp.utils.EventAppLog;

public class ScreenSaverTimer extends CountDownTimer {
    private static ScreenSaverTimer instance = null;
    private Activity activity;

    private static ScreenSaverTimer getInstance() {
        if (instance == null) {
            instance = new ScreenSaverTimer(Constants.SCREENSAVER_AFTER_MS, 1000);
        }
        return instance;
    }

    public static void stop(){
        getInstance().activity = null;
        getInstance().cancel();
    }

    public static void restart(Activity activity){
        getInstance().activity = activity;
        getInstance().cancel();
        getInstance().start();
    }

    private ScreenSaverTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        EventAppLog.i("tic tac :: screen saver   " + millisUntilFinished/1000);
    }

    @Override
    public void onFinish() {
        // Starts the screen saver from the bound activity and then finishes that activity, so it
        // does not stay behind the screen saver. restart must have bound an activity beforehand.
        Intent intent = new Intent(getInstance().activity, ScreenSaverActivity.class);
        getInstance().activity.startActivity(intent);
        getInstance().activity.finish();
        activity = null;
    }
}
