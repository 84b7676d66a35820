package com.soltevio.eventapp.service.tasks;

import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

/**
 * Static helpers that keep the merchant token usable by refetching it with the saved QR code.
 */
public class MerchantRenewTokenTask {

    /**
     * @return true if a new token could be fetched with the saved QR code and saved to shared preferences
     */
    public static boolean renewToken() {
        boolean isOk = false;
        try {
            String qrCode = EventAppMerchantSharedPreferences.getMerchantQRCode();
            AuthTokenResponse authTokenResponse = EventAppMerchantClientStrategy.getInstance().getToken(qrCode);
            EventAppMerchantSharedPreferences.setTokenProperties(authTokenResponse);
            isOk = true;
        } catch (Exception e) {
            // Any failure, including a missing QR code, is reported as false rather than thrown.
            isOk = false;
        }
        return isOk;

    }

    // returns true if everything is ok
    public static boolean checkToken() {
        // Reading the stored merchant serves as the token check; only if it throws is a renewal
        // attempted, and the result of that renewal is returned.
        boolean isOk = false;
        try {
            EventAppMerchantSharedPreferences.getMerchant();
            isOk = true;
        } catch (Exception e) {
            isOk = renewToken();
        }
        return isOk;
    }
}
