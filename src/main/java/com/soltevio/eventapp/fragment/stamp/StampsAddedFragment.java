/*
 * Shows how many stamps were just added and the customer's current stamp total, then may bring up
 * the auto-logout notification. The added count comes from the arguments, and the total comes from
 * the customer's stored loyalty points. onCreateView shows the account activation notification for
 * customers who are inactive or unverified and did not just register; onPause hides it again.
 */
package com.soltevio.eventapp.fragment.stamp;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.EventAppSpannableString;

/**
 * Fragment showing the stamps just added and the customer's stamp total
 */
public class StampsAddedFragment extends BaseFragment {

    public static final String STAMPS_ADDED_FRAGMENT_AMOUNT = "STAMPS_ADDED_FRAGMENT_AMOUNT";
    public static final String STAMPS_ADDED_FRAGMENT_BALANCE = "STAMPS_ADDED_FRAGMENT_BALANCE";
    private TextView mNbStampsJustAddedTextview;
    private TextView mNbStampsTotalTextview;
    /**
     * Set after the auto-logout notification is first shown. As a field it outlives view
     * recreation for the same fragment instance, so each instance shows the notification at most
     * once.
     */
    private boolean disableCountdown;

    public static StampsAddedFragment newInstance(int nbStamps) {
        StampsAddedFragment fragment = new StampsAddedFragment();
        Bundle args = new Bundle();
        args.putInt(STAMPS_ADDED_FRAGMENT_AMOUNT, nbStamps);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Variant that also stores a balance; with the other factory, onViewCreated reads the balance
     * as 0.
     */
    public static StampsAddedFragment newInstance(int nbStamps, double balance) {
        StampsAddedFragment fragment = new StampsAddedFragment();
        Bundle args = new Bundle();
        args.putInt(STAMPS_ADDED_FRAGMENT_AMOUNT, nbStamps);
        args.putDouble(STAMPS_ADDED_FRAGMENT_BALANCE, balance);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_stamps_added, container, false);
        mNbStampsJustAddedTextview = (TextView) rootview.findViewById(R.id.fragment_stamps_added_nbstamps_textview);
        mNbStampsTotalTextview = (TextView) rootview.findViewById(R.id.fragment_stamps_added_nbstamps_total_textview);

        // Shown when the account is inactive or unverified, unless the customer just registered.
        // For example, an active but unverified returning customer sees it, while a
        // just-registered one does not.
        if ((!EventAppCustomerSharedPreferences.getIsActive() || !EventAppCustomerSharedPreferences.getIsVerified()) && !EventAppCustomerSharedPreferences.getIsJustRegistered()) {
            ((MainActivity) getActivity()).displayAccountActivationNotification(false, false);
        }

        return rootview;
    }



    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {

        // Both values fall back to 0 when the arguments or keys are missing.
        int nbStamps = getArguments() != null ? getArguments().getInt(STAMPS_ADDED_FRAGMENT_AMOUNT, 0) : 0;
        double nbBalance = getArguments() != null ? getArguments().getDouble(STAMPS_ADDED_FRAGMENT_BALANCE, 0) : 0;
        // The count both picks the plural form and fills the placeholder, so 1 stamp and 3 stamps
        // get different wording.
        String msgStampJustadded = getResources().getQuantityString(R.plurals.x_stamp_is_added, nbStamps, nbStamps);


        // The stored loyalty point total is used the same way for the total sentence, which is
        // built as the you_have string, a space, then the plural text.
        String totalStamps = getResources().getQuantityString(R.plurals.x_stamps,EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints(), EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints());
        String totalStampsString = getString(R.string.you_have)+" "+totalStamps;
        final EventAppSpannableString spannable = new EventAppSpannableString(totalStampsString);
        // The search text must equal the plural string inserted into the sentence, so the count
        // portion is bold.
        spannable.addReplaceString(totalStamps, Typeface.BOLD);



        TextView justAddedTextView = (TextView) view.findViewById(R.id.fragment_stamps_added_just_added_textview);
        String justAddedString = getResources().getQuantityString(R.plurals.added, nbStamps, nbStamps);
        justAddedTextView.setText(justAddedString);

        mNbStampsJustAddedTextview.setText(msgStampJustadded);
        mNbStampsTotalTextview.setText(spannable);

        final TextView justAddedBalanceTextView = (TextView) view.findViewById(R.id.fragment_stamps_added_just_added_balance_textview);
        // The balance line is always hidden on this screen.
        justAddedBalanceTextView.setVisibility(View.GONE);

        // Skipped entirely when the merchant has disabled auto-logout after a successful scan.
        if ((!disableCountdown) && !EventAppMerchantSharedPreferences.isMerchantAutoLogoutAfterScanningSucceedsDisabled()) {
            ((MainActivity) getActivity()).displayAutoLogoutNotification();
            disableCountdown = true;
        }
    }




    /**
     * Hides the activation notification that onCreateView may have shown.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).hideAccountActivationNotification();

    }
}
