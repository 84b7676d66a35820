package com.soltevio.eventapp.fragment.notifications;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.timers.AutoLogoutWhenTransactionEndedTimer;

/**
 * Fragment that displays the autologout notification
 * and responsible for setting/resetting the autologout timer.
 *
 */
public class AutologoutNotificationFragment extends BaseFragment implements AutoLogoutWhenTransactionEndedTimer.AutoLogoutWhenTransactionEndedTimerCallbackInterface {

    /**
     * ids/tags for autologout
     */
    public enum Type {
        /**
         * Single identifier for the autologout notification.
         */
        primary_autologout
    }

    // Main view
    private TextView    autologoutCountDownTextView;

    // Private attributes
    private boolean     isRunning;

    public AutologoutNotificationFragment() {
        super();
    }

    public static AutologoutNotificationFragment newInstance() {
        Bundle args = new Bundle();
        AutologoutNotificationFragment fragment = new AutologoutNotificationFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the rootview
        View rootView = inflater.inflate(R.layout.fragment_autologout, container, false);

        this.autologoutCountDownTextView = (TextView) rootView.findViewById(R.id.fragment_autologout_text);

        return rootView;
    }

    // start and stop
    @Override
    public void onResume() {
        super.onResume();

        if(!EventAppMerchantSharedPreferences.isMerchantAutoLogoutAfterScanningSucceedsDisabled()) {
            // The timer is restarted on every resume unless the merchant has disabled autologout
            // after scanning, so a returning user gets a full countdown.
            AutoLogoutWhenTransactionEndedTimer.restart(getActivity(), this);
        }
    }

    /**
     * Stops the timer on pause
     *
    * */
    @Override
    public void onPause() {
        super.onPause();

        // Stops the autologout timer
        AutoLogoutWhenTransactionEndedTimer.stop();
    }

    /**
     * Ticks the time
     * @param millisUntilFinished
     */
    @Override
    public void onTick(long millisUntilFinished) {
        // When a tick occurs, the timer definitely has just started, so set "isRunning = true"
        isRunning = true;

        //Set the text view
        this.autologoutCountDownTextView.setText(" " + Math.round(millisUntilFinished / 1000) + " ");
    }

    @Override
    public void stopTimer() {
        // Guarding on isRunning makes repeated stop calls harmless and hides the notification only
        // once.
        if (isRunning) {
            // Stop the autologout timer
            AutoLogoutWhenTransactionEndedTimer.stop();

            // hide this notification when timer gets stopped
            if(getActivity() != null && getActivity() instanceof MainActivity) {
                ((MainActivity)getActivity()).hideAutoLogoutNotification();
            }

            isRunning = false;
        }
    }

}
