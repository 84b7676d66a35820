/*
 * Lets the merchant type an amount on a custom numeric keypad and start a payment transaction with
 * it. The keypad writes into purchaseAmountTextView. A TextWatcher added in onViewCreated parses
 * every change into the amount field, and the keypad's OK callback sends that value to
 * EventAppService as a start_payment_transaction call while a progress dialog shows. The result
 * comes back on the application event bus, which the fragment joins only between onStart and
 * onStop. Success swaps in the QR and second-right panes; error shows a dialog that finishes the
 * activity. The host has to be PaymentActivity.
 */
package com.soltevio.eventapp.fragment.payment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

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
import com.soltevio.eventapp.utils.widgets.CustomInputViewRegister;

/**
 * Screen for entering the payment amount and starting the payment transaction.
 */
public class PaymentAmountBasedFragment extends BaseFragment {

    public static final String TAB                              = "tab";

    private TextView            purchaseAmountTextView;
    private Button              okConfirmButton;
    private CustomInputViewRegister inputView;
    /**
     * The last parsed amount: 0 until the text changes, and 0 again whenever the text is empty or
     * only the "_" placeholder.
     */
    private double              amount = 0;

    public static PaymentAmountBasedFragment newInstance() {
        PaymentAmountBasedFragment fragment = new PaymentAmountBasedFragment();
        Bundle args = new Bundle();

        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the rootview
        View rootview = inflater.inflate(R.layout.fragment_payment_purchase_amount_based, container, false);

        assert rootview != null;

        //Views
        this.okConfirmButton                = (Button) rootview.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton);
        // This TextView is the keypad's display and the only source the amount is parsed from.
        this.purchaseAmountTextView         = (TextView) rootview.findViewById(R.id.fragment_stamp_loyalty_purchase_amount_based_purchase_amount);

        //Setup the custom input numerical keyboard
        this.inputView = new CustomInputViewRegister(
                EventAppApplication.getContext(),
                rootview,
                this.purchaseAmountTextView,
                7,
                true,
                new CustomInputViewRegister.CustomInputViewInteraction() {
                    @Override
                    public void onOKClicked() {

                        // The log shows the displayed text, but the intent carries the parsed
                        // amount field.
                        EventAppLog.i("onCLicked, amount = " + purchaseAmountTextView.getText());
                        Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                        intent.putExtra("call_type", CallType.start_payment_transaction.toString());
                        // Sent as a double extra.
                        intent.putExtra("amount", amount);

                        // The progress dialog stays up until one of the two bus handlers below
                        // hides it.
                        EventAppApplication.getContext().startService(intent);
                        ((PaymentActivity) getActivity()).showFullProgressDialog();
                    }
                }
        );

        return rootview;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


        //Set background color
        this.okConfirmButton.setBackground(getResources().getDrawable(R.drawable.lightblue_rounded_button));

        // Keeps amount in step with every change the keypad makes to the display.
        this.purchaseAmountTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                EventAppLog.d("***" + s.toString() + "***");
                double newAmount = 0;
                // "12,50" becomes "12.50" and parses to 12.5; "" or " _ " skips parsing and leaves
                // 0, because the check trims before comparing.
                if(s.length() > 0 && !s.toString().trim().equals("_")) {
                    // Double.valueOf takes only a dot as decimal separator, so any comma is
                    // converted first.
                    newAmount = Double.valueOf(s.toString().replace(",", "."));
                }
                amount = newAmount;
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        // Otto delivers to @Subscribe methods only while the object is registered, so results
        // reach this fragment only while it is started.
        EventAppApplication.getEventBus().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering on stop keeps the bus from calling handlers that use getActivity and
        // getFragmentManager after the fragment stops.
        EventAppApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onStartPaymentTransactionSuccess(final BusEvents.StartPaymentTransactionSuccess event) {
        EventAppLog.d("MainActivity onRedeemOffersSuccess");
        ((PaymentActivity)getActivity()).setCanResetTimer(false);
        // The right pane becomes the cancel pane, and the left pane shows the QR screen for the
        // amount reported in the event, not the local field.
        getFragmentManager().beginTransaction().replace(R.id.fragment_right_payment, SecondRightFragment.newInstance()).commit();
        getFragmentManager().beginTransaction().replace(R.id.fragment_left_payment, QRPaymentFragment.newInstance(event.amount)).commit();
        ((PaymentActivity)getActivity()).hideFullProgressDialog();
    }

    @Subscribe
    public void onStartPaymentTransactionError(final BusEvents.StartPaymentTransactionError event) {
        ((PaymentActivity)getActivity()).hideFullProgressDialog();
        // Confirming this dialog finishes the activity, so a failed start ends the payment flow
        // instead of returning to the keypad.
        final EventAppCustomDialog customDialog = new EventAppCustomDialog();
        customDialog.setText(event.message);
        customDialog.setOkText("OK");
        customDialog.setOkOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                customDialog.dismiss();

                getActivity().finish();
            }
        });
        customDialog.show(getFragmentManager(), "error");
    }


}
