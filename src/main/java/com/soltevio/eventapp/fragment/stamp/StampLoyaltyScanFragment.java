/*
 * Scans a merchant card with the activity's shared scanner, verifies the card through the
 * background service, and on success adds points for the transaction amount. The flow is
 * asynchronous. barcodeResult hands the decoded text to onDataReceive, which pauses scanning and
 * starts a verify_merchant_card request. The service's answer comes back as an event-bus event,
 * handled by the two subscribe methods. Because the fragment registers on the bus in onResume and
 * unregisters in onPause, it only handles results while resumed. A global layout listener keeps
 * the content's bottom margin in step with the account activation notification.
 */
package com.soltevio.eventapp.fragment.stamp;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.fragment.ErrorDialogFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;

import java.util.List;

public class StampLoyaltyScanFragment extends BaseFragment implements BarcodeCallback {

    /**
     * Argument key for the amount that is sent with add_points once the card is verified.
     */
    public static final String TRANSACTION_AMOUNT = "TRANSACTION_AMOUNT";

    private TextView textViewPrimary;
    private TextView textViewSecondary;
    /**
     * Transaction amount taken from the arguments in onViewCreated; only the verification success
     * handler uses it.
     */
    private double amount;
    private LinearLayout linearLayout;

    public static StampLoyaltyScanFragment newInstance(double amount) {
        StampLoyaltyScanFragment fragment = new StampLoyaltyScanFragment();
        Bundle args = new Bundle();
        args.putDouble(TRANSACTION_AMOUNT, amount);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Kept in a field so onDestroyView can remove the same listener instance that onViewCreated
     * added.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {

        View rootview = inflater.inflate(R.layout.fragment_scan_stamp_loyalty, container, false);
        assert rootview != null;

        textViewPrimary = (TextView) rootview.findViewById(R.id.fragment_scan_stamp_loyalty_primary_text);
        textViewSecondary = (TextView) rootview.findViewById(R.id.fragment_scan_stamp_loyalty_secondary_text);
        linearLayout = (LinearLayout) rootview.findViewById(R.id.fragment_scan_stamp_loyalty_linear_layout);
        rootview.findViewById(R.id.fragment_scan_stamp_cancel_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity) getActivity()).logout();
            }
        });


        return rootview;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {

        // When the arguments or the key are missing, the amount stays at 0.0.
        amount = getArguments() != null ? getArguments().getDouble(TRANSACTION_AMOUNT,0.0) : 0.0;

        super.onViewCreated(view, savedInstanceState);
        final int layoutBottomMarginPx = (int) getResources().getDimension( R.dimen.item_margin_extra_large);
        layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

                // The bottom margin is dropped while the account activation notification is shown
                // and restored otherwise; it is only set when it changes, as setting it asks for
                // another layout pass.
                int bottomMargin = ((MainActivity)getActivity()).isAccountActivationIsShow() ? 0 : layoutBottomMarginPx;
                if (((RelativeLayout.LayoutParams) linearLayout.getLayoutParams()).bottomMargin == bottomMargin) {
                    return;
                }
                if(((MainActivity)getActivity()).isAccountActivationIsShow()){
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.bottomMargin = 0;
                    linearLayout.setLayoutParams(layoutParams);
                } else {
                    final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) linearLayout.getLayoutParams();
                    layoutParams.bottomMargin = layoutBottomMarginPx;
                    linearLayout.setLayoutParams(layoutParams);
                }
            }
        };
        // Registered on the fragment's root view, so it runs on every layout pass while that view
        // exists.
        view.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The listener is removed from the view's tree observer only when a view is still
        // available.
        if(getView() != null){
            getView().getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // This registration pairs with the unregister in onPause. A success or error event that
        // arrives while the fragment is paused is not delivered to it.
        EventAppApplication.getEventBus().register(this);
        // The scanner is configured and resumed only when the fragment is visible. It is set to
        // camera id 1 and told to report every decode to this fragment's barcodeResult.
        if(isVisible()){
            ((MainActivity) getActivity()).getSimpleScannerFragment().getBarcodeView().getCameraSettings().setRequestedCameraId(1);
            ((MainActivity) getActivity()).getSimpleScannerFragment().decodeContinuous(this);
            ((MainActivity) getActivity()).getSimpleScannerFragment().resume();
        }

        // The auto-logout timer is stopped while the fragment waits for a scan; the success
        // handler restarts it.
        AutoLogoutTimer.stop();
    }

    /**
     * Runs once a merchant card is verified. It swaps the verification progress dialog for a fresh
     * one covering the add_points request, restarts the auto-logout countdown, and sends the
     * stored amount to the service.
     */
    @Subscribe
    public void onVerifyMerchantCardSuccess(BusEvents.VerifyMerchantCardSuccessEvent event) {
        ((MainActivity) getActivity()).hideFullProgressDialog();
        ((MainActivity) getActivity()).showFullProgressDialog();
        AutoLogoutTimer.restart(getActivity());

        final Intent intent = new Intent(EventAppApplication.getContext(), EventAppService.class);
        intent.putExtra("call_type", CallType.add_points.toString() );
        intent.putExtra("amount", amount);
        EventAppApplication.getContext().startService(intent);
    }

    /**
     * On verification failure the progress dialog is hidden and the message carried by the event
     * is shown in an error dialog.
     */
    @Subscribe
    public void onVerifyMerchantCardError(BusEvents.VerifyMerchantCardErrorEvent event) {
        ((MainActivity) getActivity()).hideFullProgressDialog();
        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.getMessage());
        errorDialogFragment.show(getFragmentManager(), "error");

    }
    /**
     * The scanner is paused first, so continuous decoding does not report the same card again
     * while the request runs. The scan then counts as user interaction, and the scanned text is
     * sent as city_id with the verify_merchant_card call type.
     */
    public void onDataReceive(String data, int barcodeType) {
        ((MainActivity) getActivity()).getSimpleScannerFragment().pause();
        getActivity().onUserInteraction();
        final Intent intent = new Intent(EventAppApplication.getContext(),EventAppService.class);
        intent.putExtra("call_type", CallType.verify_merchant_card.toString());
        intent.putExtra("city_id", data);
        EventAppApplication.getContext().startService(intent);
    }

    /**
     * Pauses the scanner and hides the activation notification before leaving the bus, undoing
     * what onResume set up.
     */
    @Override
    public void onPause() {
        super.onPause();

        ((MainActivity) getActivity()).getSimpleScannerFragment().pause();
        ((MainActivity)getActivity()).hideAccountActivationNotification();
        EventAppApplication.getEventBus().unregister(this);
    }
    @Override
    public void barcodeResult(BarcodeResult result) {
        // Only the decoded text is forwarded; the barcode type is passed as 0.
        onDataReceive(result.getText(), 0 /*barcodeType*/);
    }

    /**
     * Intermediate result points are ignored.
     */
    @Override
    public void possibleResultPoints(List<ResultPoint> resultPoints) {

    }
}
