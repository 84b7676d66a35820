/*
 * Drives the scanner that MainActivity owns to read a card, sends what it reads for verification
 * and, on success, starts redeeming the offer chosen earlier. onResume registers for bus events,
 * stops the auto-logout timer and, when the fragment is visible, starts continuous decoding with
 * this fragment as callback. Each scan pauses the scanner and starts a verify_merchant_card call.
 * A success event restarts the auto-logout timer and starts redeem_offers; an error event shows
 * the message in a dialog.
 */
package com.soltevio.eventapp.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.ResultPoint;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.CallType;
import com.soltevio.eventapp.service.EventAppService;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.timers.AutoLogoutTimer;

import java.util.List;

/**
 * Fragment that scans the merchant card before redeeming the selected offer.
 *
 */

public class OffersVerifyMerchantFragment extends BaseFragment implements BarcodeCallback {

	private TextView textViewPrimary, textViewSecondary;

    public static OffersVerifyMerchantFragment newInstance() {
        OffersVerifyMerchantFragment fragment = new OffersVerifyMerchantFragment();

        Bundle args = new Bundle();
        fragment.setArguments(args);

        return fragment;
    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflate the layout for this fragment
		View rootview = inflater.inflate(R.layout.fragment_scan_offers_verify_merchant, container, false);
		assert rootview != null;

        textViewPrimary = (TextView) rootview.findViewById(R.id.fragment_scan_offers_verify_primary_text);
        textViewSecondary = (TextView) rootview.findViewById(R.id.fragment_scan_offers_verify_secondary_text);
        // Shows the offer name that OffersListFragment stored in customer preferences when the
        // offer was clicked.
        textViewPrimary.setText(EventAppCustomerSharedPreferences.getOfferSelectedName());

        final View cancelButton = rootview.findViewById(R.id.fragment_scan_offers_verify_cancel_button);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).logout();
            }
        });

        return rootview;
	}

	@Override
	public void onResume() {
		super.onResume();
    	EventAppApplication.getEventBus().register(this);

    	// The shared scanner is started only while this fragment is visible, with camera id 1
    	// requested before decoding begins.
    	if (isVisible()) {
    		((MainActivity)getActivity()).getSimpleScannerFragment().getBarcodeView().getCameraSettings().setRequestedCameraId(1);
			((MainActivity)getActivity()).getSimpleScannerFragment().decodeContinuous(this);
			((MainActivity)getActivity()).getSimpleScannerFragment().resume();
    	}

        // The timer stays stopped while waiting for a scan and is restarted only once a card
        // verifies.
        AutoLogoutTimer.stop();
	}

	@Subscribe
	public void onVerifyMerchantCardSuccess(BusEvents.VerifyMerchantCardSuccessEvent event) {

        ((MainActivity)getActivity()).hideFullProgressDialog();
        ((MainActivity)getActivity()).showFullProgressDialog();

        AutoLogoutTimer.restart(getActivity());

        Intent i = new Intent(EventAppApplication.getContext(), EventAppService.class);
        i.putExtra("call_type", CallType.redeem_offers.toString());
        EventAppApplication.getContext().startService(i);
	}

	@Subscribe
	public void onVerifyMerchantCardError(BusEvents.VerifyMerchantCardErrorEvent event) {

		((MainActivity)getActivity()).hideFullProgressDialog();

        ErrorDialogFragment errorDialogFragment = ErrorDialogFragment.newInstance(event.getMessage());
        errorDialogFragment.show(getFragmentManager(), "error");
	}

    public void onDataReceive(String data, int type){
        ((MainActivity)getActivity()).getSimpleScannerFragment().pause();

        getActivity().onUserInteraction();
        
        Intent i = new Intent(EventAppApplication.getContext(), EventAppService.class);
        i.putExtra("call_type", CallType.verify_merchant_card.toString());
        // The scanned text is sent unchanged under the city_id extra.
        i.putExtra("city_id", data);
        EventAppApplication.getContext().startService(i);
    }

	@Override
	public void onPause() {
		super.onPause();

        EventAppApplication.getEventBus().unregister(this);
		((MainActivity)getActivity()).getSimpleScannerFragment().pause();
	}

	@Override
	public void barcodeResult(BarcodeResult result) {
		onDataReceive(result.getText(), 0);
	}

	@Override
	public void possibleResultPoints(List<ResultPoint> resultPoints) {

	}
}
