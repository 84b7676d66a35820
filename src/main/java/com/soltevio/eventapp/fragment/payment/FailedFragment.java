/*
 * Shows the payment-failed screen, whose one button brings the payment flow back to its start.
 * Clicking it clears the stored payment transaction and puts a fresh amount-entry fragment on the
 * right and the first left fragment on the left. It then hides the activity's full-screen payment
 * container.
 */
package com.soltevio.eventapp.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class FailedFragment extends BaseFragment {


    public static FailedFragment newInstance() {
        FailedFragment result = new FailedFragment();

        Bundle args = new Bundle();

        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the rootview
        View rootview = inflater.inflate(R.layout.fragment_payment_failed, container, false);

        Button failedButton = (Button) rootview.findViewById(R.id.fragment_payment_failed_cancel_button);

        failedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //Reset the shared preferences for payment
                EventAppMerchantSharedPreferences.resetPaymentTransaction();


                // Each pane gets its own transaction; commit schedules the replacement, so it
                // takes effect after this click handler returns.
                getFragmentManager().beginTransaction().replace(R.id.fragment_right_payment, PaymentAmountBasedFragment.newInstance()).commit();
                getFragmentManager().beginTransaction().replace(R.id.fragment_left_payment, FirstLeftFragment.newInstance()).commit();

                //Go back to first screen
                getActivity().findViewById(R.id.fragment_full_payment).setVisibility(View.INVISIBLE);
            }
        });

        return rootview;
    }
}
