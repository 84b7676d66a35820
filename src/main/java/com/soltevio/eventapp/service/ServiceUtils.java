/*
 * Holds static steps that copy a customer's card, user, balance, loyalty and transaction data from
 * the remote clients into shared preferences and the transaction content provider. The same steps
 * obtain auth tokens, award points and register the device for heartbeats. updateUser is the hub:
 * it fetches in a fixed order and saves each result before the next step. It ends by calling
 * saveTransactions, which reads the balances just stored to build its negative-interest row.
 * addPoints posts an award and then calls updateUser so the stored values reflect it. State is
 * shared only through the preference helpers; the class has no fields of its own.
 */
package com.soltevio.eventapp.service;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.text.TextUtils;

import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.google.common.collect.Lists;
import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.service.client.customer.EventAppCustomerClientStrategy;
import com.soltevio.eventapp.service.client.heartbeat.EventAppHeartbeatClientStrategy;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.entity.MerchantUserResponse;
import com.soltevio.eventapp.service.entity.Transaction;
import com.soltevio.eventapp.service.entity.User;
import com.soltevio.eventapp.service.exception.EventAppRestClientBadRequestException;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientInternalServerErrorException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.OldLoyaltyAPIUtils;
import com.soltevio.eventapp.service.fourgsdto.request.AddPointsRequest;
import com.soltevio.eventapp.service.fourgsdto.response.GetBalanceResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetCardResponse;
import com.soltevio.eventapp.service.gcm.GCMUtils;
import com.soltevio.eventapp.utils.CrashlyticsUtils;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppHeartbeatSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.HeartBeatUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.annotation.Nullable;

public class ServiceUtils {

    /**
     * Save/Sync transactions for the current card user.
     *
     * @param mContext           Context
     * @param transactionList List of transactions to save
     */
    public static void saveTransactions(Context mContext, List<Transaction> transactionList) {

        // Converts each remote transaction into the model type one to one, keeping the list order,
        // then hands the result to the overload that writes it.
        ArrayList<com.soltevio.eventapp.model.Transaction> coinsTransactionList = new ArrayList<>();
        for (Transaction tic : transactionList) {
            com.soltevio.eventapp.model.Transaction t = new com.soltevio.eventapp.model.Transaction(tic);
            coinsTransactionList.add(t);
        }

        saveTransactions(mContext, coinsTransactionList);
    }

    /**
     * Save/Sync transactions for the current card user.
     *
     * @param mContext               Context
     * @param coinsTransactionList List of transactions to save
     */
    public static void saveTransactions(Context mContext,
                                         ArrayList<com.soltevio.eventapp.model.Transaction> coinsTransactionList) {

        EventAppLog.d("Save transaction in db  - Size : " + coinsTransactionList.size());
        ContentResolver resolver = mContext.getContentResolver();
        // Deletes every stored transaction first, so the table ends up holding exactly the rows of
        // this call; an empty list with no negative interest leaves the table empty.
        resolver.delete(com.soltevio.eventapp.model.Transaction.CONTENT_URI, null, null);
        EventAppLog.v("Before test");
        // Negative interest is the raw balance minus the balance. Example: raw 1000 and balance
        // 950 add a row of -50; a raw balance of zero or below, or one that leaves no whole
        // difference to the balance, adds none.
        if (EventAppCustomerSharedPreferences.getBalanceRaw() <= 0
                || (int) (EventAppCustomerSharedPreferences.getBalanceRaw() - EventAppCustomerSharedPreferences.getBalance()) == 0) {
            EventAppLog.v("No Negative interest");
        } else {
            EventAppLog.v("There is NEG Interest: " + String.valueOf(EventAppCustomerSharedPreferences.getBalanceRaw() - EventAppCustomerSharedPreferences.getBalance()));
            // The extra row is appended to the caller's own list, which grows by one. Its amount
            // and date come from values that updateUser saves, so they must be stored before this
            // runs.
            com.soltevio.eventapp.model.Transaction t = new com.soltevio.eventapp.model.Transaction();
            int amount = (int) (EventAppCustomerSharedPreferences.getBalanceRaw() - EventAppCustomerSharedPreferences.getBalance());
            t.setAmount(-amount);
            t.setId(1);
            t.setDate(EventAppCustomerSharedPreferences.getTimeOfPreviousExpiration());
            t.setDescription("Negative interest application.");
            t.setMerchantName("CityLife");
            t.setType("NEGATIVEINTEREST");
            coinsTransactionList.add(coinsTransactionList.size(), t);
        }

        // The array is sized after any extra row is added, and each branch fills one slot and
        // advances i, so every slot holds values before the bulk insert.
        ContentValues[] newValues = new ContentValues[coinsTransactionList.size()];
        int i = 0;
        for (com.soltevio.eventapp.model.Transaction t : coinsTransactionList) {
            // The type is matched in any letter case. Negative-interest rows always store the
            // amount narrowed to int.
            if (t.getType().equalsIgnoreCase("NEGATIVEINTEREST")) {
                newValues[i] = new ContentValues();
                newValues[i].put("_id", t.getId());
                newValues[i].put("transactionsdescription", t.getDescription());
                newValues[i].put("transactionsamount", (int) t.getAmount());
                newValues[i].put("transactionsdate", t.getDate());
                newValues[i].put("transactionstype", t.getType());
                newValues[i].put("transactionsmerchantName", t.getMerchantName());
                i++;
            } else {
                newValues[i] = new ContentValues();
                newValues[i].put("_id", t.getId());
                newValues[i].put("transactionsdescription", t.getDescription());
                // Only negative amounts are narrowed to int here; zero and positive amounts are
                // put with the type the getter returns.
                if (t.getAmount() < 0) {
                    newValues[i].put("transactionsamount", (int) t.getAmount());
                } else {
                    newValues[i].put("transactionsamount", t.getAmount());
                }

                newValues[i].put("transactionsdate", t.getDate());
                newValues[i].put("transactionstype", t.getType());
                newValues[i].put("transactionsmerchantName", t.getMerchantName());
                i++;
            }
        }
        EventAppLog.d("Transaction saved in db  - Size : " + newValues.length);
        // All rows are written in one bulk insert call to the content provider.
        resolver.bulkInsert(com.soltevio.eventapp.model.Transaction.CONTENT_URI, newValues);
    }

    /**
     * Updates the user, his transactions, balances and registrations
     *
     * @param mContext context
     * @throws EventAppRestClientException
     */
    public static void updateUser(Context mContext) throws EventAppRestClientException {
        // Delegates with transaction sync turned on, so the stored transaction table is replaced
        // on each call that reaches the sync step.
        updateUser(mContext, true);
    }

    /**
     * Updates the user, his transactions, balances and registrations
     *
     * @param mContext             context
     * @param allowTransactionSync Allow to get the transactions of the user
     * @throws EventAppRestClientException
     */
    public static void updateUser(Context mContext, boolean allowTransactionSync) throws EventAppRestClientException {

        // The old loyalty API path only looks the user up from the stored QR code and skips every
        // step below, including the balance and transaction sync.
        if (Constants.USE_OLD_LOYALTY_API) {
            OldLoyaltyAPIUtils.GetUserFromScan(EventAppCustomerSharedPreferences.getQRCode());
        } else {

            // Runs before the new card and balance are fetched, so it is called while the
            // preferences still hold the values from the previous update.
            EventAppCustomerSharedPreferences.setOldBalance();

            // Get Card
            GetCardResponse card = EventAppCustomerClientStrategy.getInstance().getCard(EventAppCustomerSharedPreferences.getQRCode());
            // save Card
            EventAppCustomerSharedPreferences.setCard(card);
            // Sets the community flag when the card's unit code exists and is not cc in any letter
            // case. This method never clears the flag, so a cc card keeps an earlier true value.
            if (card.getUnit().getCode() != null && !card.getUnit().getCode().equalsIgnoreCase("cc")) {
                EventAppCustomerSharedPreferences.setCommunityUser(true);
            }

            // If linked => get user, balance, merchantuser
            if (EventAppCustomerSharedPreferences.getIsLinked()) {
                // Get User
                User user = EventAppCustomerClientStrategy.getInstance().getMyUser();
                // save user
                EventAppCustomerSharedPreferences.setUser(user);

                // Get Balance
                List<GetBalanceResponse> balanceResponseList = EventAppCustomerClientStrategy.getInstance().getBalances(user.getPk());
                // Keep only the balances of the current unit
                ArrayList<GetBalanceResponse> lbal = Lists.newArrayList(Collections2.filter(balanceResponseList, new Predicate<GetBalanceResponse>() {
                    @Override
                    public boolean apply(@Nullable GetBalanceResponse balanceResponse) {
                        // Null entries and entries without a unit are dropped; an entry matches
                        // only when its unit pk equals the stored unit id.
                        return balanceResponse != null && balanceResponse.getUnit() != null && balanceResponse.getUnit().getPk() == EventAppCustomerSharedPreferences.getUnitId();
                    }
                }));

                // Only the first matching balance is stored. With no match, the stored balance,
                // raw balance and expiry dates keep their earlier values, and saveTransactions
                // later reads those.
                if (lbal.size() > 0) {
                    GetBalanceResponse balanceRes = lbal.get(0);
                    // The previous expiration is wrapped in a Date before formatting, while the
                    // next expiration is passed to the formatter exactly as returned.
                    EventAppCustomerSharedPreferences.setTimeOfPreviousExpiration(Constants.DATE_FORMAT.format(new Date(balanceRes.getTimeOfPreviousExpiration())));
                    EventAppCustomerSharedPreferences.setBalance(balanceRes.getBalance());
                    EventAppCustomerSharedPreferences.setBalanceRaw(balanceRes.getBalanceWithoutNegativeInterest());
                    EventAppCustomerSharedPreferences.setTimeOfNextExpiration(Constants.DATE_FORMAT.format(balanceRes.getTimeOfNextExpiration()));
                }

                // Get Registrations
                MerchantUserResponse merchantUser = EventAppCustomerClientStrategy.getInstance().getMerchantUser(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId(), user.getPk());
                // save Registrations
                EventAppCustomerSharedPreferences.setCustomerOldLoyaltyPoints(EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints());
                // Overwritten only after the earlier count was copied into the old-points slot, so
                // both the previous and the new stamp counts stay available.
                EventAppCustomerSharedPreferences.setCustomerLoyaltyPoints(merchantUser.getStamps());
                EventAppCustomerSharedPreferences.setLastVisitDate(Constants.DATE_FORMAT.format(new Date(merchantUser.getLastVisited())));

                // If set transaction
                if (allowTransactionSync) {
                    // Uses the content list of the returned page. It runs after the balances are
                    // saved because saveTransactions reads them to build the negative-interest
                    // row.
                    List<Transaction> transactionResponseList = EventAppCustomerClientStrategy.getInstance().getTransactions(EventAppCustomerSharedPreferences.getUnitId()
                            , 0, 200).content;
                    // With null content the stored transactions are left untouched rather than
                    // cleared.
                    if (transactionResponseList != null) {
                        saveTransactions(mContext, transactionResponseList);
                    }
                }
            }
        }
    }

    /**
     * Asks for a token only when no access token is stored; an existing token is kept without any
     * request. A bad-request failure is retried once with the same identifier, and a second one is
     * logged and rethrown. Any other EventAppRestClientException propagates from the first
     * attempt.
     */
    public static void checkAuth(String identifier) throws EventAppRestClientException {
        if (TextUtils.isEmpty(EventAppCustomerSharedPreferences.getAccessToken())) {
            AuthTokenResponse tokenResponse = null;
            try {
                tokenResponse = EventAppCustomerClientStrategy.getInstance().obtainToken(identifier);
            } catch (EventAppRestClientBadRequestException e) {
                try {
                    tokenResponse = EventAppCustomerClientStrategy.getInstance().obtainToken(identifier);
                } catch (EventAppRestClientBadRequestException re) {
                    EventAppLog.i("Unable to obtain token after success put of identifier (2) " + re.getMessage());
                    throw re;
                }
            }
            // A null response leaves the stored token properties unchanged, and the method returns
            // without error.
            if (tokenResponse != null) {
                EventAppCustomerSharedPreferences.setTokenProperties(tokenResponse);
            }
        }
    }

    /**
     * Always requests a new token, whatever is stored. Returns true only for a non-null response,
     * which is saved first, and lets client exceptions propagate.
     */
    public static boolean checkAuthWithLoginPwd(String username, String password) throws EventAppRestClientException {
        AuthTokenResponse tokenResponse = EventAppCustomerClientStrategy.getInstance().obtainTokenFromLogin(username, password);
        boolean authSuccess = false;
        if (tokenResponse != null) {
            EventAppCustomerSharedPreferences.setTokenProperties(tokenResponse);
            authSuccess = true;
        }
        return authSuccess;
    }

    public static void addPoints(double paidAmount) throws Exception {
        AddPointsRequest apr;
        // A user id of zero or below is treated as no customer logged in, so the call fails before
        // any request is made.
        if (EventAppCustomerSharedPreferences.getUserId() <= 0) {
            throw new EventAppRestClientException(EventAppApplication.getContext().getString(R.string.no_user_logged), null);
        } else {
            // Positive extra stamps replace paidAmount entirely. Example: with 3 extra stamps and
            // loyalty type 0 the request carries stamps 3; with any other type it carries a paid
            // amount of 3. The paidAmount argument is ignored in both cases.
            if (EventAppCustomerSharedPreferences.getExtraStamps() > 0) {
                apr = new AddPointsRequest(String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()), "" + EventAppCustomerSharedPreferences.getUserId());
                if (EventAppMerchantSharedPreferences.getLoyaltyType() == 0) {
                    apr.setStamps(EventAppCustomerSharedPreferences.getExtraStamps());
                } else {
                    apr.setPaidAmount(EventAppCustomerSharedPreferences.getExtraStamps());
                }
            } else {
                apr = new AddPointsRequest(String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()), "" + EventAppCustomerSharedPreferences.getUserId());
                apr.setPaidAmount(paidAmount);
            }

            // Both branches get the same unit id. The points are then posted and updateUser
            // refreshes the user, balances, stamps and transactions; if the post throws, the
            // refresh is skipped.
            apr.setUnitId(EventAppCustomerSharedPreferences.getUnitId());
            EventAppMerchantClientStrategy.getInstance().addPoints(apr);
            updateUser(EventAppApplication.getContext());
        }
    }

    /**
     * Synchronously register the device to heartbeat device ws.
     *
     * @param context         The context used for GCM registration and the Android ID
     * @param avoidLoggedCase If we bypass the case where no user is logged in
     * @return The stored heartbeat device settings, mock settings when the mock service is used, or null.
     */
    public static HeartbeatDeviceResponse heartbeatDeviceRegistration(Context context, boolean avoidLoggedCase) {

        // Stays null when no merchant is logged in and avoidLoggedCase is false, unless the mock
        // setting replaces it at the end.
        HeartbeatDeviceResponse hbdr = null;

        if (EventAppMerchantSharedPreferences.isLoggedIn() || avoidLoggedCase) {

            // If we need to register
            if (EventAppMerchantSharedPreferences.isGCMRegistrationNeeded()) {
                GCMUtils gcm = new GCMUtils(context);
                gcm.register();

                // Checked again after register, so if registration is still needed a
                // CheckGooglePlayServices event is posted on the bus. The heartbeat steps below
                // run either way.
                if (EventAppMerchantSharedPreferences.isGCMRegistrationNeeded()) {
                    EventAppApplication.getEventBus().post(new BusEvents.CheckGooglePlayServices());
                }
            }

            // Get current settings to know the heartbeat device id
            String settings = EventAppHeartbeatSharedPreferences.getHeartbeatSettings();
            // With no stored settings, the device is created from the Android ID. If that throws,
            // the existing device is fetched by the same ID instead, and a failure there is only
            // logged.
            if (settings.isEmpty()) {
                try {
                    // Create the heartbeat device
                    EventAppHeartbeatClientStrategy.getInstance().postHeartBeatDevice(HeartBeatUtils.getAndroidId(context));
                    // If successful, we can consider it needs not to be updated
                    EventAppMerchantSharedPreferences.setHeartBeatDeviceNeedToBeUpdated(false);
                } catch (Exception e) {
                    // Fall back to fetching the existing heartbeat device
                    try {
                        EventAppHeartbeatClientStrategy.getInstance().getHeartBeatDevice(HeartBeatUtils.getAndroidId(context));
                    } catch (EventAppRestClientInternalServerErrorException e1) {
                        CrashlyticsUtils.logException(e1);
                    } catch (Exception e1) {
                        CrashlyticsUtils.logException(e1);
                    }

                }
            }
            Gson gson = new Gson();
            // Read again after the create or fetch attempts instead of reusing the empty value
            // read before them.
            settings = EventAppHeartbeatSharedPreferences.getHeartbeatSettings();
            hbdr = GsonInstrumentation.fromJson(gson, settings, HeartbeatDeviceResponse.class);

            // The Android ID is sent again when the parsed settings have no registration id, hold
            // one that differs from the stored GCM id in more than letter case, or the update flag
            // is set. A null parse skips this step.
            if (hbdr != null && (TextUtils.isEmpty(hbdr.gcmRegistrationId)
                    || !hbdr.gcmRegistrationId.equalsIgnoreCase(EventAppMerchantSharedPreferences.getGCMPropertyRegId())
                    || EventAppMerchantSharedPreferences.isHeartBeatDeviceNeedToBeUpdated())) {
                try {
                    // Post the Android ID associated to the registration ID
                    EventAppHeartbeatClientStrategy.getInstance().putAndroidId(HeartBeatUtils.getAndroidId(context), hbdr.pk);
                    // If successful, we can consider it needs not to be updated
                    EventAppMerchantSharedPreferences.setHeartBeatDeviceNeedToBeUpdated(false);
                } catch (EventAppRestClientInternalServerErrorException e) {
                    // On failure the update flag keeps its value and the exception is only logged,
                    // so a later call checks the same condition again.
                    CrashlyticsUtils.logException(e);
                } catch (Exception e) {
                    CrashlyticsUtils.logException(e);
                }

            }
        }

        // The mock setting overrides whatever was computed above, whether or not anyone is logged
        // in, with fixed values.
        if (EventAppApplication.getContext().getResources().getBoolean(R.bool.USE_MOCK_SERVICE)) {
            hbdr = new HeartbeatDeviceResponse();
            hbdr.pk = 1010;
            hbdr.androidId = "test";
            hbdr.gcmRegistrationId = "1337";
            hbdr.frequency = 1;
        }

        return hbdr;
    }

}
