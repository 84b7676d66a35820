/*
 * Runs the welcome screen of the host MainActivity: it shows the merchant logo and a card prompt,
 * and waits for a customer to scan a code with that activity's scanner fragment. onCreateView
 * binds the views, and onViewCreated wires the buttons, the stamp pad, the logo and the update or
 * what's-new notice. onResume starts continuous decoding with this fragment as callback, and
 * barcodeResult passes the text to onDataReceive, which pauses scanning and starts EventAppService
 * with a user_login call. The event bus is registered between onStart and onStop, and the
 * preference listener between onResume and onPause. The switch handler writes the static
 * Constants.USE_OLD_LOYALTY_API as well as the preferences.
 */
package com.soltevio.eventapp.fragment;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.activity.PaymentActivity;
import com.soltevio.eventapp.activity.ScreenSaverActivity;
import com.soltevio.eventapp.fragment.notifications.AppNeedToBeUpdateFragment;
import com.soltevio.eventapp.fragment.notifications.AppUpdatedNotificationFragment;
import com.soltevio.eventapp.fragment.stamp.StampsWelcomeFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.service.gcm.GCMUtils;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.HeartBeatUtils;
import com.soltevio.eventapp.utils.timers.ScreenSaverTimer;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Implements BarcodeCallback so the scanner fragment owned by MainActivity delivers decoded codes
 * straight to this fragment.
 */
public class WelcomeFragment extends BaseFragment implements BarcodeCallback {

    private ImageButton infoButton;
    private Button paymentButton;
    private ImageButton restartButton;
    private View stampButton;
    private ImageView merchantImageView;
    private FrameLayout appUpdateLayout;
    private TextView cardTextView;
    private Switch oldApiSwitch;
    /**
     * Built once in onViewCreated and kept in a field so that onPause removes the same instance
     * that onResume added.
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPreferencesListener;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager attaches the returned view to the
        // container itself.
        View rootview = inflater.inflate(R.layout.fragment_welcome, container, false);

        assert rootview != null;

        infoButton = (ImageButton) rootview.findViewById(R.id.fragment_welcome_info_button);
        paymentButton = (Button) rootview.findViewById(R.id.fragment_payment_button);
        restartButton = (ImageButton) rootview.findViewById(R.id.fragment_welcome_restart_button);
        stampButton = rootview.findViewById(R.id.fragment_welcome_stamp_button);
        merchantImageView = (ImageView) rootview.findViewById(R.id.fragment_welcome_merchant_image);
        appUpdateLayout = (FrameLayout) rootview.findViewById(R.id.fragment_welcome_app_update_layout);
        cardTextView = (TextView) rootview.findViewById(R.id.fragment_welcome_card_message);
        oldApiSwitch = (Switch) rootview.findViewById(R.id.fragment_welcome_old_api_button);
        // The row holding the old-API switch is hidden, though the switch inside it is still bound
        // and initialised below.
        rootview.findViewById(R.id.fragment_welcome_old_api_linear_layout).setVisibility(View.GONE);

        // Only the visibility changes here; the click listener is still attached in onViewCreated.
        if(EventAppMerchantSharedPreferences.isPaymentDisabled()){
            paymentButton.setVisibility(View.GONE);
        }


        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Opening the screen saver finishes the host activity, so the welcome screen is not left
        // on the back stack beneath it.
        infoButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // getActivity() is null once the fragment is detached, so a late click does
                // nothing.
                if (getActivity() != null) {
                    Intent intent = new Intent(getActivity(), ScreenSaverActivity.class);
                    getActivity().startActivity(intent);
                    getActivity().finish();
                }

            }
        });

        paymentButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                if (getActivity() != null) {

                    Intent intent = new Intent(getActivity(), PaymentActivity.class);
                    getActivity().startActivity(intent);
                }
            }
        });

        // Restart is bound only to a long press; returning true consumes the gesture so no
        // ordinary click follows it.
        restartButton.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View view) {
                if (getActivity() != null) {
                    doRestart(getActivity());
                }
                return true;
            }
        });

        // The saved state is applied before the listener is attached, so initialising the switch
        // does not write the same value back.
        oldApiSwitch.setChecked(EventAppMerchantSharedPreferences.isUsingOldAPI());
        oldApiSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The choice is saved for later launches and also copied into the static flag,
                // which code reading the constant sees at once.
                EventAppMerchantSharedPreferences.setUseOldAPI(isChecked);
                Constants.USE_OLD_LOYALTY_API = isChecked;
            }
        });

        // Reacts only to the extra-stamps key; for example, 3 extra stamps formats
        // card_message_with_stamps with 3L, while 0 or fewer shows the plain card_message.
        mPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("SHARED_PREFS_CUSTOMER_EXTRA_STAMPS_ID".equals(key)) {
                    if(EventAppCustomerSharedPreferences.getExtraStamps() > 0) {
                        cardTextView.setText(getString(R.string.card_message_with_stamps, (long)EventAppCustomerSharedPreferences.getExtraStamps()));
                    } else {
                        cardTextView.setText(getString(R.string.card_message));
                    }
                }
            }
        };

        // The stamp button stays visible only when the loyalty type is 0 and the merchant
        // protection stamp is enabled.
        if (EventAppMerchantSharedPreferences.getLoyaltyType() != 0 || EventAppMerchantSharedPreferences.isMerchantProtectionStampDisabled()) {
            stampButton.setVisibility(View.GONE);
        }

        stampButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Swaps the card layout for the pad layout in the activity's views, then puts a
                // new StampsWelcomeFragment in the pad container; replace drops any earlier one.
                getActivity().findViewById(R.id.fragment_welcome_card_layout).setVisibility(View.GONE);
                getActivity().findViewById(R.id.fragment_welcome_pad_layout).setVisibility(View.VISIBLE);

                getChildFragmentManager().beginTransaction().replace(R.id.fragment_welcome_pad_layout, StampsWelcomeFragment.newInstance()).commit();
            }
        });

        // A null or empty logo falls back to the bundled card drawable. Both branches fit the
        // image inside 550x350 while keeping its aspect ratio, and use the same drawable for the
        // placeholder and the error image.
        if (EventAppMerchantSharedPreferences.getLogo() == null || EventAppMerchantSharedPreferences.getLogo().isEmpty()) {
            Picasso.with(getActivity())
                    .load(R.drawable.citylife_card)
                    .resize(550, 350)
                    .centerInside()
                    .placeholder(R.drawable.citylife_card)
                    .error(R.drawable.citylife_card)
                    .into(merchantImageView);
        } else {
            Picasso.with(getActivity())
                    .load(EventAppMerchantSharedPreferences.getLogo())
                    .resize(550, 350)
                    .centerInside()
                    .placeholder(R.drawable.citylife_card)
                    .error(R.drawable.citylife_card)
                    .into(merchantImageView);
        }

        ShowUpdateOrWhatsNewNotification();
    }

    /**
     * Reads the installed version name and last update time; if the package lookup fails, the
     * version stays "" and the date stays at epoch 0. A required update wins over the what's-new
     * notice, which appears when the stored version is null or differs, e.g. stored "1.4" against
     * current "1.5".
     */
    private void ShowUpdateOrWhatsNewNotification() {
        String currentVersion = "";
        long updateDate = 0L;
        try {
            Context context = EventAppApplication.getContext();
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            currentVersion = pInfo.versionName;
            updateDate = pInfo.lastUpdateTime;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        if(HeartBeatUtils.isApplicationNeedToBeUpdated(getActivity())) {
            appUpdateLayout.setVisibility(View.VISIBLE);
            // Both notices use the same container, and replace keeps only one notice fragment in
            // it.
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_welcome_app_update_layout, AppNeedToBeUpdateFragment.newInstance()).commit();
        } else if (EventAppMerchantSharedPreferences.getAppVersionForWhatsNew() == null
                || !EventAppMerchantSharedPreferences.getAppVersionForWhatsNew().equals(currentVersion)
                ) {
            // The pattern comes from resources and uses the default locale; the formatted date
            // gets a trailing space before it is handed to the notice fragment.
            SimpleDateFormat format = new SimpleDateFormat(getString(R.string.dateformat_small));
            String dateFormatted = format.format(new Date(updateDate));

            appUpdateLayout.setVisibility(View.VISIBLE);
            getChildFragmentManager().beginTransaction().replace(R.id.fragment_welcome_app_update_layout, AppUpdatedNotificationFragment.newInstance(dateFormatted + " ")).commit();
        }
    }

    @Subscribe
    public void onAppNeedToBeUpdatedEvent(BusEvents.AppNeedToBeUpdatedEvent event) {
        // The handler touches views and the child fragment manager, so it returns early when the
        // fragment is detached or the activity is finishing.
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        ShowUpdateOrWhatsNewNotification();
    }

    @Subscribe
    public void onCheckGooglePlayServices(BusEvents.CheckGooglePlayServices event) {
        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }
        // The Play Services check needs an activity, which is why the same detached or finishing
        // guard comes first.
        GCMUtils.checkPlayServices(getActivity());
    }

    /**
     * Relaunches the app by scheduling its launch intent through AlarmManager and then ending the
     * process with System.exit(0). A null context, package manager or launch intent, or any
     * exception, only logs and returns, so the process keeps running.
     */
    public void doRestart(Context context) {
        try {
            //check if the context is given
            if (context != null) {
                //fetch the packagemanager so we can get the default launch activity
                // (you can replace this intent with any other activity if you want
                PackageManager pm = context.getPackageManager();
                //check if we got the PackageManager
                if (pm != null) {
                    //create the intent with the default start activity for your application
                    Intent mStartActivity = pm.getLaunchIntentForPackage( context.getPackageName());
                    if (mStartActivity != null) {
                        // CLEAR_TOP makes the relaunched launch activity take the place of any
                        // instance still left above it.
                        mStartActivity.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        //create a pending intent so the application is restarted after System.exit(0) was called.
                        // We use an AlarmManager to call this intent in 300ms
                        int mPendingIntentId = 223344;
                        // The fixed request code with FLAG_CANCEL_CURRENT replaces any earlier
                        // pending restart, so only one relaunch is ever queued.
                        PendingIntent mPendingIntent = PendingIntent
                                .getActivity(context, mPendingIntentId, mStartActivity,
                                        PendingIntent.FLAG_CANCEL_CURRENT);
                        AlarmManager mgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
                        // RTC fires at wall-clock time 300 ms from now, but it does not wake a
                        // sleeping device; delivery waits until the device wakes.
                        mgr.set(AlarmManager.RTC, System.currentTimeMillis() + 300, mPendingIntent);
                        //kill the application

                        System.exit(0);
                    } else {
                        EventAppLog.e("Was not able to restart application, mStartActivity null");
                    }
                } else {
                    EventAppLog.e("Was not able to restart application, PM null");
                }
            } else {
                EventAppLog.e("Was not able to restart application, Context null");
            }
        } catch (Exception ex) {
            // The exception itself is not logged, only this generic message.
            EventAppLog.e("Was not able to restart application");
        }
    }

    @Override
    public void onResume() {

        super.onResume();

        if (this.isVisible()) {
            // Scanning starts only while the fragment is visible: the pending payment transaction
            // is cleared, camera id 1 is requested, and continuous decoding is pointed at this
            // fragment. The casts require the host to be MainActivity.
            EventAppMerchantSharedPreferences.resetPaymentTransaction();
            ((MainActivity) getActivity()).getSimpleScannerFragment().getBarcodeView().getCameraSettings().setRequestedCameraId(1);
            ((MainActivity) getActivity()).getSimpleScannerFragment().decodeContinuous(this);
            ((MainActivity) getActivity()).getSimpleScannerFragment().resume();
        }
            // The listener is added whether or not the fragment is visible, matching its
            // unconditional removal in onPause.
            EventAppCustomerSharedPreferences.addListener(mPreferencesListener);
    }

    @Override
    public void onPause() {
        // The scanner is paused here even if onResume skipped starting it because the fragment was
        // not visible.
        super.onPause();

        ((MainActivity) getActivity()).getSimpleScannerFragment().pause();
        EventAppCustomerSharedPreferences.removeListener(mPreferencesListener);
    }

    @Override
    public void onStart() {
        // The @Subscribe handlers receive bus events only between this registration and the
        // unregister call in onStop.
        super.onStart();
        // Register to bus
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // UnRegister to bus
        EventAppApplication.getEventBus().unregister(this);

    }

    /**
     * barcodeType is not read. The scanner is paused so the same code is not decoded again while
     * the login runs, and the screen-saver timer is restarted because a scan counts as activity.
     */
    public void onDataReceive(String data, int barcodeType) {
        EventAppLog.v("Scanned code " + data);
        ((MainActivity) getActivity()).showFullProgressDialog();

        ((MainActivity) getActivity()).getSimpleScannerFragment().pause();
        ScreenSaverTimer.restart(getActivity());
        // Start service to login user.
        Intent intent = new Intent(EventAppApplication.getContext(),
                EventAppService.class);
        // Set the request type
        intent.putExtra("call_type", CallType.user_login.toString());
        // The scanned text is sent under the "city_id" extra, and the service performs the
        // user_login call away from this fragment.
        intent.putExtra("city_id", data);
        EventAppApplication.getContext().startService(intent);

    }

    @Override
    public void barcodeResult(BarcodeResult result) {
        // The code type is always passed as 0 from this callback.
        onDataReceive(result.getText(), 0);
    }

    /**
     * Candidate points are not drawn; the method exists only because BarcodeCallback requires it.
     */
    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }
}
