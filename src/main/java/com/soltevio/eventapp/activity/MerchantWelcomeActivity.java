/*
 * Entry screen for merchants. A merchant who is logged in and has a selected spot is sent straight
 * to MainActivity. Otherwise the screen shows a barcode scanner view and a welcome fragment. The
 * welcome fragment is passed to decodeContinuous as the scan callback, so scan results flow to it,
 * and getSimpleScannerFragment gives other code access to the scanner view. After an error dialog
 * is acknowledged, onOKClicked resumes the scanner. A Mixpanel instance is obtained on each
 * creation and flushed in onDestroy.
 */
package com.soltevio.eventapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.journeyapps.barcodescanner.CompoundBarcodeView;
import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.fragment.merchant.MerchantWelcomeFragment;
import com.soltevio.eventapp.utils.DpPxConverter;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class MerchantWelcomeActivity extends EventAppBaseActivity implements ErrorDialogFragment.ErrorDialogFragmentListener {
    private MerchantWelcomeFragment merchantWelcomeFragment;
    private CompoundBarcodeView simpleScannerFragment;

    private MixpanelAPI mixpanel_citylife_pro;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance is obtained before the login check, so onDestroy can flush it even on the
        // path that finishes at once.
        mixpanel_citylife_pro = MixpanelAPI.getInstance(this, getString(R.string.mixpanel_citylife_pro_key));

        // When the check returns true, the activity is already finishing and no layout or scanner
        // is set up, so simpleScannerFragment stays null.
        if (!skipScreenIfLoggedIn()) {
            setContentView(R.layout.activity_welcome);
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            merchantWelcomeFragment = new MerchantWelcomeFragment();
            simpleScannerFragment = (CompoundBarcodeView) findViewById(R.id.activity_welcome_layout_scannerFragment);

            simpleScannerFragment.getBarcodeView().getCameraSettings().setRequestedCameraId(1);
            simpleScannerFragment.decodeContinuous(merchantWelcomeFragment);

            // This is the same view as the scanner, looked up again as a ViewGroup so its layout
            // params can be changed.
            ViewGroup frameLayout = (ViewGroup) findViewById(R.id.activity_welcome_layout_scannerFragment);

            DisplayMetrics displaymetrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
            int height = displaymetrics.heightPixels;
            int width = displaymetrics.widthPixels;

            ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) frameLayout.getLayoutParams();

            params.width = width;
            params.height = height + DpPxConverter.dpToPx(48.0f);
            // The view is as wide as the display and shifted left by half that width. On a
            // 1080-pixel-wide display the left margin is -540, so half the view lies beyond its
            // parent's left edge. Its height is the display height plus 48 dp converted to pixels.
            params.leftMargin = -width / 2;

            frameLayout.setLayoutParams(params);


            getFragmentManager().beginTransaction().replace(R.id.activity_welcome_framelayout, merchantWelcomeFragment).commit();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private boolean skipScreenIfLoggedIn() {
        // Both conditions must hold: a logged-in merchant whose selected spot id is still -1 stays
        // on this screen.
        if (EventAppMerchantSharedPreferences.isLoggedIn() && EventAppMerchantSharedPreferences.getMerchantSelectedSpotId() != -1) {
            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            startActivity(intent);
            finish();
            return true;
        }

        return false;
    }

    @Override
    public void onOKClicked(boolean shouldPopToPreviousScreen) {
        // The scanner resumes once the error dialog is acknowledged, whatever the flag passed in.
        simpleScannerFragment.resume();
    }

    public CompoundBarcodeView getSimpleScannerFragment() {
        return simpleScannerFragment;
    }
    @Override
    protected void onDestroy() {
        mixpanel_citylife_pro.flush();
        super.onDestroy();
    }
}
