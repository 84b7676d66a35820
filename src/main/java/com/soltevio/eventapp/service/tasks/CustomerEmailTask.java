/*
 * Email operations for the customer identified by the stored QR code, all sent through
 * EventAppCustomerClientStrategy, with problems reported as exceptions. sendMailVerification
 * authenticates first, then asks the server to send an activation mail. registerMail and
 * updateMail both end with ServiceUtils.checkAuth followed by ServiceUtils.updateUser, so local
 * user data follows the server change. Both throw EventAppRestClientConflictException when the
 * server reports an active account matching the email.
 */
package com.soltevio.eventapp.service.tasks;

import android.content.Context;
import android.text.TextUtils;

import com.soltevio.eventapp.R;
import com.soltevio.eventapp.service.ServiceUtils;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerClientStrategy;
import com.soltevio.eventapp.service.exception.EventAppRestClientConflictException;
import com.soltevio.eventapp.service.exception.EventAppUserNeedToBeActivatedException;
import com.soltevio.eventapp.service.fourgsdto.request.LinkNewCardToNewUserRequest;
import com.soltevio.eventapp.service.fourgsdto.request.RegisterMobileUserWithoutPasswordRequest;
import com.soltevio.eventapp.service.fourgsdto.request.SendActivationMailRequest;
import com.soltevio.eventapp.service.fourgsdto.request.UpdateUserDetailsRequest;
import com.soltevio.eventapp.service.fourgsdto.response.RegisterMobileUserWithoutPasswordResponse;
import com.soltevio.eventapp.service.fourgsdto.response.UpdateUserDetailsResponse;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class CustomerEmailTask {

    private Context mContext;


    public CustomerEmailTask(Context context) {
        this.mContext = context;
    }

    public void sendMailVerification(String mail) throws Exception {
        // check mail activation should also make request to obtain auth token
        ServiceUtils.checkAuth(EventAppCustomerSharedPreferences.getQRCode());

        SendActivationMailRequest sendActivationMailRequest;
        // With a null mail, the request is built from the stored user id as a string, e.g. user 42
        // becomes "42". Otherwise only the given address is set.
        if (mail == null) {
            sendActivationMailRequest = new SendActivationMailRequest(EventAppCustomerSharedPreferences.getUserId() + "");
        } else {
            sendActivationMailRequest = new SendActivationMailRequest();
            sendActivationMailRequest.setMail(mail);
        }
        EventAppCustomerClientStrategy.getInstance().sendMailActivation(sendActivationMailRequest);
    }

    public void registerMail(String mail) throws Exception {
        RegisterMobileUserWithoutPasswordRequest registerMobileUserWithoutPasswordRequest = new RegisterMobileUserWithoutPasswordRequest(mail);
        RegisterMobileUserWithoutPasswordResponse registerMobileUserWithoutPasswordResponse =
                EventAppCustomerClientStrategy.getInstance().registerMobileUserWithoutPassword(registerMobileUserWithoutPasswordRequest);

        // The active flag is a Boolean that may be null. Null and false both fall through to
        // linking; only true raises the conflict.
        if (registerMobileUserWithoutPasswordResponse.getMatchingUserByEmailIsActive() != null && registerMobileUserWithoutPasswordResponse.getMatchingUserByEmailIsActive()) { // throw exception to inform email must be unique
            throw new EventAppRestClientConflictException("");
        } else {
            // Send link request to link new card to user
            String userFgsId = null;

            // Prefer the userFgsId returned by the registration
            if (registerMobileUserWithoutPasswordResponse.getUserFgsId() != null && !TextUtils.isEmpty(registerMobileUserWithoutPasswordResponse.getUserFgsId())) {
                userFgsId = registerMobileUserWithoutPasswordResponse.getUserFgsId();
            // Otherwise use the id of the user matching the email
            } else if (registerMobileUserWithoutPasswordResponse.getMatchingUserByEmailUserId() != null) {
                userFgsId = registerMobileUserWithoutPasswordResponse.getMatchingUserByEmailUserId() + "";
            }

            // userFgsId stays null when the response has neither a non-empty id nor a matching
            // user id, and the link request is still sent with that null.
            LinkNewCardToNewUserRequest linkNewCardToNewUserRequest = new LinkNewCardToNewUserRequest(EventAppCustomerSharedPreferences.getQRCode(),
                    userFgsId, EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());
            EventAppCustomerClientStrategy.getInstance().linkNewCardToNewUser(linkNewCardToNewUserRequest);

            // we have now token and are able to update user data in db
            ServiceUtils.checkAuth(EventAppCustomerSharedPreferences.getQRCode());
            ServiceUtils.updateUser(mContext);

        }
    }

    public void updateMail(String mail) throws Exception {
        UpdateUserDetailsRequest updateUserDetailsRequest = new UpdateUserDetailsRequest();
        updateUserDetailsRequest.setEmail(mail);
        UpdateUserDetailsResponse updateUserDetailsResponse = EventAppCustomerClientStrategy.getInstance().updateUserDetails(updateUserDetailsRequest);

        // A non-null active flag stops the update before anything local changes. True raises a
        // conflict. False raises EventAppUserNeedToBeActivatedException with the localized
        // link_to_mail_not_possible message.
        if (updateUserDetailsResponse.getMatchingUserByEmailIsActive() != null) {
            if (updateUserDetailsResponse.getMatchingUserByEmailIsActive()) {
                throw new EventAppRestClientConflictException("");
            } else {
                throw new EventAppUserNeedToBeActivatedException(mContext.getString(R.string.link_to_mail_not_possible));
            }
        } else {
            // The QR code is read before clearTokenProperties and written back after it, so the
            // following checkAuth still has it to request a new token once the old one is dropped.
            String qrCode = EventAppCustomerSharedPreferences.getQRCode();
            EventAppCustomerSharedPreferences.clearTokenProperties();
            EventAppCustomerSharedPreferences.setQRCode(qrCode);

            // we have now token and are able to update user data in db
            ServiceUtils.checkAuth(EventAppCustomerSharedPreferences.getQRCode());
            ServiceUtils.updateUser(mContext);

        }


    }


}
