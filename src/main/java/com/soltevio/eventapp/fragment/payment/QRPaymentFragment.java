package com.soltevio.eventapp.fragment.payment;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.journeyapps.barcodescanner.BarcodeEncoder;
import com.squareup.otto.Subscribe;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.activity.PaymentActivity;
import com.soltevio.eventapp.fragment.BaseFragment;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

/**
 * Left pane of the QR step: shows the amount and the point of sale's QR code, and brings the
 * success or failed screen once the polled transaction state is final.
 */
public class QRPaymentFragment extends BaseFragment {
    /**
     * Argument key for the amount, kept in the arguments so it survives recreation.
     */
    private static final String AMOUNT = "AMOUNT";

    /**
     * Width and height of the generated QR image in pixels; the image view scales it.
     */
    private static final int QR_SIZE = 512;

    private ImageView qrImageView;

    public static QRPaymentFragment newInstance(final double amount) {
        QRPaymentFragment fragment = new QRPaymentFragment();
        Bundle args = new Bundle();
        args.putDouble(AMOUNT, amount);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the rootview
        View rootview = inflater.inflate(R.layout.fragment_payment_qr, container, false);

        TextView amountTextView = (TextView) rootview.findViewById(R.id.fragment_payment_qr_amount);
        // payment_amount is formatted with the amount as a double.
        amountTextView.setText(String.format(getString(R.string.payment_amount), getArguments().getDouble(AMOUNT)));

        // Kept for onQRBitmapGenerated, which may arrive after onCreateView has returned.
        qrImageView = (ImageView) rootview.findViewById(R.id.fragment_payment_qr_imageview);

        return rootview;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The fragment registers before the thread starts, so the QRBitmapGenerated event finds
        // this subscriber.
        EventAppApplication.getEventBus().register(this);

        // The QR image is made off the main thread and comes back as a QRBitmapGenerated event.
        final String qrCode = EventAppMerchantSharedPreferences.getPointOfSaleQr();
        // A new thread runs on each onStart, so returning to the screen builds the image again.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // An encoding failure, such as empty content, is only logged, and the image
                    // view stays blank.
                    BitMatrix bitMatrix = new QRCodeWriter().encode(qrCode, BarcodeFormat.QR_CODE, QR_SIZE, QR_SIZE);
                    EventAppApplication.getEventBus().post(new BusEvents.QRBitmapGenerated(new BarcodeEncoder().createBitmap(bitMatrix)));
                } catch (Exception e) {
                    EventAppLog.wtf(e);
                }
            }
        }).start();
    }

    @Override
    public void onStop() {
        super.onStop();
        // After this, a bitmap that finishes late is not delivered here, though the thread still
        // runs to the end.
        EventAppApplication.getEventBus().unregister(this);
    }

    @Subscribe
    public void onQRBitmapGenerated(BusEvents.QRBitmapGenerated event) {
        qrImageView.setImageBitmap(event.bitmap);
    }

    /**
     * Also called on register with the stored state, produced by PaymentActivity; NEW and PENDING
     * keep this screen.
     */
    @Subscribe
    public void onPaymentStateHasChanged(BusEvents.PaymentStateHasChanged event) {
        EventAppLog.d("QRPaymentFragment onPaymentStateHasChanged : " + event.state);
        Fragment resultFragment;
        if (Constants.transaction_completed.equals(event.state)) {
            // The result screen takes stamps, citycoins and amount from the same event.
            resultFragment = SuccessFragment.newInstance(event.stamps, event.citycoins, event.amount);
        } else if (Constants.transaction_failed.equals(event.state) || Constants.transaction_cancelled.equals(event.state)) {
            resultFragment = FailedFragment.newInstance();
        } else {
            // Any other state, including null, keeps the QR screen and waits for the next change.
            return;
        }

        // The payment is over, so user interaction restarts the auto logout timer again.
        ((PaymentActivity) getActivity()).setCanResetTimer(true);
        // The result goes into a container of the activity's layout, which is made visible only
        // now.
        getFragmentManager().beginTransaction().replace(R.id.fragment_full_payment, resultFragment).commit();
        getActivity().findViewById(R.id.fragment_full_payment).setVisibility(View.VISIBLE);
    }
}
