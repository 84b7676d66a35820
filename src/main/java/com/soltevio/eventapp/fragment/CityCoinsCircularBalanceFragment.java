/*
 * Shows the customer's balance as a circular progress ring with a countdown value and unit label,
 * and hides that area when the raw balance is zero. onCreateView looks up the widgets.
 * onViewCreated builds a preferences listener and a button handler, then draws once; after that
 * the listener redraws whenever the balance preference key changes. The listener is registered
 * only between onResume and onPause, and onViewCreated creates it before the first onResume. The
 * button switches the hosting MainActivity to the deals offers tab.
 */
package com.soltevio.eventapp.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.utils.CLDateUtils;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppSpannableString;
import com.soltevio.eventapp.utils.ISO8601DateFormatter;

import de.passsy.holocircularprogressbar.HoloCircularProgressBar;

import java.text.ParseException;
import java.util.Calendar;

public class CityCoinsCircularBalanceFragment extends BaseFragment {

    private HoloCircularProgressBar mHoloCircularProgressBar;
    private TextView mTextViewDetailValue;
    private TextView mTextViewDetailText;
    private TextView mTextViewInformationText;
    private Button mButtonBenefit;

    /**
     * Created in onViewCreated and attached to the customer preferences only while the fragment is
     * resumed.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener mPrefsListener;
    /**
     * Container of the ring and labels; it is gone when the raw balance is exactly 0.0 and visible
     * otherwise.
     */
    private ViewGroup balanceLayout;

    public CityCoinsCircularBalanceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_citycoins_circular_balance, container, false);
        mHoloCircularProgressBar = (HoloCircularProgressBar) rootview.findViewById(R.id.fragment_citycoins_circular_balance_circular_progress_bar);
        mTextViewDetailValue = (TextView) rootview.findViewById(R.id.fragment_citycoins_circular_balance_textview_detail_time_to_left_value);
        mTextViewDetailText = (TextView) rootview.findViewById(R.id.fragment_citycoins_circular_balance_textview_detail_time_to_left_text);
        mTextViewInformationText = (TextView) rootview.findViewById(R.id.fragment_citycoins_circular_balance_info);
        // One fixed phrase inside the info string is styled bold before the text is set.
        EventAppSpannableString spannable = new EventAppSpannableString(getString(R.string.citycoins_info));
        spannable.addReplaceString("Mobile Vikings", Typeface.BOLD);
        mTextViewInformationText.setText(spannable);
        mButtonBenefit = (Button) rootview.findViewById(R.id.fragment_citycoins_circular_balance_discover_benefits_button);
        balanceLayout = (ViewGroup) rootview.findViewById(R.id.fragment_citycoins_balance_relativelayout);
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        super.onViewCreated(view, savedInstanceState);
        mPrefsListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
                // Changes to any other key in the same preferences are ignored.
                if ("SHARED_PREFS_CUSTOMER_BALANCE".equals(key)) {
                    updateProgressActivationIndex();
                }
            }
        };
        // The cast requires MainActivity as host, and the tag selects the deals offers tab.
        mButtonBenefit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).setCurrentTabByTag("community_deals_offers");
            }
        });
        // Draws once right away, since the listener only reacts to later changes.
        updateProgressActivationIndex();
    }

    @Override
    public void onResume() {
        super.onResume();
        // From here until onPause, balance changes redraw the ring; a change made while paused is
        // not drawn when the fragment resumes.
        EventAppCustomerSharedPreferences.addListener(mPrefsListener);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Removing the listener here stops redraws while the fragment is not in the foreground.
        EventAppCustomerSharedPreferences.removeListener(mPrefsListener);
    }

    /**
     * Updates the circular progress and its labels from the stored balance and expiration times.
     */
    private void updateProgressActivationIndex() {
        EventAppLog.d("updateProgressActivationIndex");
        // Returns early when detached, because the colour lookups below go through getActivity().
        if (getActivity() == null) {
            return;
        }
        EventAppLog.d("Balance RAW : " + EventAppCustomerSharedPreferences.getBalanceRaw());
        // This is an exact comparison, so any nonzero balance, however small, shows the ring.
        if (EventAppCustomerSharedPreferences.getBalanceRaw() == 0.0) {
            balanceLayout.setVisibility(View.GONE);
        } else {
            balanceLayout.setVisibility(View.VISIBLE);
            try {
                EventAppLog.d("NextExpi : " + EventAppCustomerSharedPreferences.getTimeOfNextExpiration());
                EventAppLog.d("Previous Expi : " + EventAppCustomerSharedPreferences.getTimeOfPreviousExpiration());

                // Both expiration times are stored ISO 8601 strings. If either fails to parse, the
                // ParseException is caught below, the labels and ring keep their previous state,
                // and the layout stays visible.
                Calendar calendarNextExpiration = ISO8601DateFormatter.toCalendar(EventAppCustomerSharedPreferences.getTimeOfNextExpiration());
                Calendar calendarPreviousExpiration = ISO8601DateFormatter.toCalendar(EventAppCustomerSharedPreferences.getTimeOfPreviousExpiration());
                // The previous and next expiration instants, in epoch milliseconds, are what
                // CLDateUtils uses to produce the value, unit text, fraction and colour.
                CLDateUtils.ActivationIndexFormat format = CLDateUtils.getActivationIndexFormat(calendarPreviousExpiration.getTime().getTime(),
                        calendarNextExpiration.getTime().getTime());
                mTextViewDetailValue.setText("" + format.value);
                mTextViewDetailText.setText(format.text);
                // The ring draws the complement of the returned fraction, so a progress of 0.25
                // fills 0.75 of the ring.
                mHoloCircularProgressBar.setProgress((float) (1.0 - format.progress));
                Context context = EventAppApplication.getContext();
                // With the mock flag set, the value, unit and ring fill are replaced by fixed
                // values, but the colours below still come from the computed format.
                if (context.getResources().getBoolean(R.bool.is_mock)) {
                    mTextViewDetailValue.setText("5");
                    mTextViewDetailText.setText("days");
                    mHoloCircularProgressBar.setProgress(0.5f);
                }
                // green, dark_orange and yellow map to the app's green, red and yellow colours;
                // any other value leaves the ring's background colour unchanged.
                switch (format.color) {
                    case green:
                        mHoloCircularProgressBar.setProgressBackgroundColor(getActivity().getResources().getColor(R.color.eventApp_green));
                        break;
                    case dark_orange:
                        mHoloCircularProgressBar.setProgressBackgroundColor(getActivity().getResources().getColor(R.color.eventApp_red));
                        break;
                    case yellow:
                        mHoloCircularProgressBar.setProgressBackgroundColor(getActivity().getResources().getColor(R.color.eventApp_yellow));
                        break;
                    default:
                        break;
                }
                // The filled part is always light gray, so the state colour shows only in the
                // ring's background.
                mHoloCircularProgressBar.setProgressColor(getActivity().getResources().getColor(R.color.eventApp_light_gray));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }
}
