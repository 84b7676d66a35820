/*
 * Right-hand pane shown while a payment is pending, offering to cancel it. The cancel button opens
 * a confirmation dialog. Confirming shows the progress dialog and asks EventAppService for a
 * cancel_payment_transaction call. The outcome comes back on the event bus, which the fragment
 * joins only between onStart and onStop. Success finishes the activity; error hides the progress
 * dialog, shows the message and leaves the payment screen open.
 */
package com.soltevio.eventapp.fragment.payment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.PaymentActivity;
import com.soltevio.eventapp.dialog.EventAppCustomDialog;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppLog;

public class SecondRightFragment extends BaseFragment {


    public static SecondRightFragment newInstance() {
        SecondRightFragment result = new SecondRightFragment();
        Bundle args = new Bundle();

        result.setArguments(args);
        return result;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the rootview
        View rootview = inflater.inflate(R.layout.fragment_payment_second_right, container, false);

        // Same id as in FirstLeftFragment, but it is resolved inside this fragment's own layout.
        Button cancelButton = (Button) rootview.findViewById(R.id.activity_payment_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each click builds a new dialog; the listeners capture this instance so they can
                // dismiss it.
                final EventAppCustomDialog customDialog = new EventAppCustomDialog();
                customDialog.setText(getString(R.string.cancel_payment_popup));
                customDialog.setOkText("OK");
                customDialog.setOkOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The dialog is dismissed before the progress dialog appears, so the two
                        // are never shown together.
                        customDialog.dismiss();

                        ((PaymentActivity) getActivity()).showFullProgressDialog();

                        Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                        intent.putExtra("call_type", CallType.cancel_payment_transaction.toString());
                        EventAppApplication.getContext().startService(intent);
                    }
                });
                // The cancel choice only closes the dialog; no request is sent and the payment
                // stays pending.
                customDialog.setCancelText(getString(R.string.cancel));
                customDialog.setCancelOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        customDialog.dismiss();
                    }
                });
                // Tagged "quit" in the fragment manager.
                customDialog.show(getFragmentManager(), "quit");
            }
        });

        return rootview;
    }


    @Override
    public void onStart() {
        super.onStart();
        // While registered, the two @Subscribe handlers below receive the service's cancel
        // results.
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventAppApplication.getEventBus().unregister(this);
    }


    /**
     * Handles the cancel success event and closes the payment activity.
     */
    @Subscribe
    public void onCancelPaymentTransactionSuccess(final BusEvents.CancelPaymentTransactionSuccess event) {
        EventAppLog.d("MainActivity onStartPaymentTransactionSuccess");
        // A confirmed cancellation closes the payment activity together with its panes.
        getActivity().finish();
    }

    @Subscribe
    public void onCancelPaymentTransactionError(final BusEvents.CancelPaymentTransactionError event) {
        ((PaymentActivity)getActivity()).hideFullProgressDialog();
        // OK only dismisses this dialog, so the pending payment screen stays and cancellation can
        // be tried again.
        final EventAppCustomDialog customDialog = new EventAppCustomDialog();
        customDialog.setText(event.message);
        customDialog.setOkText("OK");
        customDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();
            }
        });
        customDialog.show(getFragmentManager(), "error");
    }
}
