/*
 * Lets a merchant enter a purchase amount, shows a preview of the stamps it earns, and on
 * confirmation either adds points directly or sends the amount on to merchant verification. A text
 * watcher on the amount field parses each change into the amount and loyalty_points fields. The OK
 * callback given to the input view reads amount only when clicked, so it acts on the last value
 * the watcher parsed. The tab argument is read in onViewCreated and passed along to the
 * verification step.
 */
package com.soltevio.eventapp.fragment.stamp;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.BlockUserUtils;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.widgets.CustomInputViewRegister;

public class StampLoyaltyPurchaseAmountBasedFragment extends BaseFragment {
    public static final String TAB = "tab";
    private Button okConfirmButton;

    private TextView purchaseAmountTextView;
    private TextView discountAmountTextView;
    private TextView stampTextView;
    private CustomInputViewRegister inputView;

    /**
     * Last parsed purchase amount; it stays 0.0 until the watcher first fires, so pressing OK
     * before typing shows the below-1 error.
     */
    private double amount = 0.0;
    /**
     * Stamps computed from the amount using the merchant's percentage and flat fee; this drives
     * both the preview number and the plural form of the stamp label.
     */
    private int loyalty_points = 0;
    private String tab;

    public static StampLoyaltyPurchaseAmountBasedFragment newInstance(String tab) {
        StampLoyaltyPurchaseAmountBasedFragment fragment = new StampLoyaltyPurchaseAmountBasedFragment();
        Bundle args = new Bundle();
        args.putString(TAB, tab);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootview = inflater.inflate(R.layout.fragment_stamp_loyalty_purchase_amount_based, container, false);
        assert rootview != null;

        okConfirmButton = (Button) rootview.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton);
        purchaseAmountTextView = ( TextView ) rootview.findViewById( R.id.fragment_stamp_loyalty_purchase_amount_based_purchase_amount );
        discountAmountTextView = ( TextView ) rootview.findViewById( R.id.fragment_stamp_loyalty_purchase_amount_based_discount_amount );
        stampTextView = ( TextView ) rootview.findViewById( R.id.fragment_stamp_loyalty_purchase_amount_based_stamp_text );
        inputView= new CustomInputViewRegister(EventAppApplication.getContext(), rootview , purchaseAmountTextView, 7, true, new CustomInputViewRegister.CustomInputViewInteraction() {
            @Override
            public void onOKClicked() {
                Log.i( "TAG","onCLicked, amount = " + purchaseAmountTextView.getText() );

                // Amounts under 1 are rejected with an error dialog and nothing is sent. This
                // includes an empty field, which the watcher parses as 0.0.
                if(amount < 1){
                    ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(getString(R.string.amount_below_1));
                    errorDialogFragment.show(getFragmentManager(), "error");
                } else {

                    // Points are added straight away through the service with the add_points call
                    // type only when the merchant setting for scanning to add is disabled and no
                    // coins were added recently for this customer. In every other case the amount
                    // and tab go to the activity's merchant verification screen.
                    if(EventAppMerchantSharedPreferences.isUserScanningToAddCCDisabled() && !BlockUserUtils.isCoinsAddedRecentlyForCurrentCustomer(EventAppApplication.getContext())){
                        ((MainActivity) getActivity()).showFullProgressDialog();
                        final Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
                        intent.putExtra("call_type", CallType.add_points.toString() );
                        intent.putExtra("amount", amount);
                        EventAppApplication.getContext().startService(intent);

                    } else {
                        ((MainActivity) getActivity()).showVerifyMerchant(amount, tab);
                    }

                }

            }
        });
        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Falls back to an empty tab when no arguments were set. It is read here, after
        // onCreateView, but before any OK click can use it.
        tab = getArguments() != null? getArguments().getString(TAB , ""): "";

        okConfirmButton.setBackground(getResources().getDrawable(R.drawable.lightblue_button));

        purchaseAmountTextView.addTextChangedListener(new TextWatcher(){

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){}

            @Override
            public void afterTextChanged(Editable s) {
                EventAppLog.d("***" + s.toString() + "***");
                double value;
                // An empty field, or one holding only an underscore, counts as zero. A comma
                // decimal separator is turned into a dot so Double.valueOf accepts it, so "12,5"
                // parses as 12.5.
                if(s.length() > 0 && !(s.toString().trim()).equals("_")){
                    value = Double.valueOf(s.toString().replace(",","."));
                } else {
                    value = 0.0;
                }

                EventAppLog.d("Value : " + value + " -- Percentage Fee : " + EventAppMerchantSharedPreferences.getLoyaltyPointsPercentageFee() + " -- Flat Fee : " + EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee());


                // The cast truncates the percentage part before the flat fee is added. With value
                // 12.5, percentage fee 2.0 and flat fee 1.0, this gives (int) 25.0 + 1 = 26.
                loyalty_points = (int) (value * EventAppMerchantSharedPreferences.getLoyaltyPointsPercentageFee()) + EventAppMerchantSharedPreferences.getLoyaltyPointsFlatFee().intValue();

                amount = value;
                // Below 1 the preview shows 0, in line with the OK check, but the stamp plural
                // below still uses the computed loyalty_points.
                if(value >= 1){
                    discountAmountTextView.setText("" + loyalty_points);
                } else {
                    discountAmountTextView.setText("0");
                }

                stampTextView.setText(getResources().getQuantityString(R.plurals.stamps, loyalty_points));
            }

        });
    }

    @Override
    public void onPause(){
        super.onPause();
        ((MainActivity) getActivity()).hideAccountActivationNotification();
    }

}
