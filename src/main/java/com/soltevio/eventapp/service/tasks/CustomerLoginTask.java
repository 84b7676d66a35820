/*
 * Signs a customer in from a scanned QR code and manages card linking. loginCustomer gets a token
 * through the private checkAuth and rejects merchant cards by the token scope. It then stores the
 * QR code, refreshes the user and rejects community users. When that last exception is thrown, the
 * QR code and user data are already stored. linkCardToExistingUser and checkPassword delegate to
 * the customer client and ServiceUtils.
 */
package com.soltevio.eventapp.service.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.soltevio.eventapp.service.ServiceUtils;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerClientStrategy;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.exception.EventAppCardScannedIsMerchantException;
import com.soltevio.eventapp.service.exception.EventAppCardScannedIsVikingDeals;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.request.LinkCardToExistingUserRequest;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;

public class CustomerLoginTask {

    private static final String TAG = "CustomerLoginTask";
    private Context mContext;

    public CustomerLoginTask(Context context) {
        this.mContext = context;
    }


    public void loginCustomer(String qrcode) throws EventAppCardScannedIsMerchantException, EventAppRestClientException, EventAppCardScannedIsVikingDeals {

        AuthTokenResponse authTokenResponse;

        // Obtain authentication bearer token
        authTokenResponse = checkAuth(qrcode);

        // A failed token request yields null here, so login goes on and stores the QR code. Only a
        // non-empty scope equal to merchant_basic, ignoring case, aborts before anything is
        // stored.
        if (authTokenResponse != null && !TextUtils.isEmpty(authTokenResponse.scope) && authTokenResponse.scope.equalsIgnoreCase("merchant_basic")) {
            throw new EventAppCardScannedIsMerchantException("This card is a merchant card");
        } else {
            EventAppCustomerSharedPreferences.setQRCode(qrcode);
        }

        // Here we update user data if possible
        ServiceUtils.updateUser(mContext);
        // This check runs after updateUser, so it sees whatever that refresh stored.
        if (EventAppCustomerSharedPreferences.isCommunityUser()) {
            throw new EventAppCardScannedIsVikingDeals("This card is a viking card");
        }
    }

    public void linkCardToExistingUser() throws EventAppRestClientException {
        LinkCardToExistingUserRequest linkCardToExistingUserRequest =
                new LinkCardToExistingUserRequest(EventAppCustomerSharedPreferences.getQRCode());
        EventAppCustomerClientStrategy.getInstance().linkCardToExistingUser(linkCardToExistingUserRequest);

        // The QR code is saved, token properties cleared, and the code restored, so checkAuth can
        // request a new token with it after linking.
        String qrCode = EventAppCustomerSharedPreferences.getQRCode();
        EventAppCustomerSharedPreferences.clearTokenProperties();
        EventAppCustomerSharedPreferences.setQRCode(qrCode);

        // we have now token and are able to update user data in db
        ServiceUtils.checkAuth(qrCode);
        ServiceUtils.updateUser(mContext);
    }

    public boolean checkPassword(String mail, String password) throws EventAppRestClientException {
        return (ServiceUtils.checkAuthWithLoginPwd(mail, password));
    }

    private AuthTokenResponse checkAuth(String qrCode) throws EventAppRestClientException {
        AuthTokenResponse authTokenResponse;

        // Just in case it was not ok, do not crash, just return null -> do not set token properties
        try {
            authTokenResponse = EventAppCustomerClientStrategy.getInstance().obtainToken(qrCode);
            if (authTokenResponse != null)
                // We have a token
                EventAppCustomerSharedPreferences.setTokenProperties(authTokenResponse);
        } catch (Exception e) {
            // Any exception, including EventAppRestClientException, is swallowed and clears the
            // stored token properties, so token errors never leave this method despite its throws
            // clause.
            authTokenResponse = null;
            EventAppCustomerSharedPreferences.clearTokenProperties();
        }
        return authTokenResponse;
    }


}
