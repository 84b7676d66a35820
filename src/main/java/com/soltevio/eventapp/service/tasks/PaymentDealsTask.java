/*
 * Handles the payment side of the merchant app: creating, polling and cancelling a payment
 * transaction on the payment server, and resolving which point of sale this device uses.
 * getPaymentParameters stores the point-of-sale external id that startPaymentTransaction and
 * cancelPaymentTransaction send. startPaymentTransaction stores the transaction id and state, and
 * retrievePaymentTransactionState reads that id. Results and the flag for disabled server payment
 * are shared only through EventAppMerchantSharedPreferences.
 */
package com.soltevio.eventapp.service.tasks;

import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.ServiceUtils;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.entity.Link;
import com.soltevio.eventapp.service.entity.PointsOfSaleActivations;
import com.soltevio.eventapp.service.exception.EventAppRestClientConflictException;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.request.PatchPaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PaymentTransaction;
import com.soltevio.eventapp.service.fourgsdto.request.PointOfSaleActivationsRequest;
import com.soltevio.eventapp.service.fourgsdto.response.PaymentResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSaleActivationsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSalesResponse;
import com.soltevio.eventapp.service.fourgsdto.response.SaleResponse;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.LinkUtils;

import java.util.ArrayList;

public class PaymentDealsTask {

    /**
     * createPaymentTransaction on payment server
     *
     * @throws EventAppRestClientException
     */
    public static void startPaymentTransaction(double price) throws EventAppRestClientException {
        PaymentResponse paymentResponse;
        // On a conflict response, the current transaction is cancelled and creation is retried
        // once with the same point of sale and price. A second conflict, or any other rest error,
        // propagates.
        try {
            paymentResponse = EventAppMerchantClientStrategy.getInstance().createPaymentTransaction(new PaymentRequest(
                    EventAppMerchantSharedPreferences.getPointOfSaleExternalId(), price));
        } catch (EventAppRestClientConflictException e) {
            cancelPaymentTransaction();
            paymentResponse = EventAppMerchantClientStrategy.getInstance().createPaymentTransaction(new PaymentRequest(
                    EventAppMerchantSharedPreferences.getPointOfSaleExternalId(), price));
        }
        // Save paymentTransactionId to SharedPreferences
        EventAppMerchantSharedPreferences.setPaymentTransactionID(paymentResponse.getPaymentId());
        // Id and state come from whichever create call succeeded, so after a retry they replace
        // the values of the cancelled transaction.
        EventAppMerchantSharedPreferences.setPaymentTransactionState(paymentResponse.getState());
    }

    /**
     * Reading the payment transactin state on payment server
     *
     * @throws EventAppRestClientException
     */
    public static String retrievePaymentTransactionState() throws EventAppRestClientException {
        // Fetches the transaction by the stored id and returns its state string. Amounts are
        // stored only when that state equals COMPLETED, ignoring case; otherwise the amounts
        // stored earlier are left as they are.
        PaymentResponse paymentResponse = EventAppMerchantClientStrategy.getInstance()
                .getPaymentTransaction(EventAppMerchantSharedPreferences.getPaymentTransactionID());

        // From a completed transaction, the first matching entry of each kind is stored: the
        // CRONOS amount, the LOYALTY amount with no unit as stamps, and the LOYALTY amount with a
        // unit as city coins. A kind with no matching entry leaves its stored value untouched.
        if (paymentResponse.getState().equalsIgnoreCase("COMPLETED")) {
            // retrieve the Cronos transaction
            ArrayList<PaymentTransaction> paymentTransactionList = Lists.newArrayList(Collections2.filter(paymentResponse.getTransactions(),
                    new Predicate<PaymentTransaction>() {
                        @Override
                        public boolean apply(PaymentTransaction input) {
                            return input != null
                                    && input.getTransactionType() != null
                                    && input.getTransactionType().equalsIgnoreCase("CRONOS");
                        }
                    }));
            if (paymentTransactionList.size() > 0) {
                EventAppMerchantSharedPreferences.setPaymentTransactionAmount(paymentTransactionList.get(0).getAmount());
            }

            // retrieve the number of stamps
            paymentTransactionList = Lists.newArrayList(Collections2.filter(paymentResponse.getTransactions(),
                    new Predicate<PaymentTransaction>() {
                        @Override
                        public boolean apply(PaymentTransaction input) {
                            return input != null
                                    && input.getTransactionType() != null
                                    && input.getTransactionType().equalsIgnoreCase("LOYALTY")
                                    && input.getUnit() == null;
                        }
                    }));
            if (paymentTransactionList.size() > 0) {
                EventAppMerchantSharedPreferences.setPaymentTransactionStamps(paymentTransactionList.get(0).getAmount());
            }

            // retrieve the loyalty points
            paymentTransactionList = Lists.newArrayList(Collections2.filter(paymentResponse.getTransactions(),
                    new Predicate<PaymentTransaction>() {
                        @Override
                        public boolean apply(PaymentTransaction input) {
                            return input != null
                                    && input.getTransactionType() != null
                                    && input.getTransactionType().equalsIgnoreCase("LOYALTY")
                                    && input.getUnit() != null;
                        }
                    }));
            if (paymentTransactionList.size() > 0) {
                EventAppMerchantSharedPreferences.setPaymentTransactionCityCoins(paymentTransactionList.get(0).getAmount());
            }
        }

        return paymentResponse.getState();
    }

    /**
     * Cancelling the payment transactin on payment server
     *
     * @throws EventAppRestClientException
     */
    public static void cancelPaymentTransaction() throws EventAppRestClientException {

        // The PATCH is sent with the stored point-of-sale external id. The stored payment values
        // are cleared only after that call returns, so a rest failure throws first and leaves them
        // in place.
        EventAppMerchantClientStrategy.getInstance().patchPaymentTransaction(EventAppMerchantSharedPreferences.getPointOfSaleExternalId(),
                new PatchPaymentRequest("CANCELLED"));

        // remove all payment related values from SharedPreferences
        EventAppMerchantSharedPreferences.resetPaymentTransaction();
    }

    /**
     * Retrieve the payment parameters of this mobile device
     *
     * @throws EventAppRestClientException
     */
    public static void getPaymentParameters() throws EventAppRestClientException {

        // Obtain the heartbeat device settings of this device
        HeartbeatDeviceResponse settings = ServiceUtils.heartbeatDeviceRegistration(EventAppApplication.getContext(), true);

        // Server payment is marked disabled before the throw. IllegalStateException is unchecked,
        // so it is not in the declared throws and reaches callers as a runtime exception.
        if (settings == null) {
            EventAppMerchantSharedPreferences.setMerchantServerPaymentDisabled(true);
            throw new IllegalStateException("cannot retrieve the heartbeatSettings");
        }

        // Check if there is a pointOfSaleActivation for these device settings
        PointOfSaleActivationsResponse pointOfSaleActivationsResponse = EventAppMerchantClientStrategy.getInstance().getPointOfSaleActivations(settings.pk);
        // With no activation for this device, the first point of sale of the selected spot is
        // fetched and activated for the device, and its external id and QR code are stored. A spot
        // without points of sale disables server payment.
        if (pointOfSaleActivationsResponse.getContent().size() == 0) {
            // Selecting the first available pos and make activation
            PointOfSalesResponse pointOfSalesResponse = EventAppMerchantClientStrategy.getInstance().getPointOfSales(
                    false, EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());
            if (pointOfSalesResponse.getContent().size() > 0) {
                SaleResponse saleResponse = EventAppMerchantClientStrategy.getInstance().getPointOfSale(pointOfSalesResponse.getContent().get(0).getPk());
                // The activation pairs the device registration pk from the heartbeat settings with
                // the chosen point of sale's pk. The external id, QR code and enabled flag are
                // stored only after the POST returns.
                PointOfSaleActivationsRequest pointOfSaleActivationsRequest = new PointOfSaleActivationsRequest(settings.pk, saleResponse.getPk());
                EventAppMerchantClientStrategy.getInstance().postPointOfSaleActivations(pointOfSaleActivationsRequest);
                EventAppMerchantSharedPreferences.setPointOfSaleExternalId(saleResponse.getExternalId());
                EventAppMerchantSharedPreferences.setPointOfSaleQr(saleResponse.getQrCode());
                EventAppMerchantSharedPreferences.setMerchantServerPaymentDisabled(false);
            } else {
                // merchant has no POSes registered on server
                EventAppMerchantSharedPreferences.setMerchantServerPaymentDisabled(true);
            }
        } else {
            // With existing activations, only the first one is considered. It must be ACTIVE and
            // carry a pointOfSale link whose href is not empty. The point-of-sale id is the text
            // after the last '/', so a href ending in /17 reads 17. Every other case disables
            // server payment and leaves the previously stored external id and QR code as they
            // were.
            PointsOfSaleActivations pointsOfSaleActivations = pointOfSaleActivationsResponse.getContent().get(0);
            if (pointsOfSaleActivations.getState().equalsIgnoreCase("ACTIVE")) {
                ArrayList<Link> linksToPos = LinkUtils.filterLinks(pointsOfSaleActivations.getLinks(), "pointOfSale");
                if (linksToPos.size() > 0) {
                    Link posLink = linksToPos.get(0);
                    if (!TextUtils.isEmpty(posLink.getHref())) {
                        long saleId = Long.parseLong(posLink.getHref().substring(posLink.getHref().lastIndexOf('/') + 1));

                        SaleResponse saleResponse = EventAppMerchantClientStrategy.getInstance().getPointOfSale(saleId);
                        EventAppMerchantSharedPreferences.setPointOfSaleExternalId(saleResponse.getExternalId());
                        EventAppMerchantSharedPreferences.setPointOfSaleQr(saleResponse.getQrCode());
                        EventAppMerchantSharedPreferences.setMerchantServerPaymentDisabled(false);
                    }else{
                        EventAppMerchantSharedPreferences.setMerchantServerPaymentDisabled(true);
                    }
                }else{
                    EventAppMerchantSharedPreferences.setMerchantServerPaymentDisabled(true);
                }
            }else{
                EventAppMerchantSharedPreferences.setMerchantServerPaymentDisabled(true);
            }
        }
    }
}
