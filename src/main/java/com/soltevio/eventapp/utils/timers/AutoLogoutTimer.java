/*
 * Shared countdown that logs the user out once Constants.LOGOUT_AFTER_MS has passed. restart binds
 * the current activity and starts counting from the full length again. stop unbinds the activity
 * and cancels the countdown. When the time runs out, it finishes the bound activity, opens
 * MainActivity and shows a logout toast.
 */
package com.soltevio.eventapp.utils.timers;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.utils.EventAppLog;

public class AutoLogoutTimer extends CountDownTimer {
    private static AutoLogoutTimer instance = null;
    private Activity activity;

    private static AutoLogoutTimer getInstance() {
        if (instance == null) {
            // The instance is created lazily, once, with a one-second tick, so every later restart
            // reuses the same duration.
            instance = new AutoLogoutTimer(Constants.LOGOUT_AFTER_MS, 1000);
        }
        return instance;
    }

    public static void stop(){
        getInstance().activity = null;
        getInstance().cancel();
    }

    public static void restart(Activity activity){
        getInstance().activity = activity;
        // Cancelling before start resets the countdown to its full length, so each restart call
        // pushes the logout further away.
        getInstance().cancel();
        getInstance().start();
    }

    private AutoLogoutTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        EventAppLog.i("tic tac :: log out   " + millisUntilFinished/1000);
    }

    @Override
    public void onFinish() {

        Intent intent = new Intent(EventAppApplication.getContext(), MainActivity.class);
        // Requires an activity bound by restart, since stop clears it. MainActivity is launched
        // from that activity right after it is finished.
        getInstance().activity.finish();
        getInstance().activity.startActivity(intent);
        activity = null;
        int time = 2;
        Toast.makeText(EventAppApplication.getContext(), EventAppApplication.getContext().getString(R.string.you_have_been_autologout, time), Toast.LENGTH_LONG).show();


    }
}
