/*
 * Hosts the payment screen, with an amount fragment on the right and a first fragment on the left.
 * The screen is kept awake and guarded by an auto-logout timer. The canResetTimer flag decides
 * whether user interaction restarts AutoLogoutTimer. setCanResetTimer switches the flag and starts
 * or stops the timer at once, and the flag is carried across recreation through the saved state.
 * Between onStart and onStop the activity is on the event bus and produces the current payment
 * state from shared preferences. showFullProgressDialog and hideFullProgressDialog manage a single
 * progress dialog.
 */
package com.soltevio.eventapp.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.WindowManager;

import com.squareup.otto.Produce;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.dialog.EventAppProgressDialog;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.fragment.payment.FirstLeftFragment;
import com.soltevio.eventapp.fragment.payment.PaymentAmountBasedFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;
import com.soltevio.eventapp.utils.timers.ScreenSaverTimer;

public class PaymentActivity extends EventAppBaseActivity implements ErrorDialogFragment.ErrorDialogFragmentListener{
    private static final String CAN_RESET_TIMER = "CAN_RESET_TIMER";


    public static final int RESULT_PAYMENT_ACTIVITY = 234;

    private EventAppProgressDialog mProgressDialog;

    private boolean canResetTimer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Timers and fragments are set up only on a fresh start. On recreation the fragment
        // manager restores the fragments and only the flag is read back.
        if (savedInstanceState == null)
        {
            // On a fresh start the field still holds its initial true, so the logout timer is
            // restarted here every time.
            if (canResetTimer) {
                AutoLogoutTimer.restart(this);
            }

            ScreenSaverTimer.stop();

            getFragmentManager().beginTransaction().replace(R.id.fragment_right_payment, PaymentAmountBasedFragment.newInstance()).commit();
            getFragmentManager().beginTransaction().replace(R.id.fragment_left_payment, FirstLeftFragment.newInstance()).commit();
        }
        else
        {
            // The flag defaults to true when the key is absent.
            canResetTimer = savedInstanceState.getBoolean(CAN_RESET_TIMER, true);
        }
    }





    @Override
    public void onStart() {
        super.onStart();
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();
        EventAppApplication.getEventBus().unregister(this);
        // The progress dialog is dismissed whenever the screen stops, so none is left over for the
        // next start.
        hideFullProgressDialog();
    }



    /*********************
     *   AUTO PAY LOGOUT
     *********************/


    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(CAN_RESET_TIMER, canResetTimer);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Each touch or key event restarts the countdown unless resetting is turned off, so the
        // logout fires only after a stretch with no interaction.
        if (canResetTimer) {
            AutoLogoutTimer.restart(this);
        }
    }


    /*****************
     *    PROGRESS
     ****************/


    public void showFullProgressDialog() {
        EventAppLog.d("******** SHOW PROGRESS DIALOG");
        // A call made while a dialog is already shown does nothing, so show and hide calls need
        // not be paired one to one.
        if(mProgressDialog == null) {
            mProgressDialog = new EventAppProgressDialog();
            mProgressDialog.setText(getString(R.string.loading));
            mProgressDialog.show(getFragmentManager(), "progress_dialog");
        }
    }

    public void hideFullProgressDialog()
    {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    public boolean isCanResetTimer() {
        return canResetTimer;
    }

    /**
     * Clearing the flag also stops the timer, and onUserInteraction will not restart it until the
     * flag is set again.
     */
    public void setCanResetTimer(boolean canResetTimer) {
        this.canResetTimer = canResetTimer;
        EventAppLog.i("setCanResetTimer : " + canResetTimer);
        if (canResetTimer) {
            AutoLogoutTimer.restart(this);
        } else {
            AutoLogoutTimer.stop();
        }
    }






    /*****************************
     *    BUS EVENT
    ******************************/
    @Produce
    public BusEvents.PaymentStateHasChanged producePaymentStateHasChanged() {
        // In Otto, a producer is called when a subscriber for this event type registers, so each
        // new subscriber gets the stored payment state at once. The three amounts are always 0.0
        // here.
        return new BusEvents.PaymentStateHasChanged(EventAppMerchantSharedPreferences.getPaymentTransactionState(), 0.0, 0.0, 0.0);

    }

    @Override
    public void onOKClicked(boolean shouldPopToPreviousScreen) {

    }
}
