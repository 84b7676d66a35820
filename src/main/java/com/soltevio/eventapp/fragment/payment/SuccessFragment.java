package com.soltevio.eventapp.fragment.payment;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.PaymentActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppSpannableString;

/**
 * Confirmation screen after a payment, showing the amount paid and, for some users, the stamps
 * earned.
 */
public class SuccessFragment extends BaseFragment{
    private static final String AMOUNT = "AMOUNT";
    private static final String STAMPS = "STAMPS";
    private static final String CITYCOINS = "CITYCOINS";

    /**
     * Use this factory method to create a new instance of the Success Fragment using the provided
     * parameters.
     *
     * @param stamps The amount of stamps the user has
     * @param coins The amount of citycoins the user has
     * @param amount The amount of money previously paid by the user
     * @return A new instance of fragment SuccessFragment.
     */
    public static SuccessFragment newInstance(final double stamps, final double coins, final double amount) {
        SuccessFragment fragment = new SuccessFragment();
        Bundle args = new Bundle();
        args.putDouble(AMOUNT, amount);
        args.putDouble(STAMPS, stamps);
        args.putDouble(CITYCOINS, coins);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_payment_success, container, false);

        Button okButton = (Button) rootview.findViewById(R.id.fragment_payment_success_cancel_button);
        okButton.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                // Result code 234 is what the calling activity receives; the returned intent
                // carries no extras.
                getActivity().setResult(PaymentActivity.RESULT_PAYMENT_ACTIVITY, returnIntent);
                getActivity().finish();
            }
        });

        //SpannableString with different color
        TextView textView = (TextView) rootview.findViewById(R.id.fragment_payment_success_first);

        // The amount comes from the arguments and is formatted with the payment_amount pattern;
        // the same string is reused below for the bold span.
        String payment = String.format( getString(R.string.payment_amount), getArguments().getDouble(AMOUNT));

        EventAppSpannableString spannableString = new EventAppSpannableString( getString(R.string.payment_of,payment));
        // Bold the formatted amount inside the sentence; the search text must match exactly what
        // was formatted on the line above, or nothing turns bold.
        spannableString.addReplaceString(payment, Typeface.BOLD);
        textView.setText(spannableString);

        TextView secondTextView = ( TextView ) rootview.findViewById(R.id.fragment_payment_success_second);

        // The stamps line is shown only to non-community users who earned more than zero stamps;
        // otherwise the second text view keeps its layout text.
        if(!EventAppCustomerSharedPreferences.isCommunityUser() && getArguments().getDouble(STAMPS) > 0){
            String detailPayment = String.format( getString(R.string.payment_of_stamps), getArguments().getDouble(STAMPS));
            secondTextView.setText(detailPayment);
        }

        return rootview;
    }
}
