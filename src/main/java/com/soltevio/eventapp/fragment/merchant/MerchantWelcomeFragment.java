/*
 * Runs the merchant login screen. The scanner owned by MerchantWelcomeActivity decodes codes
 * continuously, and each scanned text is sent to EventAppService as a merchant_login call while a
 * progress dialog is shown. The login success event marks the merchant logged in and routes by the
 * number of stored spots: to spot selection, to the dashboard, or back to scanning. The login
 * error events show an error dialog. Every resume clears customer data and can skip straight to
 * the dashboard for a merchant who is already logged in.
 */
package com.soltevio.eventapp.fragment.merchant;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MerchantDashBoardActivity;
import com.soltevio.eventapp.activity.MerchantSpotsListActivity;
import com.soltevio.eventapp.activity.MerchantWelcomeActivity;
import com.soltevio.eventapp.dialog.EventAppProgressDialog;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.service.alarm.EventAppAlarmManager;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.MixPanelEvents;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;

import java.util.List;

/**
 * Implementing BarcodeCallback lets the scanner call barcodeResult with each decoded code.
 */
public class MerchantWelcomeFragment extends BaseFragment implements BarcodeCallback {
    private static final String TAG = "MerchantWelcomeFragment";

    // UI
    //ProgressDialog
    EventAppProgressDialog mProgressDialog;

    /**
     * Obtained in onCreate and flushed in onDestroy.
     */
    private MixpanelAPI mixpanel_citylife_pro;

    @Override
    public void onCreate(Bundle savedInstanceState){
        mixpanel_citylife_pro = MixpanelAPI.getInstance(EventAppApplication.getContext(),
                getString(R.string.mixpanel_citylife_pro_key));
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onDestroy(){
        mixpanel_citylife_pro.flush();
        super.onDestroy();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_merchant_welcome, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Override
    public void onStart(){
        super.onStart();
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    public void onStop(){
        super.onStop();
        EventAppApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onMerchantLoginSuccess(BusEvents.MerchantLoginSuccessEvent event){
        EventAppLog.d("onMerchantLoginSuccess");
        // The login analytics event is recorded before the dialog is hidden and navigation begins.
        MixPanelEvents.MIXPANEL_LOGIN_EVENT_MERCHANT(mixpanel_citylife_pro);
        hideProgressDialog();
        goToNextScreen();
    }

    private void runHeartbeat() {
        // Called only on the paths that open the dashboard: resetAlarm runs first, then a new
        // EventAppAlarmManager sets the alarm with the application context.
        EventAppAlarmManager.resetAlarm();

        EventAppAlarmManager eventAppAlarmManager = new EventAppAlarmManager();
        eventAppAlarmManager.setAlarm(EventAppApplication.getContext());
    }

    @Subscribe
    public void onMerchantLoginError(BusEvents.MerchantLoginErrorEvent event){
        hideProgressDialog();
        // This path always shows the generic error text; the verify-error handler below shows the
        // message carried by its event.
        ErrorDialogFragment.newInstance(getString(R.string.error_occurred)).show(getFragmentManager(),"error");
    }

    @Subscribe
    public void onMerchantLoginVerifyError(BusEvents.MerchantLoginVerifyErrorEvent event){
        hideProgressDialog();
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.errorMessage);
        errorDialogFragment.show(getFragmentManager(),"error");
    }

    /**
     * Routes by the number of rows in Spot.CONTENT_URI. Three spots with a stored selected id of
     * -1 open MerchantSpotsListActivity. Three spots with any other stored id start the heartbeat
     * and open the dashboard. One spot also starts the heartbeat and opens the dashboard. Zero
     * spots stay here.
     */
    public void goToNextScreen(){
        EventAppMerchantSharedPreferences.setLoggedIn(true);
        // Every branch falls through to the close call at the end of the method.
        Cursor cursor = EventAppApplication.getContext().getContentResolver().query(Spot.CONTENT_URI, null, null, null, null);

        Intent i;
        if(cursor.getCount() > 1) {
            hideProgressDialog();
            if(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId() == -1){
                //go to spots screen for selection
                i = new Intent(EventAppApplication.getContext(), MerchantSpotsListActivity.class);
                startActivity(i);
                getActivity().finish();
            }
            else {
                // Start the heartbeat alarm
                runHeartbeat();

                // spot id is known, go to the dashboard
                i = new Intent(EventAppApplication.getContext(), MerchantDashBoardActivity.class);
                startActivity(i);
                getActivity().finish();
            }
        } else {
            hideProgressDialog();
            // Exactly one spot goes straight to the dashboard. Zero spots keep the user on this
            // screen with a toast and the scanner taking codes again, and no heartbeat is started.
            if(cursor.moveToFirst()) {
                // Start the heartbeat alarm
                runHeartbeat();
                // single spot, go to the dashboard
                i = new Intent(EventAppApplication.getContext(), MerchantDashBoardActivity.class);
                startActivity(i);
                getActivity().finish();
            } else {
                String message = "No spots defined for this merchant";
                EventAppLog.i(message);
                Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                ((MerchantWelcomeActivity)getActivity()).getSimpleScannerFragment().resume();
            }
        }
        cursor.close();
    }

    @Override
    public void onResume(){
        // After this call the host's scanner is set to request camera id 1, decodes continuously
        // into this fragment and is resumed, so scanning restarts on every resume.
        super.onResume();

        ((MerchantWelcomeActivity)getActivity()).getSimpleScannerFragment().getBarcodeView().getCameraSettings().setRequestedCameraId(1);
        ((MerchantWelcomeActivity)getActivity()).getSimpleScannerFragment().decodeContinuous(this);
        ((MerchantWelcomeActivity)getActivity()).getSimpleScannerFragment().resume();

        // Customer preferences, in-memory user data and the auto-logout timer are reset each time
        // this screen resumes, so customer session state is cleared before a merchant logs in.
        EventAppCustomerSharedPreferences.clearAllPreferences();
        EventAppApplication.clearUserData();
        AutoLogoutTimer.stop();

        // If the package lookup fails, currentVersion keeps its initial value for the comparison
        // below.
        String currentVersion = "";
        try {
            Context context = EventAppApplication.getContext();
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // A logged-in merchant is sent to the dashboard when no What's New version is stored or
        // when the stored value differs from the installed versionName. When they match, or when
        // the merchant is not logged in, the scanner screen stays.
        if(EventAppMerchantSharedPreferences.isLoggedIn() && (EventAppMerchantSharedPreferences.getAppVersionForWhatsNew() == null || !EventAppMerchantSharedPreferences.getAppVersionForWhatsNew().equals(currentVersion))) {
            Intent i = new Intent(getActivity(), MerchantDashBoardActivity.class);
            startActivity(i);
            getActivity().finish();
        }
    }

    @Override
    public void onPause(){
        // Pairs with the resume in onResume, so scanning stops while the fragment is paused.
        super.onPause();
        ((MerchantWelcomeActivity)getActivity()).getSimpleScannerFragment().pause();
    }


    // HELPER METHODS

    //showProgressDialog
    private void showProgressDialog(int textRes){
        // A dialog is created only when none is tracked. A textRes of 0, which onDataReceive
        // passes, selects the checking_card text.
        if(mProgressDialog == null){
            mProgressDialog = new EventAppProgressDialog();
            if(textRes != 0)
                mProgressDialog.setText(getString(textRes));
            else
                mProgressDialog.setText(getString(R.string.checking_card));
            mProgressDialog.show(getFragmentManager(),"progress_dialog");
        }
    }

    //Hide Progress Dialog
    private void hideProgressDialog(){
        if(mProgressDialog != null){
            mProgressDialog.dismiss();
            // Clearing the field lets the next login attempt create and show a fresh dialog.
            mProgressDialog = null;
        }
    }

    public void onDataReceive(final String data,final int barcodeType) {
        // The scanner is paused first so that one scan produces one login request, until
        // goToNextScreen or onResume resumes it.
        Log.v(TAG, "Scanned code " + data);

        ((MerchantWelcomeActivity)getActivity()).getSimpleScannerFragment().pause();
        // All merchant preferences are cleared before each login, including the logged-in flag and
        // the selected spot id that goToNextScreen reads afterwards.
        EventAppMerchantSharedPreferences.clearAllPreferences();

        Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
        intent.putExtra("call_type", CallType.merchant_login.toString());
        // The scanned text is sent as the city_id extra.
        intent.putExtra("city_id", data);
        EventAppApplication.getContext().startService(intent);
        // The dialog stays up until one of the bus handlers above hides it.
        showProgressDialog(0);
    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // The barcode type passed on is always 0.
        onDataReceive(result.getText(), 0);
    }

    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }
}
