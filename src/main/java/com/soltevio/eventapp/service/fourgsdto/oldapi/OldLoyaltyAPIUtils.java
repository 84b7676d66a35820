/*
 * Wraps the legacy loyalty calls for a scanned customer card: a scan lookup that loads the
 * customer into customer shared preferences, a points award and a gift purchase. Each call reads
 * the merchant id and selected spot from merchant preferences and the customer id from customer
 * preferences. addPoints and buyGift throw without contacting the server when the stored user id
 * is 0 or less.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.model.Transaction;
import com.soltevio.eventapp.service.ServiceUtils;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerClientStrategy;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.response.BuyGiftResponse;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import java.util.ArrayList;

public class OldLoyaltyAPIUtils {

    public static void GetUserFromScan(String card) throws EventAppRestClientException {
        // The merchant id is turned into text by string concatenation, and check-in is always
        // requested.
        GetUserFromScanRequest getUserFromScanRequest = new GetUserFromScanRequest(card,
                                                                                   "" + EventAppMerchantSharedPreferences.getMerchantId(),
                                                                                   true);
        GetUserFromScanResponse oldUser = EventAppCustomerClientStrategy.getInstance()
                .getUserFromScan(getUserFromScanRequest);

        // A null unit code, or "cc" in any letter case, leaves the community flag untouched; this
        // method never sets it back to false.
        if (oldUser.getUnitCode() != null && !(oldUser.getUnitCode().equalsIgnoreCase("cc"))) {
            EventAppCustomerSharedPreferences.setCommunityUser(true);
        }


        EventAppCustomerSharedPreferences.setQRCode(card);
        EventAppCustomerSharedPreferences.setSerialNumber(oldUser.getSerialNumber());
        // Known customers are stored whole; for unknown ones only the unit code is kept, alongside
        // the QR code and serial number saved above.
        if (oldUser.getUsrId() > 0) {
            // This customer is known in our system
            // Store user info in shared preferences
            EventAppCustomerSharedPreferences.setOldUser(oldUser);
        }
        else {
            // This customer is not known in our system
            EventAppCustomerSharedPreferences.setUnitCode(oldUser.getUnitCode());
        }
        if (oldUser.getTransactionHistory() != null) {
            // With the mock service flag on, the history is copied into a new ArrayList before
            // saving; otherwise the response's own list is passed.
            if (EventAppApplication.getContext().getResources().getBoolean(R.bool.USE_MOCK_SERVICE)) {
                ServiceUtils.saveTransactions(EventAppApplication.getContext(),
                                              new ArrayList<Transaction>(oldUser.getTransactionHistory()));
            }
            else {
                ServiceUtils.saveTransactions(EventAppApplication.getContext(), oldUser.getTransactionHistory());
            }
        }

    }

    public static void addPoints(double amount) throws Exception {
        // Give loyalty coins or stamps to this unit
        if (EventAppCustomerSharedPreferences.getUserId() <= 0) {
            throw new EventAppRestClientException(EventAppApplication.getContext().getString(R.string.no_user_logged),
                                                  null);
        }

        // Stays null, and is sent as null, when the stored unit id is 0 or negative.
        String unitId = null;

        if (EventAppCustomerSharedPreferences.getUnitId() > 0) {
            unitId = "" + EventAppCustomerSharedPreferences.getUnitId();
        }

        AddPointsRequest addPointsRequest;
        // Pending extra stamps switch to the stamps request: the amount built from the argument is
        // overwritten with "0" and the stamp count is set on the request instead.
        if (EventAppCustomerSharedPreferences.getExtraStamps() > 0) {
            addPointsRequest = new AddPointsRequestWithStamps("" + EventAppCustomerSharedPreferences.getUserId(),
                                                              unitId,
                                                              "" + EventAppMerchantSharedPreferences.getMerchantId(),
                                                              "" + amount,
                                                              0,
                                                              String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()),
                                                              EventAppCustomerSharedPreferences.getSerialNumber());
            addPointsRequest.setAmount("0");
            ((AddPointsRequestWithStamps) addPointsRequest).setStamps(EventAppCustomerSharedPreferences.getExtraStamps());
        }
        else {
            // The amount is text built by double concatenation, so 12.5 is sent as "12.5" and 10
            // as "10.0".
            addPointsRequest = new AddPointsRequest("" + EventAppCustomerSharedPreferences.getUserId(),
                                                    unitId,
                                                    "" + EventAppMerchantSharedPreferences.getMerchantId(),
                                                    "" + amount,
                                                    0,
                                                    String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()),
                                                    EventAppCustomerSharedPreferences.getSerialNumber());
        }

        AddPointsResponse addPointsResponse = EventAppMerchantClientStrategy.getInstance()
                .addPointsOldAPI(addPointsRequest);

        // The current points are saved as the old value before being overwritten with the
        // response's total, so both remain readable afterwards; setOldBalance and updateUser run
        // only after the request succeeded.
        int oldLoyltyPoints = EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints();
        EventAppCustomerSharedPreferences.setCustomerOldLoyaltyPoints(oldLoyltyPoints);
        EventAppCustomerSharedPreferences.setCustomerLoyaltyPoints(addPointsResponse.getLoyaltyPoints());
        EventAppCustomerSharedPreferences.setOldBalance();

        ServiceUtils.updateUser(EventAppApplication.getContext());
    }

    public static void buyGift(long giftID) throws EventAppRestClientException {
        // Give this gift to this unit
        if (EventAppCustomerSharedPreferences.getUserId() <= 0) {
            throw new EventAppRestClientException(EventAppApplication.getContext().getString(R.string.no_user_logged),
                                                  null);
        }

        BuyGiftRequest buyGiftRequest = new BuyGiftRequest(
                String.valueOf(EventAppCustomerSharedPreferences.getUserId()),
                "" + EventAppMerchantSharedPreferences.getMerchantId(),
                String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()),
                String.valueOf(giftID));
        BuyGiftResponse buyGiftResponse = EventAppMerchantClientStrategy.getInstance().buyGift(buyGiftRequest);

        EventAppLog.i("addPointsResponse response = " + buyGiftResponse.toString());

        // Unlike addPoints, the previous points are not copied to the old-points preference, and
        // updateUser is not called.
        EventAppCustomerSharedPreferences.setCustomerLoyaltyPoints(buyGiftResponse.getLoyaltyPoints());
        EventAppCustomerSharedPreferences.setOldBalance();
    }
}
