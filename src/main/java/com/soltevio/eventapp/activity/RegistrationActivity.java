package com.soltevio.eventapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.dialog.EventAppProgressDialog;
import com.soltevio.eventapp.fragment.ConfirmPasswordFragment;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.fragment.RegisterEmailFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.MixPanelEvents;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;

/**
 * Hosts the e-mail and password steps of a scanned customer, either to register the card or, with
 * is_updated, to change the e-mail of the account. It finishes with a result code that
 * MainActivity.onActivityResult reads.
 */
public class RegistrationActivity extends EventAppBaseActivity implements ErrorDialogFragment.ErrorDialogFragmentListener {

    /**
     * Result codes for MainActivity: 42 and 44 only hide the activation notification, 43 also
     * opens the loyalty tab, and 45 also refreshes the gift list.
     */
    public static final int RESULT_LEFT = 42;
    public static final int RESULT_REGISTERED = 43;
    public static final int RESULT_LEFT_UNCHANGED = 44;
    public static final int RESULT_LINKED_TO_EXISTING_USER = 45;

    /**
     * Null while no progress dialog is shown; showFullProgressDialog and hideFullProgressDialog
     * keep at most one.
     */
    private EventAppProgressDialog mProgressDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration);

        // MainActivity stops the auto logout timer when it pauses, so it runs from here.
        AutoLogoutTimer.restart(this);

        // After recreation the restored fragment is kept.
        if (savedInstanceState == null) {
            // Without is_updated the flow registers the card rather than changing the e-mail.
            boolean isUpdate = getIntent().getBooleanExtra("is_updated", false);
            // start_state 3 opens the password step, anything else the e-mail step.
            if (getIntent().getIntExtra("start_state", 2) == 3) {
                // mail is null if the extra was not given.
                showConfirmPasswordFragment(getIntent().getStringExtra("mail"), isUpdate);
            } else {
                // Steps are replaced without a back stack, so Back leaves the activity rather than
                // returning to an earlier step.
                getFragmentManager().beginTransaction().replace(R.id.activity_registration_framelayout, RegisterEmailFragment.newInstance(isUpdate)).commit();
            }
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Bus events are only delivered between onStart and onStop; results posted while stopped
        // never reach this screen.
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventAppApplication.getEventBus().unregister(this);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        AutoLogoutTimer.restart(this);
    }

    public void showConfirmPasswordFragment(String mail, boolean isUpdate) {
        getFragmentManager().beginTransaction().replace(R.id.activity_registration_framelayout, ConfirmPasswordFragment.newInstance(mail, isUpdate)).commit();
    }

    /**
     * Goes back to the customer's screens: true gives 42, false gives 44.
     */
    public void onLeaveRegister(boolean updated) {
        hideFullProgressDialog();
        setResult(updated ? RESULT_LEFT : RESULT_LEFT_UNCHANGED);
        finish();
    }

    /**
     * MainActivity is single task, so starting it closes this screen and its onNewIntent shows
     * the welcome screen again.
     */
    public void logout() {
        Intent intent = new Intent(EventAppApplication.getContext(), MainActivity.class);
        finish();
        startActivity(intent);
    }


    /*****************
     *    PROGRESS
     ****************/


    public void showFullProgressDialog() {
        EventAppLog.d("******** SHOW PROGRESS DIALOG");
        // A second call while a dialog is shown does nothing, so overlapping requests do not stack
        // dialogs.
        if (mProgressDialog == null) {
            mProgressDialog = new EventAppProgressDialog();
            mProgressDialog.setText(getString(R.string.loading));
            mProgressDialog.show(getFragmentManager(), "progress_dialog");
        }
    }

    public void hideFullProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            // Clearing the reference lets the next show create a fresh dialog.
            mProgressDialog = null;
        }
    }


    /*****************************
     *    BUS EVENT
     ******************************/

    /**
     * The e-mail is registered (also after a forgotten password during registration) or changed.
     */
    @Subscribe
    public void onRegisterMailSuccess(BusEvents.RegisterMailSuccess event) {
        EventAppLog.d("RegistrationActivity onRegisterMailSuccess");
        MixPanelEvents.MIXPANEL_REGISTER_EVENT_OR_UPDATE(MixpanelAPI.getInstance(this, getString(R.string.mixpanel_citylife_key)), event.isUpdate);
        // Set for a new registration and for an e-mail change alike.
        EventAppCustomerSharedPreferences.setIsJustRegistered(true);
        hideFullProgressDialog();
        // An update gives 42 and only hides the notification; a new registration gives 43 and
        // opens the loyalty tab.
        setResult(event.isUpdate ? RESULT_LEFT : RESULT_REGISTERED);
        finish();
    }

    /**
     * The card is linked to the existing account of that e-mail.
     */
    @Subscribe
    public void onConfirmPasswordSuccess(BusEvents.ConfirmPasswordSuccess event) {
        EventAppLog.d("RegistrationActivity onConfirmPasswordSuccess");
        hideFullProgressDialog();
        // An update gives 45 so the gift list is refreshed; otherwise 43.
        setResult(event.isUpdate ? RESULT_LINKED_TO_EXISTING_USER : RESULT_REGISTERED);
        finish();
    }

    /**
     * The verification mail was sent. The dialog's OK leaves with RESULT_LEFT.
     */
    @Subscribe
    public void onSendMailVerificationSuccess(BusEvents.SendMailVerificationSuccess event) {
        EventAppLog.d("RegistrationActivity onSendMailVerificationSuccess");
        hideFullProgressDialog();

        final EventAppCustomDialog customDialog = new EventAppCustomDialog();
        // verification_mail_sent takes the e-mail as its one format argument.
        customDialog.setText(String.format(getString(R.string.verification_mail_sent), event.email));
        customDialog.setOkText("OK");
        customDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                onLeaveRegister(true);
            }
        });
        customDialog.show(getFragmentManager(), "success");
    }

    @Subscribe
    public void onSendMailVerificationError(BusEvents.SendMailVerificationError event) {
        hideFullProgressDialog();
        // Only an error dialog is shown; the current step stays open so the user can retry.
        ErrorDialogFragment.newInstance(event.message).show(getFragmentManager(), "error");
    }

    /**
     * The error dialog's choice is ignored here, so the user stays on the current step.
     */
    @Override
    public void onOKClicked(boolean shouldPopToPreviousScreen) {

    }
}
