/*
 * Signs a merchant in against the merchant web service from a scanned merchant QR code and caches
 * what the app needs afterwards. loginMerchant obtains a token and records the QR code and
 * merchant id in merchant shared preferences. It then pulls parameters, the loyalty program and
 * the shop list, and the last two also replace the LoyaltyGift and Spot rows in the content
 * provider. Token state lives in EventAppMerchantSharedPreferences, and getAuthToken asks for a
 * token only when no access token is stored. checkSameMerchant and updateMerchant reuse the same
 * helpers for rescans and refreshes.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.exception.EventAppRestClientBadRequestException;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientInternalServerErrorException;
import com.soltevio.eventapp.service.tasks.PaymentDealsTask;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class MerchantOldApiLoginTask {
    private static final String TAG = "MerchantLoginTask";

    private Context mContext;

    public MerchantOldApiLoginTask(Context context) {
        mContext = context;
    }

    public void loginMerchant(String merchantQRCode) throws EventAppRestClientException {
        // A failure here throws before the QR code or merchant id are stored, leaving the earlier
        // preferences in place.
        getAuthToken(merchantQRCode);
        EventAppMerchantSharedPreferences.setMerchantQRCode(merchantQRCode);
        // With reset false this calls getAuthToken again, which skips the token request whenever
        // an access token is already stored; a null merchant leaves the stored merchant id
        // unchanged.
        Merchant merchant = getMerchant(merchantQRCode, false);
        if (merchant != null) {
            EventAppMerchantSharedPreferences.setMerchantId(merchant.getId());
        }
        getParameters();
        getLoyaltyProgram();
        getShops();
    }

    public boolean checkSameMerchant(String merchantQRCode) throws EventAppRestClientException {

        boolean isSameMerchant = true;
        // Same QR code: the token properties are cleared before getAuthToken, which requests a
        // token only when no access token is stored, and the merchant counts as the same.
        if (merchantQRCode.equals(EventAppMerchantSharedPreferences.getMerchantQRCode())) {
            EventAppLog.d("Same merchant QR Code");
            EventAppMerchantSharedPreferences.clearTokenProperties();
            getAuthToken(merchantQRCode);
        }
        else {
            EventAppLog.d("Check if same fgsId");
            // Different QR code: getMerchant with reset true replaces the token unconditionally.
            // When the returned id differs from the stored one, resetPreviousTokenProperties runs
            // and false is returned; matching ids keep the new token.
            Merchant merchant = getMerchant(merchantQRCode, true);
            if (merchant.getId() != EventAppMerchantSharedPreferences.getMerchantId()) {
                EventAppMerchantSharedPreferences.resetPreviousTokenProperties();
                isSameMerchant = false;
            }
        }
        return isSameMerchant;
    }

    private void getLoyaltyProgram() throws EventAppRestClientException {
        GetLoyaltyProgramResponse response = EventAppMerchantClientStrategy.getInstance().getLoyaltyProgram(
                new EmptyRequest());

        // Store loyalty program in shared preferences
        EventAppMerchantSharedPreferences.setOldLoyaltyProgram(response);

        // Store Loyalty Gifts
        ContentResolver contentResolver = mContext.getContentResolver();
        // All gift rows are deleted before inserting, so the table holds only the latest response;
        // an empty gift list leaves it empty.
        contentResolver.delete(LoyaltyGift.CONTENT_URI, null, null);

        int i = 0;
        // The array is sized to the gift list and filled in order through i, so every slot is set
        // before bulkInsert.
        ContentValues[] valuesArray = new ContentValues[response.getLoyaltyGifts().size()];
        for (LoyaltyGift gift : response.getLoyaltyGifts()) {
            valuesArray[i] = new ContentValues();

            // Keys are the provider's column names with a table prefix; the gift id becomes the
            // row _id.
            valuesArray[i].put("_id", gift.getGiftId());
            valuesArray[i].put("loyaltyGiftsdiscount_percentage", gift.getDiscountPercentage());
            valuesArray[i].put("loyaltyGiftsgift_cost", gift.getGiftCost());
            valuesArray[i].put("loyaltyGiftsgift_description", gift.getDescription());
            valuesArray[i].put("loyaltyGiftsid_program", gift.getIdProgram());
            valuesArray[i].put("loyaltyGiftsgift_image", gift.getGiftImage());
            valuesArray[i].put("loyaltyGiftsgift_name", gift.getGiftName());
            valuesArray[i].put("loyaltyGiftsofr_id", gift.getOfrId());
            valuesArray[i].put("loyaltyGiftsgift_type", gift.getGiftType());
            i++;
        }
        contentResolver.bulkInsert(LoyaltyGift.CONTENT_URI, valuesArray);

        EventAppLog.i("GetLoyaltyProgramResponse response = " + response.toString());
    }

    private void getParameters() throws EventAppRestClientException {
        GetParametersResponse response = EventAppMerchantClientStrategy.getInstance().getParameters(
                new EmptyRequest());

        // Set parameters in shared preferences
        EventAppMerchantSharedPreferences.setOldParameters(response);

        EventAppLog.i("GetParametersResponse response = " + response.toString());
    }

    private void getShops() throws EventAppRestClientException {
        GetShopsResponse response = EventAppMerchantClientStrategy.getInstance().getShops(
                new GetShopsRequestParam(100, 1));

        // If only one spot, set as selected spotId
        if (response.getSpots().size() == 1) {
            // The spot is selected automatically only when the response holds exactly one spot,
            // and its id is stored before PaymentDealsTask.getPaymentParameters runs for the
            // selected spot; with zero or several spots the stored selection is left as it was.
            EventAppMerchantSharedPreferences.setMerchantSelectedSpotId(response.getSpots().get(0).getSpot_id());

            // Fetch the payment parameters for the selected spot
            PaymentDealsTask.getPaymentParameters();
        }

        // Store Spots
        ContentResolver contentResolver = mContext.getContentResolver();
        // Spot rows are replaced wholesale, with the same delete-then-bulkInsert pattern as the
        // gifts.
        contentResolver.delete(Spot.CONTENT_URI, null, null);

        int i = 0;
        ContentValues[] valuesArray = new ContentValues[response.getSpots().size()];
        for (Spot spot : response.getSpots()) {
            valuesArray[i] = new ContentValues();

            valuesArray[i].put("_id", spot.getSpot_id());
            valuesArray[i].put("spotsname", spot.getName());
            valuesArray[i].put("spotsstreet", spot.getStreet());
            valuesArray[i].put("spotspostal_code", spot.getPostal_code());
            valuesArray[i].put("spotscity", spot.getCity());
            valuesArray[i].put("spotslogo", spot.getLogo());
            i++;
        }
        contentResolver.bulkInsert(Spot.CONTENT_URI, valuesArray);

        EventAppLog.i("GetShopsResponse response = " + response.toString());
    }

    public Merchant getMerchant(String merchantQRCode, boolean reset) throws EventAppRestClientException {
        Merchant merchant;
        // With reset the token is always replaced, even when one is stored; any client error calls
        // resetPreviousTokenProperties before rethrowing, so the caller still sees the failure.
        if (reset) {
            try {
                EventAppMerchantSharedPreferences.setTokenProperties(EventAppMerchantClientStrategy.getInstance()
                        .getToken(merchantQRCode));

                merchant = EventAppMerchantClientStrategy.getInstance().getMyMerchant(new EmptyRequest());
            } catch (EventAppRestClientException e) {
                EventAppMerchantSharedPreferences.resetPreviousTokenProperties();
                throw e;
            }
        }
        else {
            // Without reset an existing access token is reused, and errors propagate with no token
            // rollback.
            getAuthToken(merchantQRCode);
            merchant = EventAppMerchantClientStrategy.getInstance().getMyMerchant(new EmptyRequest());
            EventAppLog.i("Merchant = " + merchant);
        }
        return merchant;
    }

    private void getAuthToken(String merchantQRCode) throws EventAppRestClientException {
        // Get token to access webservice
        if (TextUtils.isEmpty(EventAppMerchantSharedPreferences.getAccessToken())) {
            try {
                EventAppMerchantSharedPreferences.setTokenProperties(EventAppMerchantClientStrategy.getInstance()
                        .getToken(merchantQRCode));
            } catch (EventAppRestClientBadRequestException e) {
                throw e;
            } catch (EventAppRestClientInternalServerErrorException e) {
                throw e;
            }
        }
    }

    /**
     * Refreshes only shops and loyalty gifts, relying on the token already stored; merchant
     * parameters and the merchant id are not reloaded.
     */
    public void updateMerchant() throws EventAppRestClientException {
        getShops();
        getLoyaltyProgram();
    }
}
