/*
 * Runs background requests for the app's screens: each incoming intent names one operation in its
 * "call_type" extra, the matching switch branch calls a task or client object, and the outcome
 * reaches the screens as a success or error event posted on the application's event bus rather
 * than as a return value. Several branches choose between two loyalty back ends through
 * Constants.USE_OLD_LOYALTY_API. Network failures mostly map to a network error message, while
 * most other failures are logged and mapped to a general error. The start-payment branch launches
 * a polling loop in which the payment-status branch re-submits its own intent every five seconds
 * while the transaction stays NEW or PENDING. Data passes between branches through the customer
 * and merchant shared preferences, not through fields.
 */
package com.soltevio.eventapp.service;

import android.app.IntentService;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerClientStrategy;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.service.exception.EventAppCardScannedIsMerchantException;
import com.soltevio.eventapp.service.exception.EventAppCardScannedIsVikingDeals;
import com.soltevio.eventapp.service.exception.EventAppNetworkException;
import com.soltevio.eventapp.service.exception.EventAppRestClientBadRequestException;
import com.soltevio.eventapp.service.exception.EventAppRestClientConflictException;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientForbiddenException;
import com.soltevio.eventapp.service.exception.EventAppRestClientInternalServerErrorException;
import com.soltevio.eventapp.service.exception.EventAppUserNeedToBeActivatedException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.MerchantOldApiLoginTask;
import com.soltevio.eventapp.service.fourgsdto.oldapi.OldLoyaltyAPIUtils;
import com.soltevio.eventapp.service.fourgsdto.request.BuyGiftRequest;
import com.soltevio.eventapp.service.fourgsdto.request.ForgotMobileUserPasswordRequest;
import com.soltevio.eventapp.service.fourgsdto.request.SendInfoMailRequest;
import com.soltevio.eventapp.service.tasks.CommunityTask;
import com.soltevio.eventapp.service.tasks.CustomerEmailTask;
import com.soltevio.eventapp.service.tasks.CustomerLoginTask;
import com.soltevio.eventapp.service.tasks.MerchantLoginTask;
import com.soltevio.eventapp.service.tasks.PaymentDealsTask;
import com.soltevio.eventapp.service.tasks.ThirdPartytask;
import com.soltevio.eventapp.utils.CrashlyticsUtils;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.MixPanelEvents;

/**
 * 	Handle all the intent from the phone.
 */
public class EventAppService extends IntentService {
	/**
	 * Log tag, used only by the two offer-fetch branches near the end, which log through
	 * android.util.Log instead of EventAppLog.
	 */
	private final String TAG = EventAppService.class.getSimpleName();

	/**
	 * IntentService needs a no-argument constructor so the system can create the service; the name
	 * passed up labels the worker thread that runs onHandleIntent, which handles queued intents
	 * one at a time.
	 */
	public EventAppService(){
		super("EventAppService");
	}

	@Override
 	protected void onHandleIntent(Intent intent) {
		// An empty intent that is broadcast after the switch for every recognised call type,
		// unless a branch returns early.
		Intent resultIntent;
		// Intents without a "call_type" extra are ignored, with no event and no broadcast. The
		// extra must match a CallType constant name exactly, because valueOf throws
		// IllegalArgumentException for any other string, and that throw happens outside every try
		// block.
		if (intent.hasExtra("call_type")){
			CallType call = CallType.valueOf(intent.getStringExtra("call_type"));
			resultIntent = new Intent();
			switch (call) {
				case loyalty_gift_list_update :
					EventAppLog.d("*******************Service : Loyalty_gift_list_update*******");
					try {
						if (Constants.USE_OLD_LOYALTY_API) {
							MerchantOldApiLoginTask loginTask = new MerchantOldApiLoginTask(this);
							loginTask.updateMerchant();
						} else {
							MerchantLoginTask loginTask = new MerchantLoginTask(EventAppApplication.getContext());
							loginTask.getLoyaltyProgram();
						}
						// The flag is cleared only after the refresh call returns; if the refresh
						// throws, the flag keeps its previous value and UpdateProgramError is
						// posted instead.
						EventAppMerchantSharedPreferences.setLoyaltyGiftUpdateNeeded(false);
					}catch(EventAppNetworkException e){
						EventAppApplication.getEventBus().post(new BusEvents.UpdateProgramError(getString(R.string.network_error)));
					}catch(Exception e){
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.UpdateProgramError(getString(R.string.general_error)));
					}
					break;
				case user_login:
					EventAppLog.d("*******************Service : User_login*******");
					// The scanned card number arrives under the "city_id" key; an empty or missing
					// value skips every lookup and posts the not_correct_qr error at the end of
					// this branch.
					String userCardNumber = intent.getStringExtra("city_id");
					if(!TextUtils.isEmpty(userCardNumber)){
						// With the mock-service resource flag on, one fixed card number goes
						// straight to the merchant-card outcome without any request; the return
						// also skips the broadcast at the end of the method.
						if (EventAppApplication.getContext().getResources().getBoolean(R.bool.USE_MOCK_SERVICE)) {
							if (userCardNumber.equals(Constants.MOCK_MERCHANT_QR)) {
								//Special mock card number that is handled as the merchant's own card
								EventAppCustomerSharedPreferences.clearAllPreferences();
								EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanIsMerchantSuccess());
								return;
							}
						}
						CustomerLoginTask userTask = new CustomerLoginTask(EventAppApplication.getContext());
						try {
							userTask.loginCustomer(userCardNumber);
							EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanSuccess());
						}catch (EventAppCardScannedIsMerchantException e){
							// When the scanned card belongs to a merchant, a second lookup decides
							// whether it is the merchant logged in on this device: a match clears
							// the stored customer data and reports the merchant case, a different
							// merchant posts an error. Failures of that second lookup post
							// GetUserFromScanError, not a merchant event.
							CrashlyticsUtils.logException(e);
							try {
								MerchantLoginTask merchantTask = new MerchantLoginTask(EventAppApplication.getContext());
								if(merchantTask.checkSameMerchant(userCardNumber))
								{
									EventAppCustomerSharedPreferences.clearAllPreferences();
									EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanIsMerchantSuccess());
								}else {
									EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanIsMerchantError(EventAppApplication.getContext().getString(R.string.user_is_a_merchant_different)));
								}
							}catch (EventAppNetworkException e1){
								EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanError(getString(R.string.network_error)));
							}catch (EventAppRestClientException e1){
								CrashlyticsUtils.logException(e1);
								EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanError(getString(R.string.general_error)));
							}
						}
						catch (EventAppNetworkException e){
							EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanError(getString(R.string.network_error)));
						}
						catch (EventAppRestClientForbiddenException | EventAppRestClientConflictException | EventAppRestClientBadRequestException e) {
							// Forbidden, conflict and bad-request replies all mean the scanned
							// code was not accepted, so they share the not_correct_qr message.
							// Java runs the first catch whose type matches, so these specific
							// blocks sit before the generic Exception block.
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanError(getString(R.string.not_correct_qr)));
						}
						catch (EventAppCardScannedIsVikingDeals e){
							// This outcome is posted as a success event, not an error.
							EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanIsCommunityDealSuccess());
						}
						catch (Exception e){
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanError(getString(R.string.general_error)));
						}

					}
					else{
						EventAppApplication.getEventBus().post(new BusEvents.GetUserFromScanError(getString(R.string.not_correct_qr)));
					}
					break;
				case send_mail_verification:
					EventAppLog.d("*******************Service : Send_Mail_Verificiation*******");
					// FROM_REGISTER and the address are only echoed back in the success event so
					// the receiver knows which flow asked; unlike register_email, an empty address
					// is not checked here.
					Boolean isFromRegister = intent.getBooleanExtra("FROM_REGISTER", false);
					String mailToSend =  intent.getStringExtra("email");
					CustomerEmailTask userTask = new CustomerEmailTask(EventAppApplication.getContext());
					try {
						userTask.sendMailVerification(mailToSend);
						EventAppApplication.getEventBus().post(new BusEvents.SendMailVerificationSuccess(isFromRegister,mailToSend));
					}
					catch (EventAppNetworkException e){
						EventAppApplication.getEventBus().post(new BusEvents.SendMailVerificationError(getString(R.string.network_error)));
					}
					catch (Exception e)
					{
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.SendMailVerificationError(getString(R.string.internal_server_error)));
					}
					break;
				case add_points:
					// A missing "amount" extra defaults to 0, and that value is still sent to the
					// back end.
					double amount = intent.getDoubleExtra("amount", 0);
					try {
						if (Constants.USE_OLD_LOYALTY_API) {
							OldLoyaltyAPIUtils.addPoints(amount);
						} else {
							ServiceUtils.addPoints(amount);
						}

						// The event reports the points just earned as the difference between the
						// stored current and previous totals; for example 120 current and 100
						// previous posts 20. Both values are read from customer preferences after
						// the add call returns.
						int loyalty_points = EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints() - EventAppCustomerSharedPreferences.getCustomerOldLoyaltyPoints();
						EventAppApplication.getEventBus().post(new BusEvents.AddPointsSuccess(loyalty_points));
					}catch(EventAppNetworkException e){
						EventAppApplication.getEventBus().post(new BusEvents.AddPointsError(getString(R.string.network_error)));
					}
					catch(Exception e){
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.AddPointsError(getString(R.string.general_error)));
					}
					break;
				case buy_gift:
					EventAppLog.d("*******************Service : buy_gift*******");
					// Name and image are not used for the purchase; they are only carried into the
					// success event. The -1 default applies only when "_id" is present but holds
					// another type.
					if (intent.hasExtra("_id")) {
						try {
							long merchantPrivilegeId = intent.getLongExtra("_id", -1l);
							String merchantPrivilegeName = intent.getStringExtra("loyaltyGiftsgift_name");
							String giftImage = intent.getStringExtra("loyaltyGiftsgift_image");
							// A user id of zero or less means no customer is loaded; throwing
							// inside the try turns that into a BuyGiftError event instead of an
							// uncaught exception.
							if (EventAppCustomerSharedPreferences.getUserId() > 0) {
								if (Constants.USE_OLD_LOYALTY_API) {
									OldLoyaltyAPIUtils.buyGift(merchantPrivilegeId);
								} else {
									// The new-API request carries the customer id, the selected
									// spot id and the privilege id, all converted to strings.
									BuyGiftRequest buyGift = new BuyGiftRequest(String.valueOf(EventAppCustomerSharedPreferences.getUserId()), String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()), String.valueOf(merchantPrivilegeId));
									EventAppCustomerClientStrategy.getInstance().buyGift(buyGift);
								}
								// The customer is refreshed after the purchase and before the
								// success event, so a failure in this refresh also ends as
								// BuyGiftError.
								ServiceUtils.updateUser(this, false);
								EventAppApplication.getEventBus().post(new BusEvents.BuyGiftSuccess(merchantPrivilegeName, giftImage));
							} else {
								throw new EventAppRestClientException(EventAppApplication.getContext().getString(R.string.no_user_logged), null);
							}
						} catch (EventAppNetworkException e) {
							EventAppApplication.getEventBus().post(new BusEvents.BuyGiftError(getString(R.string.network_error)));
						} catch (Exception e) {
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.BuyGiftError(getString(R.string.general_error)));
						}
					} else {
						EventAppApplication.getEventBus().post(new BusEvents.BuyGiftError(getString(R.string.no_offer_id_provided)));
					}
					break;
				case merchant_login:
					EventAppLog.d("*******************Service : merchant_login *******");
					// Same "city_id" key as user_login, here holding the merchant's card.
					String merchantCardNumber = intent.getStringExtra("city_id");
					if(!TextUtils.isEmpty(merchantCardNumber)){
						try{
							if (Constants.USE_OLD_LOYALTY_API) {
								MerchantOldApiLoginTask loginTask = new MerchantOldApiLoginTask(EventAppApplication.getContext());
								loginTask.loginMerchant(merchantCardNumber);
							}else {
								MerchantLoginTask loginTask = new MerchantLoginTask(EventAppApplication.getContext());
								loginTask.loginMerchant(merchantCardNumber);
							}
							EventAppApplication.getEventBus().post(new BusEvents.MerchantLoginSuccessEvent());

						}
						catch(EventAppRestClientBadRequestException e)
						{
							// A bad-request reply means the card was refused; the event's flag
							// echoes the caller's only_merchant_card_can_be_scanned extra so the
							// screen can pick its message, while any other failure posts the event
							// with false.
							CrashlyticsUtils.logException(e);
							boolean onlyMerchantCard = false;
							if (intent.getBooleanExtra("only_merchant_card_can_be_scanned", false))
								onlyMerchantCard = true;
							EventAppApplication.getEventBus().post(new BusEvents.MerchantLoginErrorEvent(onlyMerchantCard));
						}
						catch (Exception e)
						{
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.MerchantLoginErrorEvent(false));
						}
					}
					else
					{
						// The empty-card case posts a different event type,
						// MerchantLoginVerifyErrorEvent, with fixed untranslated text.
						EventAppApplication.getEventBus().post(new BusEvents.MerchantLoginVerifyErrorEvent("You forget to pass the Constants.CITY_ID in INTENT!"));
					}
					break;

				// Checks whether a scanned card is the merchant already logged in; a false result
				// is an ordinary error event, while thrown failures are sorted into server errors,
				// network errors, other REST errors reported as a wrong card, and anything else,
				// each with its own message.
				case verify_merchant_card:
					EventAppLog.d("*******************Service : verify_merchant_card*******");
					String scannedCard = intent.getStringExtra("city_id");
					if(!TextUtils.isEmpty(scannedCard)){
						try{
							if (Constants.USE_OLD_LOYALTY_API) {
								MerchantOldApiLoginTask merchantTask = new MerchantOldApiLoginTask(EventAppApplication.getContext());
								boolean samecard =  merchantTask.checkSameMerchant(scannedCard);
								if(samecard)
									EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardSuccessEvent());
								else
									EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardErrorEvent(getString(R.string.scan_correct_card)));
							}else {
								MerchantLoginTask merchantTask = new MerchantLoginTask(EventAppApplication.getContext());
								boolean samecard =  merchantTask.checkSameMerchant(scannedCard);
								if(samecard)
									EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardSuccessEvent());
								else
									EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardErrorEvent(getString(R.string.scan_correct_card)));
							}
						}
						catch (EventAppRestClientInternalServerErrorException e)
						{
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardErrorEvent(EventAppApplication.getContext().getString(R.string.internal_server_error)));
						}
						catch (EventAppNetworkException e)
						{
							EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardErrorEvent(getString(R.string.network_error)));
						}
						catch (EventAppRestClientException e)
						{
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardErrorEvent(EventAppApplication.getContext().getString(R.string.wrong_card_merchant_security)));
						}
						catch(Exception e)
						{
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardErrorEvent(getString(R.string.general_error)));
						}

					}
					else
					{
						EventAppApplication.getEventBus().post(new BusEvents.VerifyMerchantCardErrorEvent("You forget to pass the Constants.CITY_ID in INTENT!"));
					}
					break;

				case register_email:
					EventAppLog.d("*******************Service : register_email*******");
					String mail = intent.getStringExtra("email");
					if (!TextUtils.isEmpty(mail)) {
						try {
							CustomerEmailTask customerEmailTask = new CustomerEmailTask(EventAppApplication.getContext());
							customerEmailTask.registerMail(mail);
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailSuccess(false));
						}catch (EventAppNetworkException e)
						{
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailError(getString(R.string.network_error)));
						}
						catch (EventAppRestClientConflictException e) {
							// A conflict means the address already has an account, so the event
							// carries the address back and asks for that account's password; the
							// verify_password branch below takes an address with a password.
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailConflictAskPasswordError( getString(R.string.email_address_exists_input_password),mail));
						}
						catch (Exception e) {
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailError(getString(R.string.general_error)));
						}
					}
					else
						EventAppApplication.getEventBus().post(new BusEvents.RegisterMailError(getString(R.string.input_email_address)));
					break;
				case update_email:
					EventAppLog.d("*******************Service : update_email*******");
					String email = intent.getStringExtra("email");
					if(!TextUtils.isEmpty(email))
					{
						try {
							CustomerEmailTask customerEmailTask = new CustomerEmailTask(EventAppApplication.getContext());
							customerEmailTask.updateMail(email);
							// Success reuses RegisterMailSuccess with true to mark an update, and
							// network or general failures reuse RegisterMailError; only the
							// activation and conflict cases have update-specific events.
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailSuccess(true));
						}catch(EventAppUserNeedToBeActivatedException e){
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.UpdateMailErrorUserNeedActivated(e.getMessage(),email));
						}
						catch (EventAppRestClientConflictException e) {
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.UpdateMailConflictAskPassword( getString(R.string.email_address_exists_input_password),email));
						}
						catch (EventAppNetworkException e)
						{
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailError(getString(R.string.network_error)));
						}
						catch (Exception e) {
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailError(getString(R.string.general_error)));
						}
					}
					else
						EventAppApplication.getEventBus().post(new BusEvents.RegisterMailError(getString(R.string.input_email_address)));
					break;
				case verify_password:
					EventAppLog.d("*******************Service : verify_password*******");
					String password = intent.getStringExtra("password");
					String emailPassword = intent.getStringExtra("email");
					// IS_UPDATE is not used for the request; it is only echoed back in the success
					// event.
					Boolean isUpdate = intent.getBooleanExtra("IS_UPDATE",false);
					if(!TextUtils.isEmpty(password))
					{
						try{
							CustomerLoginTask customerLoginTask = new CustomerLoginTask(EventAppApplication.getContext());
							// The password is checked before the card is linked, so a failed check
							// throws and linking never runs. An empty password is rejected without
							// any request, but the email is not checked.
							customerLoginTask.checkPassword(emailPassword, password);
							customerLoginTask.linkCardToExistingUser();
							EventAppApplication.getEventBus().post(new BusEvents.ConfirmPasswordSuccess(isUpdate));
						}
						catch (EventAppRestClientBadRequestException e)
						{
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.ConfirmPasswordError(getString(R.string.password_not_valid)));
						}
						catch (EventAppNetworkException e) {
							EventAppApplication.getEventBus().post(new BusEvents.ConfirmPasswordError(getString(R.string.network_error)));
						}
						catch (Exception e)
						{
							CrashlyticsUtils.logException(e);
							EventAppApplication.getEventBus().post(new BusEvents.ConfirmPasswordError(getString(R.string.general_error)));
						}

					}
					else
						EventAppApplication.getEventBus().post(new BusEvents.ConfirmPasswordError(getString(R.string.password_not_valid)));

					break;

				case order_cards:
					EventAppLog.d("*******************Service : order_cards*******");
					try {
							// Builds the card-order mail from the stored merchant's name, phone
							// and mail address, with the name filling two placeholders of the
							// body, and sends it from the merchant's address to a fixed recipient;
							// the merchant key from getPk is narrowed to int for the request.
							Merchant merchant = EventAppMerchantSharedPreferences.getMerchant();
							String subject = getString(R.string.order_cards_subject, merchant.getName());
							String body = getString(R.string.order_cards_body, merchant.getName(), merchant.getName(), merchant.getPhone(), merchant.getMail());
							SendInfoMailRequest sendInfoMailRequest = new SendInfoMailRequest((int)merchant.getPk(), merchant.getMail(), "info@cardorders.example", subject, body);
							EventAppMerchantClientStrategy.getInstance().sendInfoMail(sendInfoMailRequest);
							EventAppApplication.getEventBus().post(new BusEvents.SendInfoMailSuccess());
					}catch (EventAppRestClientBadRequestException e){
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.SendInfoMailError(getString(R.string.email_address_exists)));
					}catch (EventAppNetworkException e){
						EventAppApplication.getEventBus().post(new BusEvents.SendInfoMailError(getString(R.string.network_error)));
					}catch (Exception e){
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.SendInfoMailError(getString(R.string.general_error)));
					}
					break;

				case gcm_merchant_update:
					EventAppLog.d("*******************Service : gcm_merchant_update*******");
					try {
						if (Constants.USE_OLD_LOYALTY_API) {
							MerchantOldApiLoginTask loginTask = new MerchantOldApiLoginTask(this);
							loginTask.updateMerchant();
						}else {
							MerchantLoginTask loginTask = new MerchantLoginTask(this);
							loginTask.updateMerchant();
						}
						// Every failure here, network ones included, gets the general error
						// message; the update-needed flag is cleared only on success.
						EventAppMerchantSharedPreferences.setMerchantUpdateNeeded(false);

						EventAppApplication.getEventBus().post(new BusEvents.UpdateMerchantSuccess());
					}catch(Exception e){
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.UpdateMerchantError(getString(R.string.general_error)));
					}
					break;
				case spot_selected:
					EventAppLog.d("*******************Service : spot_selected*******");
					try {
						if (Constants.USE_OLD_LOYALTY_API) {
							MerchantOldApiLoginTask loginTask = new MerchantOldApiLoginTask(this);
							loginTask.updateMerchant();
						}else{
							MerchantLoginTask loginTask = new MerchantLoginTask(this);
							loginTask.getLoyaltyProgram();
						}
						// Payment parameters are fetched only after the loyalty refresh succeeds;
						// a failure in either step posts UpdateSpotError and skips
						// UpdateSpotSuccess.
						PaymentDealsTask.getPaymentParameters();
						EventAppApplication.getEventBus().post(new BusEvents.UpdateSpotSuccess());
					}catch(EventAppNetworkException e){
						EventAppApplication.getEventBus().post(new BusEvents.UpdateSpotError(getString(R.string.network_error)));
					}catch(Exception e){
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.UpdateSpotError(getString(R.string.general_error)));
					}
					break;
				case gcm_offers_update:
					try {
						// Only clears the offers-update flag; no request is made and no event is
						// posted.
						EventAppMerchantSharedPreferences.setOffersUpdateNeeded(false);
					}catch(Exception e){
						CrashlyticsUtils.logException(e);
					}
					break;
				case redeem_offers:
					try {
						// Redeems the offer stored in customer preferences; a conflict reply is
						// shown as the merchant's balance being too low.
						CommunityTask.redeemOffer(EventAppCustomerSharedPreferences.getOfferSelected());
						EventAppApplication.getEventBus().post(new BusEvents.RedeemOffersSuccess());
					} catch (EventAppRestClientConflictException e) {
						EventAppApplication.getEventBus().post(new BusEvents.RedeemOffersError(getString(R.string.merchant_balance_not_enough)));
						CrashlyticsUtils.logException(e);
					} catch(EventAppNetworkException e) {
						EventAppApplication.getEventBus().post(new BusEvents.RedeemOffersError(getString(R.string.network_error)));
					} catch(Exception e){
						EventAppApplication.getEventBus().post(new BusEvents.RedeemOffersError(getString(R.string.general_error)));
						CrashlyticsUtils.logException(e);
					}
					break;
				case my_third_party_services:
					try {
						// No success event is posted here; a conflict reply is only logged, while
						// network and other failures post ThirdPartyServiceError.
						ThirdPartytask.getMyActivations();
					}
					catch(EventAppRestClientConflictException e) {
						CrashlyticsUtils.logException(e);
					}
					catch(EventAppNetworkException e) {
						EventAppApplication.getEventBus().post(new BusEvents.ThirdPartyServiceError(getString(R.string.network_error)));
					}
					catch(Exception e){
						EventAppApplication.getEventBus().post(new BusEvents.ThirdPartyServiceError(getString(R.string.general_error)));
						CrashlyticsUtils.logException(e);
					}
					break;
				case forgot_password:
					EventAppLog.d("*******************Service : forgot_password*******");
					try {
						ForgotMobileUserPasswordRequest forgotMobileUserPasswordRequest = new ForgotMobileUserPasswordRequest();
						forgotMobileUserPasswordRequest.setEmail(intent.getStringExtra("email"));
						// The reset request and the analytics event run first, then two flags pick
						// the outcome: IS_UPDATE with RESET_PASSWORD posts ResetPasswordSuccess,
						// IS_UPDATE alone posts ForgotPasswordSuccess, and without IS_UPDATE a
						// placeholder address built from the stored serial number is registered
						// before RegisterMailSuccess is posted with the caller's email.
						EventAppCustomerClientStrategy.getInstance().forgotPassword(forgotMobileUserPasswordRequest);
						MixPanelEvents.MIXPANEL_APP_PASSWORD_RESET(MixpanelAPI.getInstance(this, getString(R.string.mixpanel_citylife_key)));
						if(intent.getBooleanExtra("IS_UPDATE", false)){
							if(intent.getBooleanExtra("RESET_PASSWORD", false)){
								EventAppApplication.getEventBus().post(new BusEvents.ResetPasswordSuccess());
							}else{
								EventAppApplication.getEventBus().post(new BusEvents.ForgotPasswordSuccess());
							}
						}else{
							CustomerEmailTask customerEmailTask = new CustomerEmailTask(EventAppApplication.getContext());
							customerEmailTask.registerMail(EventAppCustomerSharedPreferences.getSerialNumber() + "+dummy@mailhost.example");
							EventAppApplication.getEventBus().post(new BusEvents.RegisterMailSuccess(false, intent.getStringExtra("email")));
						}
					}catch (EventAppNetworkException e){
						EventAppApplication.getEventBus().post(new BusEvents.ForgotPasswordError(getString(R.string.network_error)));
					}catch (Exception e){
						CrashlyticsUtils.logException(e);
						EventAppApplication.getEventBus().post(new BusEvents.ForgotPasswordError(getString(R.string.general_error)));
					}
					break;
				case start_payment_transaction:
					EventAppLog.d("*******************Service : start_payment_transaction*******");
					try {
						double paymentAmount = intent.getDoubleExtra("amount", 0);
						// After a successful start, the first poll is queued at once with state
						// NEW and the transaction id read from merchant preferences after the
						// start call; the polling branch compares that id to drop stale
						// transactions.
						PaymentDealsTask.startPaymentTransaction(paymentAmount);
						EventAppApplication.getEventBus().post(new BusEvents.StartPaymentTransactionSuccess(paymentAmount));
						Intent poolingIntent = new Intent(EventAppApplication.getContext(), EventAppService.class);
						poolingIntent.putExtra("call_type", CallType.pooling_status_transaction.toString());
						poolingIntent.putExtra("transactionID", EventAppMerchantSharedPreferences.getPaymentTransactionID());
						poolingIntent.putExtra("transactionState","NEW");
						EventAppApplication.getContext().startService(poolingIntent);
					} catch (EventAppNetworkException e) {
						EventAppApplication.getEventBus().post(new BusEvents.StartPaymentTransactionError(getString(R.string.network_error)));
					} catch (Exception e) {
						EventAppApplication.getEventBus().post(new BusEvents.StartPaymentTransactionError(getString(R.string.general_error)));
						CrashlyticsUtils.logException(e);
					}
					break;
				case cancel_payment_transaction:
					EventAppLog.d("*******************Service : cancel_payment_transaction*******");
					try {
						PaymentDealsTask.cancelPaymentTransaction();
						EventAppApplication.getEventBus().post(new BusEvents.CancelPaymentTransactionSuccess());
					}catch (Exception e) {
						EventAppApplication.getEventBus().post(new BusEvents.CancelPaymentTransactionError(getString(R.string.general_error)));
						CrashlyticsUtils.logException(e);
					}
					break;
				case redeemed_offers:
					try{
						// The unit id is read as a long extra and narrowed to int, with 0 when
						// missing. No event is posted on success or failure; failures are only
						// logged.
						CommunityTask.getRedeemedOffers((int)intent.getLongExtra("unit_id", 0));
					}catch(Exception e){
						CrashlyticsUtils.logException(e);
						Log.e(TAG, "Failed to retrieve redeemed offers");
					}
					break;
				case redeem_offers_for_unit:
					try{
						CommunityTask.getOffersForUnitId((int)intent.getLongExtra("unit_id", 0));
					}catch(Exception e){
						CrashlyticsUtils.logException(e);
						Log.e(TAG, "Failed to retrieve offers for unit id");
					}
					break;
				case pooling_status_transaction:
					EventAppLog.d("*******************Service : pooling_status_transaction*******");
					try {
						long transactionID = intent.getLongExtra("transactionID", 0);
						// A poll whose id no longer matches the stored transaction id stops
						// silently, which ends an older loop once a newer transaction has been
						// started; a missing id reads as 0.
						if(transactionID == EventAppMerchantSharedPreferences.getPaymentTransactionID()) {
							String intentTransactionState = intent.getStringExtra("transactionState");
							String currentTransactionState = PaymentDealsTask.retrievePaymentTransactionState();

							// The event is posted only when the server state differs from the
							// state this intent last carried, so repeated polls in one state stay
							// quiet. For example, intent NEW and server PENDING posts
							// PaymentStateHasChanged and stores PENDING.
							if(!intentTransactionState.equalsIgnoreCase(currentTransactionState)){
								EventAppApplication.getEventBus().post(new BusEvents.PaymentStateHasChanged(currentTransactionState, EventAppMerchantSharedPreferences.getPaymentTransactionAmount(), EventAppMerchantSharedPreferences.getPaymentTransactionStamps(), EventAppMerchantSharedPreferences.getPaymentTransactionCityCoins()));
								EventAppMerchantSharedPreferences.setPaymentTransactionState(currentTransactionState);
							}
							// The same intent object is updated and re-submitted, so the next poll
							// compares against the state just seen.
							intent.putExtra("transactionState", currentTransactionState);
							// Only NEW and PENDING keep polling; any other state ends the loop
							// here. The five-second wait runs on a new thread, so the service's
							// worker thread stays free for other queued intents, and an
							// interrupted sleep re-submits at once.
							if(currentTransactionState.equals("NEW")||currentTransactionState.equals("PENDING")){
								new Thread(new Runnable() {
									@Override
									public void run() {
										try {
											Thread.sleep(5000);
											EventAppApplication.getContext().startService(intent);
										}catch(InterruptedException e){
											CrashlyticsUtils.logException(e);
											EventAppApplication.getContext().startService(intent);
										}
									}
								}).start();
							}
						}
					}catch(Exception e){
						// Any failure, including a network error, re-submits the same intent after
						// the same five seconds as a poll. Polling therefore continues until the
						// state check above ends it.
						CrashlyticsUtils.logException(e);
						// After a failure, the retry is scheduled on the main thread's looper
						// instead of a new thread.
						new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
							@Override
							public void run() {
								EventAppApplication.getContext().startService(intent);
							}
						}, 5000);
					}
					break;
			}
			// The broadcast carries no extras; results reach the screens only through the event
			// bus posts above.
			sendBroadcast(resultIntent);
		}

	}
}
