/*
 * Shows a stamp-entry screen where a numeric pad writes an amount into a text view. Each change to
 * that text recomputes the stamps from the merchant's flat loyalty fee and stores the result in
 * customer preferences. onCreateView builds the views and the input pad. onViewCreated then shows
 * the fee and wires the cancel button and the text watcher; that wiring reads getView(), so it
 * cannot run until onCreateView has returned. Cancelling switches the host activity from its pad
 * layout back to its card layout and stores -1.0 as the extra stamps.
 */
package com.soltevio.eventapp.fragment.stamp;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.widgets.CustomInputViewRegister;

public class StampsWelcomeFragment extends BaseFragment {

    private CustomInputViewRegister inputView;
	private Button okConfirmButton;
    private TextView amountTextView;
    private TextView amountDetailTextView;

    public static StampsWelcomeFragment newInstance() {
        StampsWelcomeFragment fragment = new StampsWelcomeFragment();
        // Supply params input as an argument
        Bundle args = new Bundle();
        // The arguments bundle is left empty; every value the screen uses comes from shared
        // preferences.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return this.prepareUI(inflater, container);
    }

    private View prepareUI(LayoutInflater inflater, ViewGroup container) {
        View rootview = inflater.inflate(R.layout.fragment_stamp_welcome, container, false);
        assert rootview != null;
        okConfirmButton = (Button) rootview.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton);
        amountTextView = (TextView) rootview.findViewById(R.id.fragment_stamp_welcome_amount);
        amountDetailTextView = (TextView) rootview.findViewById(R.id.fragment_stamp_welcome_amount_detail);
        // The pad writes its keys into amountTextView, which the watcher set up in handleAddStamps
        // listens to. Its OK callback only logs the current amount.
        inputView = new CustomInputViewRegister(EventAppApplication.getContext(), rootview, amountTextView, 2, false, new CustomInputViewRegister.CustomInputViewInteraction() {
            @Override
            public void onOKClicked() {
                EventAppLog.i("onCLicked, amount = " + amountTextView.getText());
            }
        });
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        TextView displayMultiplier = (TextView) view.findViewById(R.id.fragment_stamp_welcome_multiplier);
        // Appending "" turns the fee into a String before it goes to setText.
        String text = EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee() + "";
        displayMultiplier.setText(text);
        // Runs after super.onViewCreated, once the fields set in prepareUI exist and getView()
        // returns the inflated root that handleAddStamps searches.
        handleAddStamps();
    }

	private void handleAddStamps() {

        okConfirmButton.setBackground(getResources().getDrawable(R.drawable.black_button));

        View cancelButton = getView().findViewById(R.id.fragment_dialog_input_custom_amount_cancelButton);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These layouts belong to the host activity, not to this fragment's view. The -1.0
                // written next replaces any stamps computed from typed input.
                getActivity().findViewById(R.id.fragment_welcome_card_layout).setVisibility(View.VISIBLE);
                getActivity().findViewById(R.id.fragment_welcome_pad_layout).setVisibility(View.GONE);
                EventAppCustomerSharedPreferences.setExtraStamps(-1.0);
            }
        });

        amountTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                EventAppLog.d("***" + s.toString() + "***");
                double value = 0;
                // "_" is the empty placeholder of the input pad
                if (s.length() > 0 && !s.toString().trim().equals("_")) {
                    // Commas become dots so a decimal comma parses, e.g. "2,5" gives 2.5. The
                    // placeholder check above keeps "_" from reaching Double.valueOf.
                    value = Double.valueOf(s.toString().replace(",", "."));
                }

                EventAppLog.d("Value : " + value +
                        " -- Percentage Fee : " + EventAppMerchantSharedPreferences.getLoyaltyPointsPercentageFee() +
                        " -- Flat Fee : " + EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee());
                // Example with a flat fee of 3: input "2,5" displays 3 × 2 = 6, because the cast
                // drops the fraction, and the line below stores 3 × 2.5 = 7.5. Input "0,5"
                // displays "0" and stores 1.5. Empty or "_" text displays "0" and stores 0.
                if (value >= 1) {
                    long stampsToReach = EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee() * (long) value;
                    amountDetailTextView.setText(stampsToReach + "");
                } else {
                    amountDetailTextView.setText("0");
                }
                EventAppCustomerSharedPreferences.setExtraStamps(EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee().intValue() * value);
            }
        });

    }
    /**
     * The cast requires the host to be a MainActivity. Each time this screen pauses, the
     * activity's account activation notification is hidden.
     */
    @Override
    public void onPause() {
        super.onPause();
        ((MainActivity) getActivity()).hideAccountActivationNotification();
    }

}
