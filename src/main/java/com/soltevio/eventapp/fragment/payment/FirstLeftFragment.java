/*
 * Shows the first left-hand pane of the payment screen, whose only behavior is a cancel button
 * that finishes the hosting activity. FailedFragment puts it back into the left container when it
 * resets the flow.
 */
package com.soltevio.eventapp.fragment.payment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.fragment.BaseFragment;

public class FirstLeftFragment extends BaseFragment {


    public static FirstLeftFragment newInstance() {
        FirstLeftFragment result = new FirstLeftFragment();
        Bundle args = new Bundle();

        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the rootview
        View rootview = inflater.inflate(R.layout.fragment_payment_first_left, container, false);

        Button cancelButton = (Button) rootview.findViewById(R.id.activity_payment_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing the activity also closes every fragment it hosts, which ends the whole
                // payment flow.
                getActivity().finish();
            }
        });

        return rootview;
    }
}
