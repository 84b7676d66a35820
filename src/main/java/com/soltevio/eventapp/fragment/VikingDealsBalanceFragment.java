/*
 * Shows the customer's stored balance as bold, coloured text and as a text progress bar whose full
 * width is 5.00. updateProgress reads the balance from EventAppCustomerSharedPreferences on view
 * creation and on each resume. A shared-preferences listener calls it again whenever the balance
 * key changes, but the listener is attached only between onResume and onPause.
 */
package com.soltevio.eventapp.fragment;

import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppSpannableString;
import com.soltevio.eventapp.utils.EventAppUtils;
import com.soltevio.eventapp.utils.widgets.TextProgressBar;

public class VikingDealsBalanceFragment extends BaseFragment {

    private static final String TAG = "VikingDealsBalanceFragment";

    private TextProgressBar textProgressBar;
    private TextView textView;

    /**
     * Created in onViewCreated, added in onResume and removed in onPause; it reacts only to the
     * balance key.
     */
    private OnSharedPreferenceChangeListener mPrefsListener;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_viking_deals_balance, container, false);

        textProgressBar = (TextProgressBar) rootview.findViewById(R.id.fragment_vikingdeals_progressBar);
        textView = (TextView) rootview.findViewById(R.id.fragment_vikingdeals_textview);

        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mPrefsListener = new OnSharedPreferenceChangeListener() {

            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                if ("SHARED_PREFS_CUSTOMER_BALANCE".equals(key)) {
                    updateProgress();
                }
            }
        };

        updateProgress();
    }

    private void updateProgress(){
        // The balance is rounded to two decimals for display only; the bar below rounds the raw
        // value on its own.
        double balance = EventAppUtils.roundTwoDecimals(EventAppCustomerSharedPreferences.getBalance());

        EventAppSpannableString spannableString = new EventAppSpannableString(getString(R.string.vikingdeals_balance_textview, balance));
        String progressText = String.format(getString(R.string.vikingdeals_blue_balance), balance);
        // The bold part is found by formatting the balance with "%.2f", so 3.27 becomes "3.27". It
        // is restyled only where the resource text contains that same formatting.
        spannableString.addReplaceString(String.format("%.2f", balance), Typeface.BOLD, getResources().getColor(R.color.eventApp_verylightBlue));
        textView.setText(spannableString);
        textProgressBar.setText(progressText);

        // Progress is in hundredths, so a full bar is 5.00. A balance of 7.10 gives 710, which is
        // clamped to 500.
        textProgressBar.setMax(500);
        // Rounded to hundredths as the text is, so 3.27 gives 327 and 1.239 gives 124.
        int progress = (int) Math.round(EventAppCustomerSharedPreferences.getBalance()*100);
        if(progress > 500)
            progress = 500;
        textProgressBar.setProgress(progress);
    }

    @Override
    public void onResume() {
        super.onResume();
        EventAppCustomerSharedPreferences.addListener(mPrefsListener);
        // The listener missed any change made while paused.
        updateProgress();
    }

    @Override
    public void onPause() {
        super.onPause();
        EventAppCustomerSharedPreferences.removeListener(mPrefsListener);
    }
}
