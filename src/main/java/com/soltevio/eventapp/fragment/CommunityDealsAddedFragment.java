/*
 * Shows how many units were just added to the customer's balance, computed as the current stored
 * balance minus the previous one. During view creation it may ask MainActivity to show an account
 * activation notice, which onPause hides. Once the view exists, it fills a plural-aware message
 * and a title, then asks MainActivity for the auto logout notice, at most once per fragment
 * instance and not at all when a merchant setting disables it.
 */
package com.soltevio.eventapp.fragment;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class CommunityDealsAddedFragment extends BaseFragment {

    private TextView addedTextview;

    private boolean disableCountdown;

    public CommunityDealsAddedFragment() {
    }

    /**
     * The arguments bundle is empty.
     */
    public static CommunityDealsAddedFragment newInstance() {
        CommunityDealsAddedFragment fragment = new CommunityDealsAddedFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_vc_added, container, false);
        addedTextview = (TextView) rootview.findViewById(R.id.fragment_vc_added_textview);
        // The notice appears when the account is inactive or unverified, unless the customer has
        // just registered; the cast requires MainActivity as host.
        if ((!EventAppCustomerSharedPreferences.getIsActive() || !EventAppCustomerSharedPreferences.getIsVerified())
                && !EventAppCustomerSharedPreferences.getIsJustRegistered()) {
            ((MainActivity) getActivity()).displayAccountActivationNotification(false, false);
        }
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // For example, a balance of 12.0 and an old balance of 10.0 give 2.0, so the title is "2.0
        // " followed by the unit description.
        double nbStamps = EventAppCustomerSharedPreferences.getBalance() - EventAppCustomerSharedPreferences.getOldBalance();
        String title = nbStamps + " " + EventAppCustomerSharedPreferences.getUnitDescription();

        Context context = EventAppApplication.getContext();
        // Mock mode forces the added amount to 2.0.
        if (context.getResources().getBoolean(R.bool.is_mock)) {
            nbStamps = 2.0;
            title = nbStamps + " " + EventAppCustomerSharedPreferences.getUnitDescription();
        }

        ((TextView) view.findViewById(R.id.fragment_vc_added_just_added_textview)).setText(getResources().getQuantityString(R.plurals.added, (int) nbStamps, (int) nbStamps));
        // The title keeps the double as is, for example 2.0, while the plural message above casts
        // it to int, so 2.7 selects and prints 2.
        addedTextview.setText(title);

        // disableCountdown is set after the first notice, so recreating this instance's view does
        // not show it again.
        if (!disableCountdown && !EventAppMerchantSharedPreferences.isMerchantAutoLogoutAfterScanningSucceedsDisabled()) {
            ((MainActivity) getActivity()).displayAutoLogoutNotification();
            disableCountdown = true;
        }
    }

    @Override
    public void onPause() {
        // Asks the activity to hide the activation notice whether or not it was shown.
        super.onPause();
        ((MainActivity) getActivity()).hideAccountActivationNotification();
    }
}
