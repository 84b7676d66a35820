/*
 * Runs the logged-in screen of a scan-driven app. It starts on a welcome layout whose barcode view
 * keeps decoding, and then reacts to event-bus results for logins, points, gifts, offers and mails
 * by switching tabs and showing dialogs. Each tab keeps its own stack of Configuration entries,
 * each a left fragment, a right fragment, a weight and a full-screen flag. pushFragments shows an
 * entry in three frame layouts and popFragment goes back one entry. setupTabs must run before
 * initializeTabs or tabHandler, and showWelcomeFragment does this. onResume and onPause pair the
 * bus registration, the timers and the balance listener.
 */
package com.soltevio.eventapp.activity;

import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.dialog.EventAppProgressDialog;
import com.soltevio.eventapp.fragment.BackgroundFragment;
import com.soltevio.eventapp.fragment.CityCoinsCircularBalanceFragment;
import com.soltevio.eventapp.fragment.CityCoinsHistoryBalanceFragment;
import com.soltevio.eventapp.fragment.CommunityDealsAddedFragment;
import com.soltevio.eventapp.fragment.ConfirmedLoyaltyGiftFragment;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.fragment.LoyaltyGiftListFragment;
import com.soltevio.eventapp.fragment.OffersListFragment;
import com.soltevio.eventapp.fragment.OffersVerifyMerchantFragment;
import com.soltevio.eventapp.fragment.VikingDealsBalanceFragment;
import com.soltevio.eventapp.fragment.WelcomeFragment;
import com.soltevio.eventapp.fragment.notifications.AccountActivationNotificationFragment;
import com.soltevio.eventapp.fragment.notifications.AutologoutNotificationFragment;
import com.soltevio.eventapp.fragment.stamp.StampLoyaltyPurchaseAmountBasedFragment;
import com.soltevio.eventapp.fragment.stamp.StampLoyaltyScanFragment;
import com.soltevio.eventapp.fragment.stamp.StampsAddedFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.service.UpdateManager;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerMockClient;
import com.soltevio.eventapp.utils.AnimationCoins;
import com.soltevio.eventapp.utils.BlockUserUtils;
import com.soltevio.eventapp.utils.Configuration;
import com.soltevio.eventapp.utils.DpPxConverter;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.ExpandAnimation;
import com.soltevio.eventapp.utils.HeartBeatUtils;
import com.soltevio.eventapp.utils.MixPanelEvents;
import com.soltevio.eventapp.utils.SettingsContentObserver;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;
import com.soltevio.eventapp.utils.timers.AutoLogoutWhenTransactionEndedTimer;
import com.soltevio.eventapp.utils.timers.ScreenSaverTimer;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

/**
 * Main activity that wraps the shared part of the logged-in (customer and merchant pages)
 *
 */
public class MainActivity extends EventAppBaseActivity implements ErrorDialogFragment.ErrorDialogFragmentListener {

    // Analytics
    private MixpanelAPI mixpanel_citylife;
    /**
     * Receives merchant-side events such as app-update and merchant-login; the instance above
     * receives customer events such as login, rewards, redemptions and balance inspection.
     */
    private MixpanelAPI mixpanel_citylife_pro;

    // Welcome screen fragment
    private WelcomeFragment welcomeFragment;

    // Scanner fragment
    private CompoundBarcodeView simpleScannerFragment;

    // Welcome and offers layouts
    private View mainWelcomeLayout;
    /**
     * Overlay that holds the offers list; its visibility is also read by onUserInteraction to
     * decide whether the auto-logout timer restarts.
     */
    private View mainOffers; // VIKING DEALS view

    // Progress Dialog
    private EventAppProgressDialog mProgressDialog;

    // balance Navigation Bar
    private ViewGroup navigationBarBalanceButton;
    /**
     * Rewritten by AnimationCoins whenever the stored customer balance changes, and emptied by
     * showWelcomeFragment.
     */
    private TextView navigationBarBalanceAmountTextView;
    /**
     * Relabelled with the coins unit and a smaller text size only on the community-deal login
     * path.
     */
    private TextView navigationBarBalanceNameTextView;

    private Button navigationBarLoyaltyButton;
    private Button navigationBarCommunityDealsButton;
    private Button navigationBarGiftCardButton;
    /**
     * Its tag holds BACK_FOR_LEFT, BACK_FOR_RIGHT or an empty string, and it is shown only while
     * the logout button is gone, and the reverse.
     */
    private Button navigationBarBackButton;
    private Button navigationBarLogoutButton;

    // NavigationBar
    private ViewGroup navigationBar;

    /**
     * Every tab's content is the same layout view, so switching tabs only picks which stack in
     * mStacks drives the three frame layouts.
     */
    private TabHost mTabHost;

    /**
     * Each tab tag is used as the TabHost tag, as its indicator text and, except for TAB_BACK, as
     * a key into mStacks.
     */
    public static final String TAB_BALANCE = "balance_tab";
    public static final String TAB_LOYALTY = "loyalty";
    public static final String TAB_GIFT_CARD = "gift";
    public static final String TAB_LOGOUT = "logout";
    public static final String TAB_COMMUNITY_DEALS_OFFERS = "community_deals_offers";
    /**
     * Registered as a tab but given no stack; the back button is handled by popFragment rather
     * than by a tab switch.
     */
    public static final String TAB_BACK = "back";

    //welcome fragment
    public static final String TAB_0_INVISIBLE = "welcome_tab";
    /**
     * Set in onTabChanged and read by popFragment to pick which stack to pop.
     */
    private String mCurrentTab;

    /**
     * Only these two tags let changeBackButtonVisibility show the back button.
     */
    public static final String BACK_FOR_LEFT = "BACK_FOR_LEFT";
    public static final String BACK_FOR_RIGHT = "BACK_FOR_RIGHT";

    /**
     * Target weight of the right frame layout, which updateWeight animates towards; both constants
     * are 0.5, so the two panes share the width equally.
     */
    public static final float FRAGMENT_STANDARD_WEIGHT = 0.5f;
    public static final float FRAGMENT_BALANCE_WEIGHT = 0.5f;

    private float rightWeight = FRAGMENT_STANDARD_WEIGHT;

    /**
     * Created in onRedeemableOffersComplete; destroyOffersFragment removes this instance and so
     * depends on it having been set.
     */
    private OffersListFragment offersFragment;

    /**
     * Per-tab history, where the top entry is what the tab shows. setupTabs rebuilds the map, so
     * every return to the welcome screen drops all history.
     */
    private HashMap<String, Stack<Configuration>> mStacks;

    /**
     * Listener for preferences
     */
    SharedPreferences.OnSharedPreferenceChangeListener mPreferencesListener = new SharedPreferences.OnSharedPreferenceChangeListener(){
        // Registered in onResume and removed in onPause, so balance changes made while paused do
        // not animate.
        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            // Reacts to this single key only. The old API truncates the balance, so 12.7 shows as
            // 12, while the other path rounds, so 12.7 shows as 13.
            if ("SHARED_PREFS_CUSTOMER_BALANCE".equals(key)) {
            	if(Constants.USE_OLD_LOYALTY_API) {
            		new AnimationCoins(navigationBarBalanceAmountTextView, navigationBarBalanceButton, (int)EventAppCustomerSharedPreferences.getBalance());
            	}
            	else {
            		new AnimationCoins(navigationBarBalanceAmountTextView, navigationBarBalanceButton, (int)Math.round((EventAppCustomerSharedPreferences.getBalance())));
            	}
            }
        }
    };

    /**
     * Watches system settings; registered in onCreate and unregistered in onDestroy on the
     * application content resolver.
     */
    private SettingsContentObserver mSettingsContentObserver;


    private boolean showOffers;

    /**
     * When true, hideWelcomeFragment hides the welcome layout at once instead of fading it over
     * 500 ms. The offers, registration and payment paths set it to true.
     */
    private boolean skipWelcomeAnimation = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order matters: views and analytics come first, and showWelcomeFragment comes last
        // because it uses the scanner and welcome fragment and calls setupTabs, which assigns the
        // navigation fields every later handler uses.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        // Keeps the display on for as long as this window is in front.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Get the Analytics trackers
        GoogleAnalytics analytics = GoogleAnalytics.getInstance(this);
        // Two trackers are built from two string resources, and each is given the same screen name
        // and view hit.
        Tracker t = analytics.newTracker(getString(R.string.google_analytics_pro));
        Tracker t2 = analytics.newTracker(getString(R.string.google_analytics));
        // Set screen name.
        // Where path is a String representing the screen name.
        t.setScreenName("MainActivity");
        t2.setScreenName("MainActivity");

        // Send a screen view.
        t.send(new HitBuilders.AppViewBuilder().build());
        t2.send(new HitBuilders.AppViewBuilder().build());

        // Get the Mixpanel instances
        mixpanel_citylife = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_citylife_key));
        mixpanel_citylife_pro = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_citylife_pro_key));

        // Setup views
        simpleScannerFragment = (CompoundBarcodeView) findViewById(R.id.scannerFragment);
        welcomeFragment = (WelcomeFragment) getFragmentManager().findFragmentById(R.id.welcomeFragment);

        mainOffers = findViewById(R.id.activity_main_offers_layout);
        mainWelcomeLayout = findViewById(R.id.activity_main_welcome_layout);


        // If we're coming from an uninitialized state: clear all saved SharedPreferences
        if (savedInstanceState == null) {
            // A fresh start clears customer data here; showWelcomeFragment clears it again at the
            // end of onCreate whatever the saved state.
            EventAppCustomerSharedPreferences.clearAllPreferences();
        }

        // Check if update needs to be done
        if (EventAppMerchantSharedPreferences.isUpdateNeeded()) {
            // Runs any pending update before the welcome screen is shown.
            UpdateManager.executeUpdate();
        }

        // changed listener for any changes in Settings
        mSettingsContentObserver = new SettingsContentObserver(this, new Handler());
        // With notifyForDescendants true, changes under any system settings URI reach the
        // observer.
        getApplicationContext().getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, mSettingsContentObserver);

        setupCrashLytics();

        try {
            Context context = EventAppApplication.getContext();
            // The running version name comes from PackageManager, and a NameNotFoundException is
            // only printed.
            String currentVersion = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            // Track the update when the stored version differs from the current one
            if (EventAppMerchantSharedPreferences.getAppVersion() == null || !EventAppMerchantSharedPreferences.getAppVersion().equals(currentVersion)) {
                MixPanelEvents.MIXPANEL_APP_UPDATED(mixpanel_citylife_pro, currentVersion);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // Change to step 1 UI
        showWelcomeFragment();
    }

    /** Go to Loyalty Screen
     * @param event
     */
    @Subscribe
    public void onGoToLoyalty(BusEvents.GoToLoyaltyEvent event){

        // The navigation bar is hidden on the welcome screen and has to be shown before a tab is
        // selected.
        navigationBar.setVisibility(View.VISIBLE);

        tabHandler(navigationBarLoyaltyButton);

    }

    // *************************************************
    // ******************** BUS EVENTS *****************
    // *************************************************

    /**
     * On valid login
     *
     * @param event
     */
    @Subscribe
    public void onGetUserFromScanSuccess(BusEvents.GetUserFromScanSuccess event) {
        // Customer login path: restarts auto-logout, stops the screen saver, tags crash reports
        // with the customer, then registers the tabs before any tab can be selected.
        EventAppLog.d("************************MainActivity GetUserFromScan success*****************");
        // Start aut-logout timer (again)
        AutoLogoutTimer.restart(this);

        // Stop the screen saver timer
        ScreenSaverTimer.stop();

        Crashlytics.setString("user_id", "" + EventAppCustomerSharedPreferences.getUserId());
        Crashlytics.setString("user_mail", EventAppCustomerSharedPreferences.getEmail());

        MixPanelEvents.MIXPANEL_LOGIN_EVENT_CUSTOMER(mixpanel_citylife);

        // Go the same flow as with account login
        initializeTabs();

        // An unlinked account leaves the tabs unselected and opens registration; its result
        // arrives in onActivityResult.
        if (!EventAppCustomerSharedPreferences.getIsLinked()) {

            EventAppLog.d("Is New User");

            hideFullProgressDialog();

            // Step 2b - Registration | email address
            showRegisterEmailFragment(false);
        } else {
            navigationBar.setVisibility(View.VISIBLE);

            tabHandler(navigationBarLoyaltyButton);
        }

    }

    /**
     * On valid login
     *
     * @param event
     */
    @Subscribe
    public void onGetUserFromScanSuccess(BusEvents.GetUserFromScanIsCommunityDealSuccess event) {

        // Community-deal login; the flag is cleared again if the account is unlinked or once the
        // offers are shown.
        showOffers = true;
        EventAppLog.d("MainActivity onGetUserFromScanSuccess");

        // Start auto-logout timer (again)
        AutoLogoutTimer.restart(this);

        // Stop the screen saver timer
        ScreenSaverTimer.stop();

        Crashlytics.setString("user_id", "" + EventAppCustomerSharedPreferences.getUserId());
        Crashlytics.setString("user_mail", EventAppCustomerSharedPreferences.getEmail());

        MixPanelEvents.MIXPANEL_LOGIN_EVENT_CUSTOMER(mixpanel_citylife);

        // Go the same flow as with account login
        initializeTabs();

        if (!EventAppCustomerSharedPreferences.getIsLinked()) {
            showOffers = false;

            hideFullProgressDialog();

            // Step 2b - Registration | email address
            showRegisterEmailFragment(false);
        } else {

            navigationBarBalanceNameTextView.setText(getString(R.string.viking_coins_unit));
            navigationBarBalanceNameTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_not_very_small));

            navigationBar.setVisibility(View.VISIBLE);

            // Active customers get a service call for the unit's redeemable offers and no tab
            // change here; inactive customers go straight to the deals tab.
            if (EventAppCustomerSharedPreferences.getIsActive()) {

                // VIKING_DEALS_RETRIEVE_FOR_USER
                Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                // The service reads the operation from the call_type extra and the unit from
                // unit_id.
                intent.putExtra("call_type", CallType.redeem_offers_for_unit.toString());
                intent.putExtra("unit_id", EventAppCustomerSharedPreferences.getUnitId());
                EventAppApplication.getContext().startService(intent);
            } else {

                tabHandler(navigationBarCommunityDealsButton);

            }

        }

    }

    /**
     * Opens RegistrationActivity at start state 2 with request code 2; onActivityResult acts on
     * the result code alone.
     */
    public void showRegisterEmailFragment(boolean update) {
        EventAppLog.d("************** ON SHOW REGISTER EMAIL FRAGMENT ********************");


        Intent intent = new Intent(this, RegistrationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("start_state", 2);
        bundle.putBoolean("is_updated", update);
        intent.putExtras(bundle);
        startActivityForResult(intent, 2);
    }

    /**
     * Same as the email step but at start state 3, and it also passes the address under the mail
     * key.
     */
    public void showConfirmPasswordFragment(String mail, boolean update) {
        EventAppLog.d("************** ON SHOW Confirm Password FRAGMENT ********************");


        Intent intent = new Intent(this, RegistrationActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("start_state", 3);
        bundle.putBoolean("is_updated", update);
        bundle.putString("mail", mail);
        intent.putExtras(bundle);
        startActivityForResult(intent, 3);

    }

    @Subscribe
    public void onRedeemableOffersComplete(final BusEvents.RedeemableOffers event) {
        // A non-empty list shows the offers overlay at once, with no fade; an empty list falls
        // back to the deals tab.
        if(event.offers.getContent().size() > 0){

            skipWelcomeAnimation = true;

            hideFullProgressDialog();

            hideWelcomeFragment();

            mainOffers.setVisibility(View.VISIBLE);

            // The overlay is filled by replaceOffersFragment, and dismissOffersFragment later
            // removes it.
            offersFragment = OffersListFragment.getInstance(event.offers);
            replaceOffersFragment();
            showOffers = false;

        }else{

            tabHandler(navigationBarCommunityDealsButton);
        }
    }

    private void replaceOffersFragment(){

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // This goes on the fragment manager's own back stack, which is separate from the per-tab
        // stacks in mStacks.
        ft.replace(R.id.activity_main_offers_layout, offersFragment);
        ft.addToBackStack(null);
        ft.commit();
    }

    private void destroyOffersFragment(){

        FragmentTransaction ft = getFragmentManager().beginTransaction();
        // Needs offersFragment to be set, which happens in onRedeemableOffersComplete before
        // dismissOffersFragment can call this.
        ft.remove(offersFragment);
        ft.commit();

    }


    /**
     * On invalid login
     *
     * @param event
     */
    @Subscribe
    public void onGetUserFromScanError(BusEvents.GetUserFromScanError event) {
        EventAppLog.d("MainActivity GetUserFromScanError");
        // The progress dialog is closed before the error shows; the message is the localized
        // prefix, " -- ", then the event text.
        hideFullProgressDialog();

        // Show appropriate error message
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                getString(R.string.error_logging_in) + " -- " + event.message);

        errorDialogFragment.show(getFragmentManager(), "error");
    }

    /**
     * On valid login when scanning in Merchant Dashboard
     *
     * @param event
     */
    @Subscribe
    public void onGetUserFromScanIsMerchantSuccess(BusEvents.GetUserFromScanIsMerchantSuccess event) {

        // Merchant login leaves this activity for the dashboard.
        hideFullProgressDialog();

        // Stop  the screen saver timer
        ScreenSaverTimer.stop();

        MixPanelEvents.MIXPANEL_LOGIN_EVENT_MERCHANT(mixpanel_citylife_pro);


        Intent intentDashboard = new Intent(getApplicationContext(), MerchantDashBoardActivity.class);

        // The dashboard is told there is news when no whats-new version is stored or it differs
        // from the running version name.
        if (EventAppMerchantSharedPreferences.getAppVersionForWhatsNew() == null || !EventAppMerchantSharedPreferences.getAppVersionForWhatsNew().equals(HeartBeatUtils.getVersionName(this))) {
            intentDashboard.putExtra("WHAT_NEWS_AVAILABLE", true);
        }
        startActivity(intentDashboard);

        // finish is called so that Back from the dashboard cannot return to this customer screen.
        finish();

    }

    /**
     * On invalid login when scanning in Merchant Dashboard
     *
     * @param event
     */
    @Subscribe
    public void onGetUserFromScanIsMerchantError(BusEvents.GetUserFromScanIsMerchantError event) {
        hideFullProgressDialog();

        // Show appropriate error message
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                event.message
        );

        errorDialogFragment.show(getFragmentManager(), "error");
    }


    /**
     * On loyalty points added
     *
     * @param event
     */
    @Subscribe
    public void onAddPointsSuccess(BusEvents.AddPointsSuccess event) {


        EventAppLog.d("MainActivity onAddPointsSuccess");
        // The added points go both to the reward event and to the stamps-added screen.
        int loyaltyPoints = event.getLoyaltyPointsAdded();
        MixPanelEvents.MIXPANEL_REWARD_EVENT(mixpanel_citylife, loyaltyPoints);

        hideFullProgressDialog();

        showAddedLoyaltyPoint(loyaltyPoints);


    }

    /**
     * On failed adding of loyalty points
     *
     * @param event
     */
    @Subscribe
    public void onAddPointsError(BusEvents.AddPointsError event) {
        hideFullProgressDialog();

        // The error dialog's OK button also logs the customer out.
        final EventAppCustomDialog customDialog = new EventAppCustomDialog();
        customDialog.setText(event.message);
        customDialog.setOkText("OK");
        customDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                // logout reaches the logout tab, whose change handler finishes this activity and
                // starts a fresh one.
                logout();
            }
        });
        customDialog.show(getFragmentManager(), "error");
    }

    /**
     * On offers redeemed
     *
     * @param event
     */
    @Subscribe
    public void onRedeemOffersSuccess(BusEvents.RedeemOffersSuccess event) {

        EventAppLog.d("MainActivity onRedeemOffersSuccess");
        // The offer name comes from stored preferences, not from the event.
        MixPanelEvents.MIXPANEL_REDEEM_OFFER_EVENT(mixpanel_citylife, EventAppCustomerSharedPreferences.getOfferSelectedName());
        hideFullProgressDialog();

        // Offer added
        showConfirmedOffers();

    }

    /**
     * On failed offer redemption
     *
     * @param event
     */
    @Subscribe
    public void onRedeemOffersError(BusEvents.RedeemOffersError event) {
        hideFullProgressDialog();

        // Same handling as the add-points error: dismiss, then log out.
        final EventAppCustomDialog customDialog = new EventAppCustomDialog();
        customDialog.setText(event.message);
        customDialog.setOkText("OK");
        customDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();
                logout();
            }
        });
        customDialog.show(getFragmentManager(), "error");
    }

    /**
     * On buy a gift success
     *
     * @param event
     */
    @Subscribe
    public void onBuyGiftSuccess(BusEvents.BuyGiftSuccess event) {


        EventAppLog.d("MainActivity onBuyGiftSuccess");

        String giftName = event.getGiftName();
        String giftUrl = event.getGiftUrl();

        MixPanelEvents.MIXPANEL_REDEEM_OFFER_EVENT(mixpanel_citylife, giftName);

        hideFullProgressDialog();

        // Community customers see the confirmation in the deals stack and other customers in the
        // loyalty stack; the entry is full screen, so the gift fragment fills the full-screen
        // frame.
        if (EventAppCustomerSharedPreferences.isCommunityUser()) {
            pushFragments(TAB_COMMUNITY_DEALS_OFFERS, new Configuration(new EmptyFragment(), ConfirmedLoyaltyGiftFragment.newInstance(giftName, giftUrl), FRAGMENT_STANDARD_WEIGHT, true), true);

        } else {
            pushFragments(TAB_LOYALTY, new Configuration(new EmptyFragment(), ConfirmedLoyaltyGiftFragment.newInstance(giftName, giftUrl), FRAGMENT_STANDARD_WEIGHT, true), true);
        }
    }

    /**
     * On failed gift purchase
     *
     * @param event
     */
    @Subscribe
    public void onBuyGiftError(BusEvents.BuyGiftError event) {
        hideFullProgressDialog();

        // Show appropriate error message
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                event.message
        );

        errorDialogFragment.show(getFragmentManager(), "error");
    }

    /**
     * On send mail success
     *
     * @param event
     */
    @Subscribe
    public void onSendMailVerificationSuccess(BusEvents.SendMailVerificationSuccess event) {
        
        EventAppLog.d("MainActivity onMailActivationSuccess");

        hideFullProgressDialog();

        final EventAppCustomDialog customDialog = new EventAppCustomDialog();
        String email;
        // Uses the address carried by the event, or the stored customer email when the event has
        // none.
        if (event.email != null) {
            email = event.email;
        } else {
            email = EventAppCustomerSharedPreferences.getEmail();
        }
        customDialog.setText(String.format(getString(R.string.verification_mail_sent), email));
        customDialog.setOkText("OK");
        customDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                customDialog.dismiss();

                // Closing the confirmation also removes the account-activation notice.
                hideAccountActivationNotification();

            }
        });
        customDialog.show(getFragmentManager(), "success");
    }

    /**
     * On failed send mail
     *
     * @param event
     */
    @Subscribe
    public void onSendMailVerificationError(BusEvents.SendMailVerificationError event) {
        hideFullProgressDialog();

        // Show appropriate error message
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(
                event.message
        );

        errorDialogFragment.show(getFragmentManager(), "error");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Acts on resultCode only, and ignores requestCode and data. Every handled code hides the
        // activation notice, and any other code, such as a cancel, does nothing.
        if (resultCode == RegistrationActivity.RESULT_LEFT) {

            hideAccountActivationNotification();

        } else if (resultCode == RegistrationActivity.RESULT_REGISTERED) {

            hideAccountActivationNotification();

            // A progress dialog covers the gap until the loyalty flow shows its screen, and some
            // branches of showLoyaltyFragment close it again.
            showFullProgressDialog();
            skipWelcomeAnimation = true;

            navigationBar.setVisibility(View.VISIBLE);

            tabHandler(navigationBarLoyaltyButton);

        } else if (resultCode == RegistrationActivity.RESULT_LEFT_UNCHANGED) {
            hideAccountActivationNotification();
        } else if (resultCode == RegistrationActivity.RESULT_LINKED_TO_EXISTING_USER) {

            hideAccountActivationNotification();
            // Tells subscribers to reload the gift list after linking to an existing account.
            EventAppApplication.getEventBus().post(new BusEvents.UpdateGiftList());

        } else if (resultCode == PaymentActivity.RESULT_PAYMENT_ACTIVITY) {

            hideAccountActivationNotification();
            skipWelcomeAnimation = true;

            navigationBar.setVisibility(View.VISIBLE);

            // Returning from payment hides the offers overlay and lands on the deals tab.
            mainOffers.setVisibility(View.INVISIBLE);

            tabHandler(navigationBarCommunityDealsButton);
        }


    }

    // *************************************************
    // ******************** ON NEW INTENT **************
    // *************************************************

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Any intent delivered to the running instance resets it to the welcome screen.
        showWelcomeFragment();
    }

    // *************************************************
    // ******************** LOGOUT *********************
    // *************************************************

    public void logout() {
        // Logging out is just a press of the logout tab.
        tabHandler(navigationBarLogoutButton);
    }

    // *************************************************
    // ******************** GENERAL ********************
    // *************************************************

    @Subscribe
    public void onUpdateNeeded(BusEvents.CheckUpdatedData data) {
        // Updates run only while the welcome fragment is visible, so a customer session is never
        // interrupted.
        if (EventAppMerchantSharedPreferences.isUpdateNeeded() && isWelcomeFragmentShown()) {
            UpdateManager.executeUpdate();
        }
    }

    /**
     * Binds the navigation views, rebuilds every tab stack, sets up the TabHost and fills all
     * three frame layouts with placeholders; it runs on every return to the welcome screen.
     */
    private void setupTabs() {

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);

        navigationBar = (ViewGroup) findViewById(R.id.fragment_navigationbar_main_layout);

        navigationBarBalanceButton = (ViewGroup) findViewById(R.id.fragment_navigationbar_balance_button);

        navigationBarBalanceAmountTextView = (TextView) findViewById(R.id.fragment_navigationbar_balance_amount_textview);
        navigationBarBalanceNameTextView = (TextView) findViewById(R.id.fragment_navigationbar_balance_name_textview);

        navigationBarLoyaltyButton = (Button) findViewById(R.id.fragment_navigationbar_loyalty_button);
        navigationBarCommunityDealsButton = (Button) findViewById(R.id.fragment_navigationbar_viking_deals_button);

        navigationBarGiftCardButton = (Button) findViewById(R.id.fragment_navigationbar_giftcard_button);

        navigationBarLogoutButton = (Button) findViewById(R.id.fragment_navigationbar_logout_button);

        navigationBarBackButton = (Button) findViewById(R.id.fragment_navigationbar_back_button);

        // When we click on the coinsbutton, all logic is in tabHandler
        navigationBarBalanceButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tabHandler(view);
            }
        });

        // There are six stacks, and TAB_BACK has none.
        mStacks = new HashMap<String, Stack<Configuration>>();
        mStacks.put(TAB_0_INVISIBLE, new Stack<Configuration>());
        mStacks.put(TAB_BALANCE, new Stack<Configuration>());
        mStacks.put(TAB_COMMUNITY_DEALS_OFFERS, new Stack<Configuration>());
        mStacks.put(TAB_LOYALTY, new Stack<Configuration>());
        mStacks.put(TAB_GIFT_CARD, new Stack<Configuration>());
        mStacks.put(TAB_LOGOUT, new Stack<Configuration>());

        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // The listener is a field set up when the activity is built, so it already exists here.
        mTabHost.setOnTabChangedListener(listener);
        mTabHost.setup();
        mTabHost.getTabWidget().setOrientation(LinearLayout.VERTICAL);


        FragmentTransaction ft = getFragmentManager().beginTransaction();

        // Placeholder fragments keep each frame layout occupied until a tab pushes real content.
        ft.replace(R.id.main_activity_full_framelayout, new BackgroundFragment());
        ft.replace(R.id.main_activity_left_framelayout, new BackgroundFragment());
        ft.replace(R.id.main_activity_right_framelayout, new BackgroundFragment());

        ft.commit();

    }

    // **************************** Notifications *******************************
    public Fragment displayAccountActivationNotification(boolean onOverlay, boolean animation) {

        EventAppLog.i("onOverlay = " + onOverlay);

        // Looked up by tag, so an earlier notice is reused while it is still visible instead of
        // being stacked again.
        Fragment f = (AccountActivationNotificationFragment) getFragmentManager().findFragmentByTag("accountActivationTag");


        if (f == null || !f.isVisible()) {
            f = AccountActivationNotificationFragment.newInstance(onOverlay);
            // An overlay notice may slide in; the inline notice also needs its frame set to
            // visible, because hideAccountActivationNotification sets it to gone.
            if (onOverlay) {
                if (animation) {
                    getFragmentManager()
                            .beginTransaction().setCustomAnimations(com.soltevio.eventapp.R.animator.slide_in_top, com.soltevio.eventapp.R.animator.slide_out_bottom)
                            .replace(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout_overlay, f, "accountActivationTag")
                            .commit();
                } else {
                    getFragmentManager()
                            .beginTransaction()
                            .replace(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout_overlay, f, "accountActivationTag")
                            .commit();
                }
            } else {

                getFragmentManager()
                        .beginTransaction()
                        .replace(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout, f, "accountActivationTag")
                        .commit();

                findViewById(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout).setVisibility(View.VISIBLE);

            }
        }

        // Returns the existing fragment when it was already visible, or else the newly placed one.
        return f;
    }

    public void hideAccountActivationNotification() {

        // The overlay copy is removed outright, while the inline copy is only hidden and its frame
        // set to gone.
        Fragment oldFragment = getFragmentManager().findFragmentById(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout_overlay);
        if (oldFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .remove(oldFragment)
                    .commit();
        }

        oldFragment = getFragmentManager().findFragmentById(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout);
        if (oldFragment != null) {
            getFragmentManager()
                    .beginTransaction()
                    .hide(oldFragment)
                    .commit();

            findViewById(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout).setVisibility(View.GONE);
        }
    }

    public boolean isAccountActivationIsShow() {
        // This checks that a fragment is attached to the inline frame, not that it is visible, so
        // a notice hidden by hideAccountActivationNotification still counts.
        Fragment oldFragment = getFragmentManager().findFragmentById(com.soltevio.eventapp.R.id.activity_main_account_activation_notification_framelayout);
        if (oldFragment != null) {
            return true;
        } else {
            return false;
        }
    }

    public Fragment displayAutoLogoutNotification() {

        Fragment f = AutologoutNotificationFragment.newInstance();
        // commitAllowingStateLoss lets this run after the activity state has been saved.
        getFragmentManager()
                .beginTransaction()
                .replace(com.soltevio.eventapp.R.id.activity_main_autologout_notification_framelayout, f)
                .commitAllowingStateLoss();

        //  animation
        final View animatedView = findViewById(com.soltevio.eventapp.R.id.activity_main_autologout_notification_framelayout);

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) animatedView.getLayoutParams();
        // Slides the bar in by animating its bottom margin from its current value to 0 over 500
        // ms, with a re-layout on each frame.
        ValueAnimator animation = ValueAnimator.ofInt(params.bottomMargin, 0);

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                animatedView.requestLayout(); // Force a re-layout of your view with the updated LayoutParams
            }
        });
        animation.setDuration(500);
        animation.start();

        return f;
    }

    public void hideAutoLogoutNotification() {

        final View animatedView = findViewById(com.soltevio.eventapp.R.id.activity_main_autologout_notification_framelayout);

        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) animatedView.getLayoutParams();
        // Animates the margin from 0 to the converted negative dimension, which moves the bar back
        // out of view.
        ValueAnimator animation = ValueAnimator.ofInt(0, DpPxConverter.dpToPx(getResources().getDimension(com.soltevio.eventapp.R.dimen.autologout_notification_margin_negative)));

        animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                params.bottomMargin = (Integer) valueAnimator.getAnimatedValue();
                animatedView.requestLayout(); // Force a re-layout of your view with the updated LayoutParams

                // The fragment is removed only on the frame whose margin equals the end value,
                // which is the final frame of the animation.
                if (params.bottomMargin == DpPxConverter.dpToPx(getResources().getDimension(com.soltevio.eventapp.R.dimen.autologout_notification_margin_negative))) {
	                Fragment oldFragment = getFragmentManager().findFragmentById(R.id.activity_main_autologout_notification_framelayout);
	                if (oldFragment != null) {
	                	getFragmentManager()
			                    .beginTransaction()
			                    .remove(oldFragment)
			                    .commitAllowingStateLoss();
	                }
                }
            }
        });
        animation.setDuration(500);
        animation.start();

    }
    // ************************ End ********************************** //


    public void initializeTabs() {

        // Every tab uses the same factory, which returns the existing content layout rather than
        // building a new view.
        TabHost.TabSpec spec;

        spec = mTabHost.newTabSpec(TAB_0_INVISIBLE);

        TabHost.TabContentFactory factory = new TabHost.TabContentFactory() {

            @Override
            public View createTabContent(String tag) {
                return findViewById(com.soltevio.eventapp.R.id.activity_content_layout);
            }

        };

        mTabHost.setCurrentTab(-3);

        spec.setContent(factory);
        spec.setIndicator(TAB_0_INVISIBLE);
        mTabHost.addTab(spec);


        spec = mTabHost.newTabSpec(TAB_BALANCE);
        spec.setContent(factory);
        spec.setIndicator(TAB_BALANCE);
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec(TAB_COMMUNITY_DEALS_OFFERS);

        spec.setContent(factory);
        spec.setIndicator(TAB_COMMUNITY_DEALS_OFFERS);
        mTabHost.addTab(spec);


        spec = mTabHost.newTabSpec(TAB_LOYALTY);
        spec.setContent(factory);
        spec.setIndicator(TAB_LOYALTY);
        mTabHost.addTab(spec);



        // Community customers get the deals button and other customers the loyalty button; the
        // balance button is hidden for all customers.
        if (EventAppCustomerSharedPreferences.isCommunityUser()) {
            navigationBarLoyaltyButton.setVisibility(View.GONE);
        } else {
            navigationBarCommunityDealsButton.setVisibility(View.GONE);
        }

        navigationBarBalanceButton.setVisibility(View.GONE);

        spec = mTabHost.newTabSpec(TAB_GIFT_CARD);
        spec.setContent(factory);
        spec.setIndicator(TAB_GIFT_CARD);
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec(TAB_LOGOUT);
        spec.setContent(factory);
        spec.setIndicator(TAB_LOGOUT);
        mTabHost.addTab(spec);

        spec = mTabHost.newTabSpec(TAB_BACK);
        spec.setContent(factory);
        spec.setIndicator(TAB_BACK);
        mTabHost.addTab(spec);

    }

    /**
     * Maps the pressed view to a tab by id. Every button except back clears all selections first,
     * and back instead hides itself and pops the current stack.
     */
    public void tabHandler(View v) {


        // Reset all tabs bar last tab
        if (v.getId() != navigationBarBackButton.getId()) {

            // Unselect all tabs inactive
            navigationBarBalanceButton.setSelected(false);
            navigationBarCommunityDealsButton.setSelected(false);
            navigationBarLoyaltyButton.setSelected(false);
            navigationBarGiftCardButton.setSelected(false);
            navigationBarLogoutButton.setSelected(false);
            navigationBarBackButton.setSelected(false);

        }

        // Only the balance press also sends an analytics event.
        if (v.getId() == navigationBarBalanceButton.getId()) { // Select Balance
			mTabHost.setCurrentTabByTag(TAB_BALANCE);
			navigationBarBalanceButton.setSelected(true);

            MixPanelEvents.MIXPANEL_INSPECT_BALANCE_EVENT(mixpanel_citylife);

        } else if (v.getId() == navigationBarCommunityDealsButton.getId()) { //Select VikingDeals or Loyalty

			mTabHost.setCurrentTabByTag(TAB_COMMUNITY_DEALS_OFFERS);

			navigationBarCommunityDealsButton.setSelected(true);

        } else if (v.getId() == navigationBarLoyaltyButton.getId()) {
			mTabHost.setCurrentTabByTag(TAB_LOYALTY);
			navigationBarLoyaltyButton.setSelected(true);
        } else if (v.getId() == navigationBarGiftCardButton.getId()) {
            mTabHost.setCurrentTabByTag(TAB_GIFT_CARD);
            navigationBarGiftCardButton.setSelected(true);
        } else if (v.getId() == navigationBarLogoutButton.getId()) {
            mTabHost.setCurrentTabByTag(TAB_LOGOUT);
            navigationBarLogoutButton.setSelected(true);
        } else if (v.getId() == navigationBarBackButton.getId()) {
            String tag = (String) navigationBarBackButton.getTag();

            changeBackButtonVisibility(false, null);

            popFragment();

        }
    }

    /**
     * Only three cases take effect: false hides back and shows logout, and true with either BACK_
     * tag does the reverse and stores the tag. Any other tag with true changes nothing, and a null
     * tag with true throws, because tag is dereferenced.
     */
    public void changeBackButtonVisibility(boolean value, String tag) {

        if (!value || tag.equals(BACK_FOR_LEFT) || tag.equals(BACK_FOR_RIGHT)) {
            if (value) {
                navigationBarBackButton.setVisibility(View.VISIBLE);
                navigationBarBackButton.setTag(tag);

                navigationBarLogoutButton.setVisibility(View.GONE);
            } else {
                navigationBarBackButton.setVisibility(View.GONE);
                navigationBarBackButton.setTag("");

                navigationBarLogoutButton.setVisibility(View.VISIBLE);
            }
        }
    }

    //if we select a tab sets its current tab.
    public void setCurrentTabByTag(String tag) {

        //Unselect all tabs
        navigationBarBalanceButton.setSelected(false);
        navigationBarCommunityDealsButton.setSelected(false);
        navigationBarLoyaltyButton.setSelected(false);
        navigationBarGiftCardButton.setSelected(false);
        navigationBarLogoutButton.setSelected(false);

        if (tag.equals(TAB_BALANCE)) {
            navigationBarBalanceButton.setSelected(true);
        } else if (tag.equals(TAB_COMMUNITY_DEALS_OFFERS)) {
            navigationBarCommunityDealsButton.setSelected(true);
        } else if (tag.equals(TAB_LOYALTY)) {
            navigationBarLoyaltyButton.setSelected(true);
        } else if (tag.equals(TAB_GIFT_CARD)) {
            navigationBarGiftCardButton.setSelected(true);
        }

        mTabHost.setCurrentTabByTag(tag); //set our tab
    }

    // Handles the behavior for the fragment history.

    TabHost.OnTabChangeListener listener = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {

            // Recorded first, because popFragment later pops this tab's stack.
            mCurrentTab = tabId;

            // Updates the back visibility button if the user has currently a back fragment
            changeBackButtonVisibility(false, null);

            //Check if it is the first time that we click in a fragment (tab)
            if (mStacks.get(tabId).size() == 0) {

                if (tabId.equals(TAB_0_INVISIBLE)) {
                    // Nothing to show for the welcome tab

                } else if (tabId.equals(TAB_BALANCE) && mStacks.get(tabId).size() == 0) {

                    showCoinsAndHistoryFragment();

                } else if (tabId.equals(TAB_COMMUNITY_DEALS_OFFERS)) {

                    showVikingDealsFragment();

                } else if (tabId.equals(TAB_LOYALTY)) {

                    showLoyaltyFragment();


                } else if (tabId.equals(TAB_LOGOUT)) {

                        /*Logout*/
                    Intent i = new Intent(EventAppApplication.getContext(), MainActivity.class);
                    // finish comes before startActivity; the new instance starts from onCreate on
                    // the welcome screen.
                    finish();
                    startActivity(i);

                }

            } else if (tabId.equals(TAB_LOGOUT)) {
                // Logout restarts the activity whether or not the logout stack holds entries.
                Intent i = new Intent(EventAppApplication.getContext(), MainActivity.class);
                finish();
                startActivity(i);
            } else { // When it is NOT the first time that we click the fragment (tab)
                // A revisited tab shows its top entry again without pushing a duplicate.
                pushFragments(tabId, mStacks.get(tabId).peek(), false);
            }

        }
    };


    /**
     * shouldAdd false shows an entry without recording it, which is how placeholder loading
     * screens stay out of history. The back-button checks and all frame replacements go into one
     * transaction that is committed at the end.
     */
    public void pushFragments(String tag, Configuration configuration, boolean shouldAdd) {

        if (shouldAdd) {
            mStacks.get(tag).push(configuration);
        }

        // --------------------------------------------------

        FragmentManager manager = getFragmentManager();

        FragmentTransaction ft = manager.beginTransaction();

        // Check if fragments have back buttons, and displays it.
        if (configuration.getRightFragment() instanceof BackButtonInterface) {
            // A fragment can ask for the back button through BackButtonInterface; if neither
            // fragment asks, it stays as the tab change left it.
            if (((BackButtonInterface) configuration.getRightFragment()).shouldShowBackButton()) {
                changeBackButtonVisibility(true, BACK_FOR_RIGHT);
            }
        }

        if (configuration.getLeftFragment() instanceof BackButtonInterface) {
            if (((BackButtonInterface) configuration.getLeftFragment()).shouldShowBackButton()) {
                changeBackButtonVisibility(true, BACK_FOR_RIGHT);
            }
        }

        // A full-screen entry puts its right fragment in the full frame and resets the side frames
        // to placeholders; otherwise left and right fill the side frames.
        if (configuration.isFullScreen()) {

            EventAppLog.d("hide left fragment");

            // Hide left and right
            showFullScreenFragment();

            // Clean left fragment
            ft.replace(R.id.main_activity_full_framelayout, configuration.getRightFragment());
            // Putting placeholders in the side frames releases the fragments they showed before.
            ft.replace(R.id.main_activity_left_framelayout, new BackgroundFragment());
            ft.replace(R.id.main_activity_right_framelayout, new BackgroundFragment());

        } else {

            EventAppLog.d("Display left fragment");

            // Runs before the side frames are shown, so the full-screen layer cannot cover them.
            hideFullScreenFragment();

            FrameLayout leftLayout = (FrameLayout) findViewById(R.id.main_activity_left_framelayout);
            leftLayout.setVisibility(View.VISIBLE);

            ft.replace(R.id.main_activity_left_framelayout, configuration.getLeftFragment());

            EventAppLog.d("Display right fragment");

            FrameLayout rightLayout = (FrameLayout) findViewById(R.id.main_activity_right_framelayout);
            rightLayout.setVisibility(View.VISIBLE);

            ft.replace(R.id.main_activity_right_framelayout, configuration.getRightFragment());

            // Only split layouts animate the weight; full-screen entries leave it as it was.
            updateWeight(configuration);
        }

        // ----------------------------------------------------

        ft.commit();
    }

    private void updateWeight(Configuration configuration) {
        FrameLayout rightLayout = (FrameLayout) findViewById(R.id.main_activity_right_framelayout);
        LinearLayout.LayoutParams llp = (LinearLayout.LayoutParams) rightLayout.getLayoutParams();

        // Animates from the current weight to the entry's weight over 1000 ms; with both constants
        // at 0.5 this usually animates 0.5 to 0.5.
        ExpandAnimation fullAnimation = new ExpandAnimation(llp.weight, configuration.getWeight(), rightLayout);
        fullAnimation.setDuration(1000);
        rightLayout.startAnimation(fullAnimation);

    }

    private void hideFullScreenFragment() {

        // The duration is zero, so the fade ends at once, and the end listener makes the frame
        // invisible.
        ObjectAnimator fadeOut = ObjectAnimator.ofFloat(findViewById(R.id.main_activity_full_framelayout), "alpha", 1f, 0f);
        fadeOut.setDuration(0);

        AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(fadeOut);
        mAnimationSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                findViewById(R.id.main_activity_full_framelayout).setVisibility(View.INVISIBLE);
            }
        });
        mAnimationSet.start();

    }

    private void showFullScreenFragment() {

        // Visibility is set before the zero-length fade-in starts, so the frame appears at once at
        // full alpha.
        ObjectAnimator fadeIn = ObjectAnimator.ofFloat(findViewById(R.id.main_activity_full_framelayout), "alpha", 0f, 1f);
        fadeIn.setDuration(0);

        AnimatorSet mAnimationSet = new AnimatorSet();

        mAnimationSet.play(fadeIn);
        FrameLayout fullLayout = (FrameLayout) findViewById(R.id.main_activity_full_framelayout);
        fullLayout.setVisibility(View.VISIBLE);

        mAnimationSet.start();

    }

    /**
     * Pops the current fragment from the history of the application and allows to go back to the next one.
     */
    public void popFragment() {

        // Make visible right layout.
        View rightLayout = findViewById(R.id.main_activity_right_framelayout);
        rightLayout.setVisibility(View.VISIBLE);

        // Make visible left layout.
        View leftLayout = findViewById(R.id.main_activity_left_framelayout);
        leftLayout.setVisibility(View.VISIBLE);

        // The popped entry is dropped, and the entry now on top is shown again without being
        // pushed. The stack needs at least two entries, because peek on an emptied Stack throws
        // EmptyStackException.
        Configuration configuration = mStacks.get(mCurrentTab).pop();

        if (configuration.isFullScreen()) {
            hideFullScreenFragment();
        }

        pushFragments(mCurrentTab, mStacks.get(mCurrentTab).peek(), false);
    }

    private void setupCrashLytics() {
        // Crash reports are tagged with the merchant identity, while customer fields are added at
        // each customer login.
        Crashlytics.setUserEmail(EventAppMerchantSharedPreferences.getEmail());
        Crashlytics.setUserIdentifier("" + EventAppMerchantSharedPreferences.getMerchantId());
        Crashlytics.setString("merchant_id", "" + EventAppMerchantSharedPreferences.getMerchantId());
        Crashlytics.setString("merchant_mail", EventAppMerchantSharedPreferences.getEmail());

    }

    public void showFullProgressDialog() {
        EventAppLog.d("******** SHOW PROGRESS DIALOG");
        // Keeps at most one dialog; hideFullProgressDialog nulls the field so that the next call
        // builds a new one.
        if (mProgressDialog == null) {
            mProgressDialog = new EventAppProgressDialog();
            mProgressDialog.setText(getString(R.string.loading));
            mProgressDialog.show(getFragmentManager(), "progress_dialog");
        }
    }

    public void hideFullProgressDialog() {
        if (mProgressDialog != null) {
            mProgressDialog.dismiss();
            mProgressDialog = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means bus events are handled only while
        // the activity is in front.
        EventAppApplication.getEventBus().register(this);
        // On the welcome screen the screen saver runs and auto-logout is stopped; anywhere else it
        // is the other way round.
        if (mainWelcomeLayout.getVisibility() == View.VISIBLE) {
            // Start the screen saver timer if the welcome screen is visible
            ScreenSaverTimer.restart(this);
            AutoLogoutTimer.stop();
            hideAccountActivationNotification();
        } else {
            // Make sure we stop the screen saver timer
            ScreenSaverTimer.stop();
            AutoLogoutTimer.restart(this);
        }
        EventAppCustomerSharedPreferences.addListener(mPreferencesListener);

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops both timers and the notice countdown so that nothing fires while the activity is
        // in the background.
        EventAppApplication.getEventBus().unregister(this);
        ScreenSaverTimer.stop();
        AutoLogoutTimer.stop();
        cancelAutoLogoutNotification();
        EventAppCustomerSharedPreferences.removeListener(mPreferencesListener);
    }

    @Override
    public void onUserInteraction() {
        super.onUserInteraction();
        // Outside the welcome screen (or while offers are shown), restart the auto-logout timer
        if (mainWelcomeLayout.getVisibility() != View.VISIBLE || mainOffers.getVisibility() == View.VISIBLE) {
            AutoLogoutTimer.restart(this);
        }
        // Also stop the notification screen if visible
        cancelAutoLogoutNotification();
    }

    private void cancelAutoLogoutNotification() {

        Fragment f = getFragmentManager().findFragmentById(R.id.activity_main_autologout_notification_framelayout);

        // Only a fragment that implements the timer callback interface is told to stop.
        if (f != null && f instanceof AutoLogoutWhenTransactionEndedTimer.AutoLogoutWhenTransactionEndedTimerCallbackInterface) {
            ((AutoLogoutWhenTransactionEndedTimer.AutoLogoutWhenTransactionEndedTimerCallbackInterface) f).stopTimer();
        }
    }

    @Override
    public void onOKClicked(boolean popToPreviousScreen) {
        // The scanner is resumed only when the dialog does not go back to a previous screen.
        if (!popToPreviousScreen) {
            // Reset scanner in case we're in a progress flow, don't resume if we're being logged out (popToPreviousScreen true)
            simpleScannerFragment.resume();
        }

    }

    public void showWelcomeFragment() {
        EventAppLog.d("************** ON SHOW WELCOME FRAGMENT ********************");

        // Start listening for codes
        simpleScannerFragment.getBarcodeView().getCameraSettings().setRequestedCameraId(1);
        simpleScannerFragment.decodeContinuous(welcomeFragment);
        simpleScannerFragment.resume();

        // Reset User Mock
        EventAppCustomerMockClient.resetCurrentUser();

        hideAccountActivationNotification();

        // This must come before the navigation fields below are used, because on the first call
        // from onCreate it is what assigns them.
        setupTabs();

        // Make sure welcome screen is back on top
        findViewById(R.id.activity_main_welcome_layout).setVisibility(View.VISIBLE);
        mainOffers.setVisibility(View.GONE);
       

        if (welcomeFragment != null && welcomeFragment.isHidden()) {
            getFragmentManager()
                    .beginTransaction()
                    .show(welcomeFragment)
                    .commit();
        }


        // Alpha is reset because the fade in hideWelcomeFragment leaves it at 0.
        findViewById(R.id.activity_main_welcome_layout).setAlpha(1f);
        findViewById(R.id.activity_main_welcome_layout_background).setVisibility(View.INVISIBLE);
        findViewById(android.R.id.tabhost).setVisibility(View.INVISIBLE);

        // Customer data is cleared on every return to the welcome screen, so no session survives
        // logout.
        EventAppCustomerSharedPreferences.clearAllPreferences();


        // Stop/interrupt the auto-logout timer
        AutoLogoutTimer.stop();
        // Start the screen saver timer on the welcome screen
        ScreenSaverTimer.restart(this);
        // Clear the remaining amount on the balance textfield
        navigationBarBalanceAmountTextView.setText("");


        // Check if we have an update
        if (EventAppMerchantSharedPreferences.isUpdateNeeded()) {
            UpdateManager.executeUpdate();
        }

        //Hide tab host
        navigationBar.setVisibility(View.GONE);
    }

    /**
     * Community customers get a full-screen balance view. Other customers get a full-screen
     * history when the raw balance is negative, for example -5, and otherwise history on the left
     * with the circular balance on the right.
     */
    public void showCoinsAndHistoryFragment() {

        if (EventAppCustomerSharedPreferences.isCommunityUser()) {
            pushFragments(TAB_BALANCE, new Configuration(new BackgroundFragment(), new VikingDealsBalanceFragment(), FRAGMENT_STANDARD_WEIGHT, true), true);

        } else {

            //Check if it is full Screen
            boolean fullScreen = false;

            if (EventAppCustomerSharedPreferences.getBalanceRaw() < 0) {
                fullScreen = true;
            }

            if (fullScreen) {
                pushFragments(TAB_BALANCE, new Configuration(new BackgroundFragment(), new CityCoinsHistoryBalanceFragment(), FRAGMENT_BALANCE_WEIGHT, true), true);
            } else {
                pushFragments(TAB_BALANCE, new Configuration(new CityCoinsHistoryBalanceFragment(), new CityCoinsCircularBalanceFragment(), FRAGMENT_BALANCE_WEIGHT, false), true);
            }
        }

    }

    public void showAddedLoyaltyPoint(int loyaltyPoints) {
        Fragment leftFragment;

        if (EventAppCustomerSharedPreferences.isCommunityUser()) {
            // Community customers also see the change since the old balance; a balance of 30 after
            // 25 passes 5.
            leftFragment = StampsAddedFragment.newInstance(loyaltyPoints, EventAppCustomerSharedPreferences.getBalance() - EventAppCustomerSharedPreferences.getOldBalance());
            pushFragments(TAB_COMMUNITY_DEALS_OFFERS, new Configuration(leftFragment, new LoyaltyGiftListFragment(), FRAGMENT_STANDARD_WEIGHT, false), true);

        } else {
            leftFragment = StampsAddedFragment.newInstance(loyaltyPoints);
            pushFragments(TAB_LOYALTY, new Configuration(leftFragment, new LoyaltyGiftListFragment(), FRAGMENT_STANDARD_WEIGHT, false), true);

        }


    }

    public void showConfirmedOffers() {

        Fragment leftFragment;

        leftFragment = CommunityDealsAddedFragment.newInstance();
        // Confirmation on the left with the gift list on the right, pushed onto the deals stack.
        pushFragments(TAB_COMMUNITY_DEALS_OFFERS, new Configuration(leftFragment, new LoyaltyGiftListFragment(), FRAGMENT_STANDARD_WEIGHT, false), true);

    }

    public void showLoyaltyFragment() {
        showLoyaltyFragment(TAB_LOYALTY);
    }

    /**
     * The tab tag decides which stack receives the screens, so the deals flow can reuse this with
     * TAB_COMMUNITY_DEALS_OFFERS.
     */
    public void showLoyaltyFragment(String tabLoyaltyStamp) {
        EventAppLog.d("************** showLoyaltyFragment ********************");
        hideWelcomeFragment();

        double amount = EventAppCustomerSharedPreferences.getExtraStamps();

        // Loyalty type 1 is based on purchase amount and shows its own entry fragment; every other
        // type takes the coins flow below.
        if (EventAppMerchantSharedPreferences.getLoyaltyType().intValue() == 1) {

            hideFullProgressDialog();

            // Purchase amount based loyalty
            Fragment leftFragment = StampLoyaltyPurchaseAmountBasedFragment.newInstance(tabLoyaltyStamp);

            pushFragments(tabLoyaltyStamp, new Configuration(leftFragment, new LoyaltyGiftListFragment(), FRAGMENT_STANDARD_WEIGHT, false), true);


        } else {
            //CITY COINS
            if (EventAppMerchantSharedPreferences.isUserScanningToAddCCDisabled() &&
                    !BlockUserUtils.isCoinsAddedRecentlyForCurrentCustomer(EventAppApplication.getContext())) {
           
                // Stamp protection sends the customer to merchant verification when extra stamps
                // divided by the flat fee reach the protection value; for example, 10 stamps with
                // a fee of 2 and a value of 5 gives 5, so verification is needed.
                if (!EventAppMerchantSharedPreferences.isMerchantProtectionStampDisabled() &&
                        (EventAppCustomerSharedPreferences.getExtraStamps() / EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee().intValue()) >= EventAppMerchantSharedPreferences.getStampProtectionValue()) {

                    // Show screen with merchant QR code
                    if (amount > 0.0) {
                        showVerifyMerchant(amount, tabLoyaltyStamp);
                    } else { // we don't know the amount yet
                        showVerifyMerchant(0.0, tabLoyaltyStamp);
                    }

                } else { //Just Register a Loyalty Point
                    showFullProgressDialog();

                    Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                    intent.putExtra("call_type", CallType.add_points.toString());

                    if (amount > 0.0) {

                        intent.putExtra("amount", amount);

                    } else { // we don't know the amount yet

                        intent.putExtra("amount", 0.0);

                    }
                    EventAppApplication.getContext().startService(intent);

                    //Use the same stack loyalty
                    pushFragments(tabLoyaltyStamp, new Configuration(new BackgroundFragment(), new BackgroundFragment(), FRAGMENT_STANDARD_WEIGHT, false), false);

                }
                
      
            } else {

                //Add stamps manunally
                if (amount > 0.0) {
                    showVerifyMerchant(amount, tabLoyaltyStamp);
                } else { // we don't know the amount yet
                    showVerifyMerchant(0.0, tabLoyaltyStamp);
                }

            }
        }
    }

    /**
     * Hides and removes the offers overlay, opens the deals tab, then relabels its button
     * according to whether an offer was redeemed.
     */
    public void dismissOffersFragment(boolean redeemed) {
        mainOffers.setVisibility(View.GONE);
        destroyOffersFragment();

        tabHandler(navigationBarCommunityDealsButton);

        if (redeemed) {
            navigationBarCommunityDealsButton.setText(getString(R.string.deals));
        } else {
            navigationBarCommunityDealsButton.setText(getString(R.string.loyalty));
        }


    }

    public void showVikingDealsFragment() {
        EventAppLog.d("************** showVikingDealsFragment ********************");

        hideWelcomeFragment();

        // A selected offer of -1 means none is chosen, so the loyalty flow runs inside the deals
        // tab.
        if (EventAppCustomerSharedPreferences.getOfferSelected() == -1) {

            showLoyaltyFragment(TAB_COMMUNITY_DEALS_OFFERS);

        } else {

            // Without deal protection and with no coins added recently, the redemption is sent
            // straight to the service behind an unrecorded placeholder; otherwise the merchant has
            // to be verified by scan.
            if (EventAppMerchantSharedPreferences.isMerchantProtectionVikingDealsDisabled() &&
                    !BlockUserUtils.isCoinsAddedRecentlyForCurrentCustomer(EventAppApplication.getContext())) {

                // Redeem viking deals

                Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                intent.putExtra("call_type", CallType.redeem_offers.toString());
                EventAppApplication.getContext().startService(intent);

                // Show loading screen
                pushFragments(TAB_COMMUNITY_DEALS_OFFERS, new Configuration(new BackgroundFragment(), new BackgroundFragment(), FRAGMENT_STANDARD_WEIGHT, false), false);

            } else {

                OffersVerifyMerchantFragment offersVerifyMerchantFragment = OffersVerifyMerchantFragment.newInstance();

                // Start listening for codes
                simpleScannerFragment.getBarcodeView().getCameraSettings().setRequestedCameraId(1);
                // Scan results now go to the verification fragment instead of the welcome
                // fragment.
                simpleScannerFragment.decodeContinuous(offersVerifyMerchantFragment);

                pushFragments(TAB_COMMUNITY_DEALS_OFFERS, new Configuration(offersVerifyMerchantFragment, new LoyaltyGiftListFragment(), FRAGMENT_STANDARD_WEIGHT, false), true);

            }
        }
    }


    private void hideWelcomeFragment() {

        findViewById(R.id.activity_main_welcome_layout_background).setVisibility(View.VISIBLE);
        findViewById(android.R.id.tabhost).setVisibility(View.VISIBLE);

        // The instant path and the faded path both leave the welcome layout invisible, and
        // showWelcomeFragment restores it.
        if (skipWelcomeAnimation) {
            findViewById(R.id.activity_main_welcome_layout).setVisibility(View.INVISIBLE);
        } else {

            ObjectAnimator fadeOut = ObjectAnimator.ofFloat(findViewById(R.id.activity_main_welcome_layout), "alpha", 1f, 0f);
            fadeOut.setDuration(500);

            AnimatorSet mAnimationSet = new AnimatorSet();

            mAnimationSet.play(fadeOut);
            mAnimationSet.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    findViewById(R.id.activity_main_welcome_layout).setVisibility(View.INVISIBLE);
                }
            });
            mAnimationSet.start();

        }

    }

    /**
     * Closes any progress dialog, sends scans to a new stamp scan fragment with the entered
     * amount, and pushes it with the gift list on the right.
     */
    public void showVerifyMerchant(double enteredAmount, String tagTab) {
        hideFullProgressDialog();
        StampLoyaltyScanFragment stampLoyaltyScanFragment = StampLoyaltyScanFragment.newInstance(enteredAmount);

        // Start listening for codes
        simpleScannerFragment.getBarcodeView().getCameraSettings().setRequestedCameraId(1);
        simpleScannerFragment.decodeContinuous(stampLoyaltyScanFragment);

        Fragment leftFragment = stampLoyaltyScanFragment;
        pushFragments(tagTab, new Configuration(leftFragment, new LoyaltyGiftListFragment(), FRAGMENT_STANDARD_WEIGHT, false), true);


    }

    private boolean isWelcomeFragmentShown() {
        // Counts as shown only while the fragment exists and is visible.
        return welcomeFragment != null && welcomeFragment.isVisible();
    }

    @Override
    protected void onDestroy() {
        // Flush analytics
        mixpanel_citylife.flush();
        mixpanel_citylife_pro.flush();

        getApplicationContext().getContentResolver().unregisterContentObserver(mSettingsContentObserver);

        // Watch all stacked fragments for leaks
        canaryFragments();

        super.onDestroy();
        EventAppLog.w("!!! MAINACTIVITY HAS BEEN DESTROYED !!!! ");
        EventAppLog.w("!!! MAINACTIVITY HAS BEEN DESTROYED !!!! ");
        EventAppLog.w("!!! MAINACTIVITY HAS BEEN DESTROYED !!!! ");
        EventAppLog.w("!!! MAINACTIVITY HAS BEEN DESTROYED !!!! ");
    }

    public CompoundBarcodeView getSimpleScannerFragment() {
        return simpleScannerFragment;
    }


    /**
     * Hands every non-null fragment in every tab stack to the leak watcher.
     */
    public void canaryFragments() {
        RefWatcher refWatcher;

        Iterator<Stack<Configuration>> it = mStacks.values().iterator();
        while (it.hasNext()) {
            Stack<Configuration> stack = it.next();
            Iterator<Configuration> it2 = stack.iterator();
            while (it2.hasNext()) {
                Configuration configuration = it2.next();

                if (configuration.getLeftFragment() != null) {
                    refWatcher = EventAppApplication.getRefWatcher(this);
                    refWatcher.watch(configuration.getLeftFragment());
                }

                if (configuration.getRightFragment() != null) {
                    refWatcher = EventAppApplication.getRefWatcher(this);
                    refWatcher.watch(configuration.getRightFragment());
                }

            }
        }
    }


    public boolean contains(Fragment fragment) {

        Iterator<Stack<Configuration>> it = mStacks.values().iterator();
        while (it.hasNext()) {
            Stack<Configuration> stack = it.next();
            Iterator<Configuration> it2 = stack.iterator();
            while (it2.hasNext()) {
                Configuration configuration = it2.next();

                // Compares by identity, so only the exact fragment instance held in some stack
                // matches.
                if (configuration.getLeftFragment() == fragment || configuration.getRightFragment() == fragment) {
                    return true;
                }
            }
        }
        return false;
    }


    /**
     * Fragments implement this to tell pushFragments whether the back button should be shown while
     * they are displayed.
     */
    public interface BackButtonInterface {

        public boolean shouldShowBackButton();
    }


}
