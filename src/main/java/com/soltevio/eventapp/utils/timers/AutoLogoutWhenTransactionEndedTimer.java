/*
 * Shared countdown that logs out after a successful transaction, using a duration read from
 * merchant preferences. restart binds an activity and a callback that receives every tick, and
 * stop clears both. When the countdown finishes, it returns to MainActivity, drops both references
 * and shows a toast that states the duration in seconds.
 */
package com.soltevio.eventapp.utils.timers;

import android.app.Activity;
import android.content.Intent;
import android.os.CountDownTimer;
import android.widget.Toast;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class AutoLogoutWhenTransactionEndedTimer extends CountDownTimer {
    private static AutoLogoutWhenTransactionEndedTimer instance = null;
    private Activity activity;
    private AutoLogoutWhenTransactionEndedTimerCallbackInterface callback;

    private static AutoLogoutWhenTransactionEndedTimer getInstance() {
        if (instance == null) {
            instance = new AutoLogoutWhenTransactionEndedTimer(EventAppMerchantSharedPreferences.getLogoutAfterTransactionSucceedsDuration(), 1000);
        }
        return instance;
    }

    public static void stop(){
        getInstance().activity = null;
        getInstance().callback = null;
        getInstance().cancel();
    }

    public static void restart(Activity activity, AutoLogoutWhenTransactionEndedTimerCallbackInterface callback){
        getInstance().cancel();
        // Discarding the instance makes getInstance build a new timer, because a CountDownTimer's
        // length is fixed at construction. This way a duration changed in preferences since the
        // last run takes effect.
        instance = null;
        getInstance().activity = activity;
        getInstance().callback = callback;
        getInstance().start();
    }

    public AutoLogoutWhenTransactionEndedTimer(long millisInFuture, long countDownInterval) {
        super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {
        // Every one-second tick is passed on to the callback, which restart must have set.
        callback.onTick(millisUntilFinished);
    }

    /**
     * Implemented by the screen that runs the countdown; this class itself only calls onTick on
     * it.
     */
    public interface AutoLogoutWhenTransactionEndedTimerCallbackInterface{
        void onTick(long millisUntilFinished);
        void stopTimer();
    }

    @Override
    public void onFinish() {
        Intent intent = new Intent(EventAppApplication.getContext(), MainActivity.class);
        activity.finish();
        activity.startActivity(intent);
        activity = null;
        callback = null;
        // Converts the stored duration from milliseconds to seconds for the message; for example,
        // 10000 gives 10.
        int time = Math.round(EventAppMerchantSharedPreferences.getLogoutAfterTransactionSucceedsDuration()/1000);
        Toast.makeText(EventAppApplication.getContext(), EventAppApplication.getContext().getString(R.string.you_have_been_autologout_after_transaction_ended, time), Toast.LENGTH_LONG).show();
    }
}
