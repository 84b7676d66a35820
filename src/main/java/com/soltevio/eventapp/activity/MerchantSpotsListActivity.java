/*
 * Shows the merchant spot list in a fragment and reacts to the outcome of a spot update posted on
 * the app's event bus. The activity registers on the bus in onStart and unregisters in onStop, so
 * the two @Subscribe handlers run only while it is visible. On success the alarm is rescheduled
 * and the merchant dashboard replaces this screen; on error the event's message is shown in an
 * error dialog. Both handlers first hide any progress dialog that showProgressDialog opened.
 */
package com.soltevio.eventapp.activity;

import android.content.Intent;
import android.os.Bundle;

import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.dialog.EventAppProgressDialog;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.fragment.merchant.MerchantSpotsListFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.alarm.EventAppAlarmManager;

public class MerchantSpotsListActivity extends EventAppBaseActivity implements ErrorDialogFragment.ErrorDialogFragmentListener {


    EventAppProgressDialog mProgressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_spots_list);
        // This runs on every creation, including after recreation, so the container always ends up
        // holding a new list fragment.
        getFragmentManager().beginTransaction().replace(R.id.activity_merchant_spots_lists_framelayout, new MerchantSpotsListFragment()).commit();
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
    }


    /*****************************
     *  SPOT's ID UPDATE
    *****************************/

    @Subscribe
    public void onUpdateSpotSuccess(BusEvents.UpdateSpotSuccess event) {
        hideProgressDialog();

        // The old alarm is reset before a new manager schedules the next one with the application
        // context, so the schedule restarts from this update.
        EventAppAlarmManager.resetAlarm();
        EventAppAlarmManager eventAppAlarmManager = new EventAppAlarmManager();
        eventAppAlarmManager.setAlarm(EventAppApplication.getContext());
        Intent i = new Intent(this, MerchantDashBoardActivity.class);
        startActivity(i);
        // finish removes this screen, so going back from the dashboard does not return to the spot
        // list.
        finish();
    }

    @Subscribe
    public void onUpdateSpotError(BusEvents.UpdateSpotError event) {
        hideProgressDialog();

        // The dialog shows the message carried by the error event, under the fragment tag "error".
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.message);
        errorDialogFragment.show(getFragmentManager(), "error");
    }
    public void showProgressDialog()
    {
        // Only one progress dialog is kept; a second call while it exists leaves it as it is.
        if (mProgressDialog == null) {
            mProgressDialog = new EventAppProgressDialog();
            mProgressDialog.setText(getString(R.string.ordering_cards));
            mProgressDialog.show(getFragmentManager(), "progress_dialog");
        }
    }

    public void hideProgressDialog()
    {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the field lets a later showProgressDialog create and show a new dialog.
            mProgressDialog = null;
        }
    }

    @Override
    public void onOKClicked(boolean shouldPopToPreviousScreen) {
    }
}
