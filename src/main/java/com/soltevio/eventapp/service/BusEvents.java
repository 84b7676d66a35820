/*
 * Event classes posted on the app's event bus carry results between the network code and its
 * listeners. They have no type field, so the class of an object is what tells two events apart.
 * Paired Success and Error classes let a listener handle each outcome with a separate method.
 * Classes with no fields only signal that something happened, while the others carry their data in
 * public fields set by the constructor.
 */
package com.soltevio.eventapp.service;

import android.graphics.Bitmap;

import com.soltevio.eventapp.service.fourgsdto.response.OfferResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OffersForUserResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyServiceResponse;

/**
 * This class maintains all the events needed for the application.
 */
public class BusEvents {

	/**
	 * Has no fields; posting an instance is the whole message.
	 */
	public static class CheckGooglePlayServices {
	}

    /**
     * Carries the redeemed offers response as it was received; a failure is reported by
     * RedeemedOffersUserFailed, which carries no data.
     */
    public static class RedeemedOffersUser {
        public OffersForUserResponse offers;

        public RedeemedOffersUser(OffersForUserResponse offers) {
            this.offers = offers;
        }
    }

    public static class RedeemedOffersUserFailed {
    }

    /**
     * This is a different class from ThirdPartyServiceSuccess and ThirdPartyServiceError, so a
     * listener for one of them will not receive the others.
     */
    public static class ThirdPartyService {
        public ThirdPartyServiceResponse services;

        public ThirdPartyService(ThirdPartyServiceResponse services) {
            this.services = services;
        }
    }

    public static class ThirdPartyServiceFailed {
    }

    public static class RedeemableOffers {
        public OfferResponse offers;

        public RedeemableOffers(OfferResponse offers) {
            this.offers = offers;
        }
    }

    public static class RedeemableOfferFail {
    }

    /**
     * Holds a reference to the generated bitmap.
     */
    public static class QRBitmapGenerated {
        public Bitmap bitmap;

        public QRBitmapGenerated(Bitmap bitmap) {
            this.bitmap = bitmap;
        }
    }

    public static class UpdateGiftList {
    }

    /**
     * AlarmIntentService posts this after a heartbeat reports a store version and
     * HeartBeatUtils.isApplicationNeedToBeUpdated returns true.
     */
    public static class AppNeedToBeUpdatedEvent {
    }

    public static class ForgotPasswordSuccess {
    }

    /**
     * The message is stored exactly as given, so a null message stays null for the listener.
     */
    public static class ForgotPasswordError {
        public String message;

        public ForgotPasswordError(String message) {
            this.message = message;
        }

    }

    public static class ResetPasswordSuccess {
    }

    /**
     * Amount of the started transaction, kept as a double.
     */
    public static class StartPaymentTransactionSuccess {
        public double amount;

        public StartPaymentTransactionSuccess(double amount) {
            this.amount = amount;
        }
    }

    public static class CancelPaymentTransactionSuccess {
    }

    public static class CancelPaymentTransactionError {
        public String message;

        public CancelPaymentTransactionError(String message) {
            this.message = message;
        }
    }

    public static class StartPaymentTransactionError {
        public String message;

        public StartPaymentTransactionError(String message) {
            this.message = message;
        }
    }

    /**
     * Carries the new transaction state and three amounts. All three amounts are doubles, so
     * passing them to the constructor in the wrong order still compiles; the order is state,
     * amount, stamps, citycoins.
     */
    public static class PaymentStateHasChanged {
        public String state;
        public double amount;
        public double stamps;
        public double citycoins;

        public PaymentStateHasChanged(String state, double amount, double stamps, double citycoins) {
            this.state = state;
            this.amount = amount;
            this.stamps = stamps;
            this.citycoins = citycoins;
        }
    }

    public static class ThirdPartyServiceSuccess {
    }

    public static class ThirdPartyServiceError {
        public String message;

        public ThirdPartyServiceError(String message) {
            this.message = message;
        }
    }

    public static class RedeemOffersSuccess {
    }

    public static class RedeemOffersError {
        public String message;

        public RedeemOffersError(String message) {
            this.message = message;
        }
    }

    public static class UpdateMerchantSuccess {
    }

    public static class UpdateMerchantError {
        public String message;

        public UpdateMerchantError(String message) {
            this.message = message;
        }
    }

    public static class UpdateSpotSuccess {
    }

    public static class UpdateSpotError {
        public String message;

        public UpdateSpotError(String message) {
            this.message = message;
        }
    }

    public static class SendInfoMailSuccess {
    }

    public static class SendInfoMailError {
        public String message;

        public SendInfoMailError(String message) {
            this.message = message;
        }
    }

    public static class CheckUpdatedData {
    }

    public static class UpdateProgramError {
        public String message;

        public UpdateProgramError(String message) {
            this.message = message;
        }
    }

    /**
     * isUpdate tells the listener whether the confirmation belongs to an update rather than a
     * first registration.
     */
    public static class ConfirmPasswordSuccess {
        public boolean isUpdate;

        public ConfirmPasswordSuccess(boolean isUpdate) {
            this.isUpdate = isUpdate;
        }
    }

    public static class ConfirmPasswordError {
        public String message;

        public ConfirmPasswordError(String message) {
            this.message = message;
        }
    }

    /**
     * Holds the server message and the mail address concerned. The field is named mail here but
     * email in UpdateMailErrorUserNeedActivated.
     */
    public static class RegisterMailConflictAskPasswordError {
        public String message;
        public String mail;

        public RegisterMailConflictAskPasswordError(String message, String mail) {
            this.message = message;
            this.mail = mail;
        }
    }

    public static class UpdateMailErrorUserNeedActivated {
        public String message;
        public String email;

        public UpdateMailErrorUserNeedActivated(String message, String email) {
            this.message = message;
            this.email = email;
        }
    }

    public static class UpdateMailConflictAskPassword {
        public String message;
        public String mail;

        public UpdateMailConflictAskPassword(String message, String mail) {
            this.message = message;
            this.mail = mail;
        }
    }

    public static class RegisterMailError {
        public String message;

        public RegisterMailError(String message) {
            this.message = message;
        }
    }

    /**
     * isUpdate is a boxed Boolean, so it can be null, and unboxing a null value throws. The
     * one-argument constructor leaves temporaryMail null.
     */
    public static class RegisterMailSuccess {

        public String temporaryMail;
        public Boolean isUpdate;

        public RegisterMailSuccess(Boolean isUpdate) {
            this.isUpdate = isUpdate;
        }

        public RegisterMailSuccess(Boolean isUpdate, String temporaryMail) {
            this.isUpdate = isUpdate;
            this.temporaryMail = temporaryMail;
        }
    }

    public static class SendMailVerificationError {
        public String message;

        public SendMailVerificationError(String message) {
            this.message = message;
        }
    }

    /**
     * isFromRegister is a boxed Boolean and can be null like any other object field.
     */
    public static class SendMailVerificationSuccess {

        public Boolean isFromRegister;
        public String email;

        public SendMailVerificationSuccess(Boolean isFromRegister, String email) {
            this.isFromRegister = isFromRegister;
            this.email = email;
        }
    }

    public static class GoToLoyaltyEvent {
    }

    /**
     * Unlike most error events here, the message is private and read through getMessage, and
     * setMessage can replace it after construction.
     */
    public static class VerifyMerchantCardErrorEvent {
        private String message;

        public VerifyMerchantCardErrorEvent(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }
    }

    public static class VerifyMerchantCardSuccessEvent {
    }

    public static class BuyGiftError {
        public String message;

        public BuyGiftError(String message) {
            this.message = message;
        }
    }

    /**
     * The constructor takes the name first and the URL second, which is the reverse of the field
     * order.
     */
    public static class BuyGiftSuccess {
        public String giftUrl;
        public String giftName;

        public BuyGiftSuccess(String giftName, String giftUrl) {
            this.giftName = giftName;
            this.giftUrl = giftUrl;
        }

        public String getGiftUrl() {
            return giftUrl;
        }

        public String getGiftName() {
            return giftName;
        }
    }

    public static class AddPointsError {
        public String message;

        public AddPointsError(String message) {
            this.message = message;
        }
    }

    /**
     * The added point count is private and has only a getter, so it cannot change after
     * construction.
     */
    public static class AddPointsSuccess {
        private int loyaltyPointsAdded;

        public AddPointsSuccess(int loyaltyPointsAdded) {
            this.loyaltyPointsAdded = loyaltyPointsAdded;
        }

        public int getLoyaltyPointsAdded() {
            return loyaltyPointsAdded;
        }
    }

    public static class GetUserFromScanIsMerchantError {
        public String message;

        public GetUserFromScanIsMerchantError(String message) {
            this.message = message;
        }
    }

    public static class GetUserFromScanIsCommunityDealSuccess {
    }

    public static class GetUserFromScanIsMerchantSuccess {
    }

    public static class GetUserFromScanError {
        public String message;

        public GetUserFromScanError(String message) {
            this.message = message;
        }
    }

    public static class GetUserFromScanSuccess {
    }

    public static class MerchantLoginVerifyErrorEvent {

        /**
         * The initial value is always replaced in the constructor, so a null argument leaves
         * errorMessage null.
         */
        public String errorMessage = "";

        public MerchantLoginVerifyErrorEvent(String errorStatusStr)  {
            this.errorMessage = errorStatusStr;
        }
    }

    public static class MerchantLoginErrorEvent {

        /**
         * The field has package access and no getter, so only classes in this package can read it.
         */
        boolean onlyMerchantCard = false;

        public MerchantLoginErrorEvent(boolean onlyMerchantCard) {
            this.onlyMerchantCard = onlyMerchantCard;
        }
    }

    public static class MerchantLoginSuccessEvent {
    }
}
