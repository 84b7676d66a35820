/*
 * Keeps the merchant side's session and settings in one private Android SharedPreferences file,
 * through static getters and setters for login tokens, merchant profile, loyalty rules, an
 * in-progress payment transaction, push-registration values and a set of feature flags. Each
 * reader calls getInstance and the setters write through getEditorInstance. Both open the file
 * lazily from the application context and cache the preferences object together with one shared
 * editor. Setters stage a value on that shared editor and then call apply, so writes are
 * asynchronous and each apply also persists anything else staged on it. Composite setters such as
 * setTokenProperties, setSuperMerchant and setOldParameters spread one server response over
 * several keys, and clearAllPreferences wipes the file and drops the cached handles.
 */
package com.soltevio.eventapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetParametersResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyProgramResponse;

import java.util.Date;

/**
 * All members are static, so state lives only in the preferences file and the two cached handles,
 * and values survive process restarts until cleared.
 */
public class EventAppMerchantSharedPreferences {

    /**
     * Name of the preferences file; changing it would leave every value already stored under the
     * previous name unreachable.
     */
    private static final String SHARED_PREFS_NAME = "SHARED_PREFS_MERCHANT";

    /**
     * Each constant is a key inside that file, and the key text is what gets persisted, so
     * changing a string loses its stored value while renaming only the Java constant does not.
     */
    private static final String SHARED_PREFS_MERCHANT_ID = "SHARED_PREFS_MERCHANT_ID";
    private static final String SHARED_PREFS_MERCHANT_SELECTED_SPOT_ID = "SHARED_PREFS_MERCHANT_SELECTED_SPOT_ID";
    private static final String SHARED_PREFS_MERCHANT_ACCESS_TOKEN = "SHARED_PREFS_MERCHANT_ACCESS_TOKEN";
    /**
     * The _OLD keys hold the previous token set so that resetPreviousTokenProperties can roll back
     * to it.
     */
    private static final String SHARED_PREFS_MERCHANT_ACCESS_TOKEN_OLD = "SHARED_PREFS_MERCHANT_ACCESS_TOKEN_OLD";
    private static final String SHARED_PREFS_MERCHANT_REFRESH_TOKEN = "SHARED_PREFS_MERCHANT_REFRESH_TOKEN";
    private static final String SHARED_PREFS_MERCHANT_REFRESH_TOKEN_OLD = "SHARED_PREFS_MERCHANT_REFRESH_TOKEN_OLD";
    /**
     * Holds an absolute wall-clock instant in epoch milliseconds, not a duration, as
     * setTokenExpiresIn converts before writing.
     */
    private static final String SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN = "SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN";
    private static final String SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN_OLD = "SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN_OLD";
    private static final String SHARED_PREFS_MERCHANT_EMAIL = "SHARED_PREFS_MERCHANT_EMAIL";
    private static final String SHARED_PREFS_MERCHANT_QR = "SHARED_PREFS_MERCHANT_QR";
    private static final String SHARED_PREFS_MERCHANT_LOYALTY_PROGRAM = "SHARED_PREFS_MERCHANT_LOYALTY_PROGRAM";
    private static final String SHARED_PREFS_MERCHANT_PAYMENT_TRANSACTION_ID = "SHARED_PREFS_MERCHANT_PAYMENT_TRANSACTION_ID";
    private static final String SHARED_PREFS_MERCHANT_TRANSACTION_STATE = "SHARED_PREFS_MERCHANT_TRANSACTION_STATE";
    private static final String SHARED_PREFS_MERCHANT_TRANSACTION_STAMPS = "SHARED_PREFS_MERCHANT_TRANSACTION_STAMPS";
    private static final String SHARED_PREFS_MERCHANT_TRANSACTION_AMOUNT = "SHARED_PREFS_MERCHANT_TRANSACTION_AMOUNT";
    private static final String SHARED_PREFS_MERCHANT_TRANSACTION_CITYCOINS = "SHARED_PREFS_MERCHANT_TRANSACTION_CITYCOINS";
    private static final String SHARED_PREFS_MERCHANT_DISPLAY_NAME = "SHARED_PREFS_MERCHANT_DISPLAY_NAME";
    private static final String SHARED_PREFS_MERCHANT_PHONE_NUMBER = "SHARED_PREFS_MERCHANT_PHONE_NUMBER";
    private static final String SHARED_PREFS_MERCHANT_LOGGED_IN = "SHARED_PREFS_MERCHANT_LOGGED_IN";
    private static final String SHARED_PREFS_MERCHANT_USE_OLD_API = "SHARED_PREFS_MERCHANT_USE_OLD_API";
    private static final String SHARED_PREFS_MERCHANT_LOGO = "SHARED_PREFS_MERCHANT_LOGO";
    private static final String SHARED_PREFS_MERCHANT_NAME = "SHARED_PREFS_MERCHANT_NAME";
    /**
     * Loyalty type, flat fee and percentage fee are written together, either by setLoyaltyProgram
     * or by setOldLoyaltyProgram.
     */
    private static final String SHARED_PREFS_LOYALTY_TYPE = "SHARED_PREFS_LOYALTY_TYPE";
    private static final String SHARED_PREFS_LOYALTY_POINTS_FLAT_FEE = "SHARED_PREFS_LOYALTY_POINTS_FLAT_FEE";
    private static final String SHARED_PREFS_LOYALTY_POINTS_PERCENTAGE_FEE = "SHARED_PREFS_LOYALTY_POINTS_PERCENTAGE_FEE";

    private static final String SHARED_PREFS_MERCHANT_POINT_OF_SALES_ID = "SHARED_PREFS_MERCHANT_POINT_OF_SALES_ID";
    private static final String SHARED_PREFS_MERCHANT_POINT_OF_SALES_EXTERNAL_ID = "SHARED_PREFS_MERCHANT_POINT_OF_SALES_EXTERNAL_ID";
    private static final String SHARED_PREFS_MERCHANT_POINT_OF_SALES_QR = "SHARED_PREFS_MERCHANT_POINT_OF_SALES_QR";

    private static final String SHARED_PREFS_MERCHANT_APP_VERSION_FOR_WHATS_NEW = "SHARED_PREFS_MERCHANT_APP_VERSION_FOR_WHATS_NEW";
    private static final String SHARED_PREFS_MERCHANT_APP_VERSION_FROM_HEARTBEAT = "SHARED_PREFS_MERCHANT_APP_VERSION_FROM_HEARTBEAT";

    //GCM
    private static final String SHARED_PREFS_MERCHANT_GCM_REGISTRATION_NEEDED = "SHARED_PREFS_MERCHANT_GCM_REGISTRATION_NEEDED";
    private static final String SHARED_PREFS_MERCHANT_GCM_PROPERTY_REG_ID = "SHARED_PREFS_MERCHANT_GCM_PROPERTY_REG_ID";
    private static final String SHARED_PREFS_MERCHANT_GCM_REGISTERED_APP_VERSION = "SHARED_PREFS_MERCHANT_GCM_REGISTERED_APP_VERSION";
    private static final String SHARED_PREFS_MERCHANT_APP_VERSION = "SHARED_PREFS_MERCHANT_APP_VERSION";
    private static final String SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_MERCHANT = "SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_MERCHANT";
    private static final String SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_LOYALTY_GIFT = "SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_LOYALTY_GIFT";
    private static final String SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_OFFERS = "SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_OFFERS";


    private static final String SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DISABLED = "SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DISABLED";
    private static final String SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DURATION = "SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DURATION";
    /**
     * Most of these scanning and payment protection flags read as true when absent, so the feature
     * counts as disabled until false is stored; the viking-deals flag is the exception.
     */
    private static final String SHARED_PREFS_MERCHANT_SCANNING_TO_ADD_EXTRA_CC_DISABLED = "SHARED_PREFS_MERCHANT_SCANNING_TO_ADD_EXTRA_CC_DISABLED";
    private static final String SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_STAMPS_DISABLED = "SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_STAMPS_DISABLED";
    private static final String SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_PAYMENT_DISABLED = "SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_PAYMENT_DISABLED";
    private static final String SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_SERVER_PAYMENT_DISABLED = "SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_SERVER_PAYMENT_DISABLED";
    private static final String SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_VIKINGDEALS_DISABLED = "SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_VIKINGDEALS_DISABLED";
    private static final String SHARED_PREFS_MERCHANT_STAMP_VALUE = "SHARED_PREFS_MERCHANT_STAMP_VALUE";
    private static final String SHARED_PREFS_RESCAN_DURATION = "SHARED_PREFS_RESCAN_DURATION";

    private static final String SHARED_PREFS_MERCHANT_HEARTBEAT_DEVICE_NEED_TO_BE_UPDATED = "SHARED_PREFS_MERCHANT_HEARTBEAT_DEVICE_NEED_TO_BE_UPDATED";

    private static final String SHARED_PREFS_USER_SCANNING_TO_ADD_CC_DISABLED = "SHARED_PREFS_USER_SCANNING_TO_ADD_CC_DISABLED";
    /**
     * Cached handles used by every accessor: prefs is the opened file, and editor is the single
     * editor all setters stage changes on. clearAllPreferences sets both back to null so the next
     * access reopens the file.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    /**
     * Opens the file on first use and creates the shared editor alongside it, and later calls
     * return the cached object. It creates an editor only when prefs is null, so getEditorInstance
     * checks the editor separately.
     */
    private static SharedPreferences getInstance() {
        if (prefs == null) {
            prefs = EventAppApplication.getContext().getSharedPreferences(SHARED_PREFS_NAME,
                    Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return prefs;
    }

    /**
     * Reopens the file when either handle is null, which happens on first use or after
     * clearAllPreferences. Because the same editor comes back on every call, the put in one call
     * and the apply in the next act on the same pending batch.
     */
    private static SharedPreferences.Editor getEditorInstance() {
        if (prefs == null || editor == null) {
            prefs = EventAppApplication.getContext().getSharedPreferences(SHARED_PREFS_NAME,
                    Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return editor;
    }


    /**
     * An absent key reads as true, so user scanning to add CC counts as disabled until false is
     * stored.
     */
    public static boolean isUserScanningToAddCCDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_USER_SCANNING_TO_ADD_CC_DISABLED, true);
    }

    public static void setUserScanningToAddCCDisabled(boolean disabled) {
        getEditorInstance().putBoolean(SHARED_PREFS_USER_SCANNING_TO_ADD_CC_DISABLED, disabled);
        getEditorInstance().apply();
    }


    /**
     * Defaults to true, so a fresh or cleared store reports that the device needs updating until
     * false is stored.
     */
    public static boolean isHeartBeatDeviceNeedToBeUpdated() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_HEARTBEAT_DEVICE_NEED_TO_BE_UPDATED, true);
    }

    public static void setHeartBeatDeviceNeedToBeUpdated(boolean needToBeUpdated) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_HEARTBEAT_DEVICE_NEED_TO_BE_UPDATED, needToBeUpdated);
        getEditorInstance().apply();
    }

    /**
     * -1 marks that no merchant id has been stored; getMerchant copies this value, -1 included,
     * into the Merchant pk.
     */
    public static long getMerchantId() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_ID, -1);
    }

    public static void setMerchantId(long id) {
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_ID, id);
        getEditorInstance().apply();
    }

    public static long getMerchantSelectedSpotId() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_SELECTED_SPOT_ID, -1);
    }

    public static void setMerchantSelectedSpotId(long id) {
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_SELECTED_SPOT_ID, id);
        getEditorInstance().apply();
    }

    public static String getAccessToken() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_ACCESS_TOKEN, null);
    }

    /**
     * Passing null has the same effect as removing the key, so getAccessToken returns null again.
     */
    public static void setAccessToken(String accessToken) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_ACCESS_TOKEN, accessToken);
        getEditorInstance().apply();
    }

    /**
     * Holds the access token that was current before the last setTokenProperties call, or null if
     * none was snapshotted.
     */
    public static String getOldAccessToken() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_ACCESS_TOKEN_OLD, null);
    }

    public static void setOldAccessToken(String accessToken) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_ACCESS_TOKEN_OLD, accessToken);
        getEditorInstance().apply();
    }

    public static String getRefreshToken() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_REFRESH_TOKEN, null);
    }

    public static void setRefreshToken(String refreshToken) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_REFRESH_TOKEN, refreshToken);
        getEditorInstance().apply();
    }

    public static String getOldRefreshToken() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_REFRESH_TOKEN_OLD, null);
    }

    public static void setOldRefreshToken(String refreshToken) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_REFRESH_TOKEN_OLD, refreshToken);
        getEditorInstance().apply();
    }

    /**
     * Returns the epoch-millisecond instant written by setTokenExpiresIn, or -1 if nothing was
     * ever stored; it is not a count of seconds.
     */
    public static long getTokenExpiresIn() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN, -1);
    }

    /**
     * Converts a lifetime in seconds into an absolute instant. Example: expiresIn 3600 stores now
     * + (3600 - 120) * 1000 = now + 3,480,000 ms, 58 minutes ahead. An expiresIn of 120 stores the
     * current time, and smaller values store a time already past: the -1 passed by
     * clearTokenProperties gives now - 121,000 ms.
     */
    private static void setTokenExpiresIn(long expiresIn) {
        // Stores the absolute expiry time in milliseconds, 120 seconds before the token really expires.
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN, new Date().getTime() + (expiresIn - 120) * 1000);
        getEditorInstance().apply();
    }

    /**
     * Already an absolute instant, because setTokenProperties copies it verbatim from
     * getTokenExpiresIn.
     */
    public static long getOldTokenExpiresIn() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN_OLD, -1);
    }

    /**
     * Stores the value unchanged, unlike setTokenExpiresIn, because it receives an instant that
     * was already converted.
     */
    private static void setOldTokenExpiresIn(long expiresIn) {
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN_OLD, expiresIn);
        getEditorInstance().apply();
    }

    /**
     * Snapshots the current access token, expiry and refresh token into the _OLD keys before
     * overwriting them. The order matters: writing the new values first would make the snapshot
     * equal the new set and leave nothing to roll back to. Each call replaces the previous
     * snapshot, so only one level of rollback exists.
     */
    public static void setTokenProperties(AuthTokenResponse tokenResponse) {
        setOldAccessToken(getAccessToken());
        setOldTokenExpiresIn(getTokenExpiresIn());
        setOldRefreshToken(getRefreshToken());

        // Reads public fields of the response directly, so tokenResponse must not be null, and
        // expires_in is taken as seconds from now.
        setAccessToken(tokenResponse.access_token);
        setTokenExpiresIn(tokenResponse.expires_in);
        setRefreshToken(tokenResponse.refresh_token);
    }

    /**
     * Restores the set saved by the last setTokenProperties and leaves the _OLD keys in place, so
     * a second call restores the same values. With no snapshot stored, the tokens become null and
     * the expiry -1.
     */
    public static void resetPreviousTokenProperties() {
        setAccessToken(getOldAccessToken());
        // Writes the expiry directly instead of calling setTokenExpiresIn, which would subtract
        // 120 seconds and add the current time again to a value that is already an absolute
        // instant.
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_TOKEN_EXPIRES_IN, getOldTokenExpiresIn());
        getEditorInstance().apply();
        setRefreshToken(getOldRefreshToken());
    }

    /**
     * Clears only the live tokens; the _OLD snapshot stays, so resetPreviousTokenProperties can
     * still restore it afterwards.
     */
    public static void clearTokenProperties() {
        setAccessToken(null);
        // Goes through the converting setter, so the stored expiry becomes the current time minus
        // 121 seconds rather than -1.
        setTokenExpiresIn(-1);
        setRefreshToken(null);
    }

    public static String getEmail() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_EMAIL, null);
    }

    /**
     * Private: email is written only through setShop and setOldParameters.
     */
    private static void setEmail(String email) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_EMAIL, email);
        getEditorInstance().apply();
    }

    public static String getMerchantQRCode() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_QR, null);
    }

    public static void setMerchantQRCode(String qrCode) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_QR, qrCode);
        getEditorInstance().apply();
    }

    /**
     * -1 means no loyalty program id has been stored.
     */
    public static long getLoyaltyProgramId() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_LOYALTY_PROGRAM, -1);
    }

    public static void setLoyaltyProgramId(long loyaltyProgramId) {
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_LOYALTY_PROGRAM, loyaltyProgramId);
        getEditorInstance().apply();
    }

    /**
     * The payment-transaction accessors are synchronized on the class, so a reset cannot
     * interleave with a get or set of these keys from another of these methods on another thread.
     */
    public synchronized static long getPaymentTransactionID() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_PAYMENT_TRANSACTION_ID, -1);
    }

    public synchronized static void setPaymentTransactionID(long paymentTransactionID) {
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_PAYMENT_TRANSACTION_ID, paymentTransactionID);
        getEditorInstance().apply();
    }

    /**
     * Removes all five transaction keys so every getter falls back to its default: id, stamps,
     * amount and city coins read -1, and the state reads NEW. Each removal is applied on its own.
     */
    public synchronized static void resetPaymentTransaction() {
        getEditorInstance().remove(SHARED_PREFS_MERCHANT_PAYMENT_TRANSACTION_ID).apply();
        getEditorInstance().remove(SHARED_PREFS_MERCHANT_TRANSACTION_STATE).apply();
        getEditorInstance().remove(SHARED_PREFS_MERCHANT_TRANSACTION_STAMPS).apply();
        getEditorInstance().remove(SHARED_PREFS_MERCHANT_TRANSACTION_CITYCOINS).apply();
        getEditorInstance().remove(SHARED_PREFS_MERCHANT_TRANSACTION_AMOUNT).apply();
    }

    /**
     * NEW is returned both before any transaction starts and after resetPaymentTransaction.
     */
    public synchronized static String getPaymentTransactionState() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_TRANSACTION_STATE, "NEW");
    }

    public synchronized static void setPaymentTransactionState(String transactionState) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_TRANSACTION_STATE, transactionState);
        getEditorInstance().apply();
    }

    /**
     * putDouble only stages the value on the shared editor; the apply here is what persists it.
     */
    public synchronized static void setPaymentTransactionStamps(double transactionStamps) {
        putDouble(SHARED_PREFS_MERCHANT_TRANSACTION_STAMPS, transactionStamps);
        getEditorInstance().apply();
    }

    /**
     * Returns -1 when the key is absent, which getDouble detects with contains before decoding any
     * bits.
     */
    public synchronized static double getPaymentTransactionStamps() {
        return getDouble(SHARED_PREFS_MERCHANT_TRANSACTION_STAMPS, -1);
    }

    public synchronized static void setPaymentTransactionAmount(double transactionAmount) {
        putDouble(SHARED_PREFS_MERCHANT_TRANSACTION_AMOUNT, transactionAmount);
        getEditorInstance().apply();
    }

    public synchronized static double getPaymentTransactionAmount() {
        return getDouble(SHARED_PREFS_MERCHANT_TRANSACTION_AMOUNT, -1);
    }

    public synchronized static void setPaymentTransactionCityCoins(double transactionCoins) {
        putDouble(SHARED_PREFS_MERCHANT_TRANSACTION_CITYCOINS, transactionCoins);
        getEditorInstance().apply();
    }

    public synchronized static double getPaymentTransactionCityCoins() {
        return getDouble(SHARED_PREFS_MERCHANT_TRANSACTION_CITYCOINS, -1);
    }

    /**
     * Defaults to an empty string, unlike getEmail and getName, which default to null.
     */
    public static String getDisplayName() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_DISPLAY_NAME, "");
    }

    private static void setDisplayName(String displayName) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_DISPLAY_NAME, displayName);
        getEditorInstance().apply();
    }

    public static String getPhoneNumber() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_PHONE_NUMBER, "");
    }

    private static void setPhoneNumber(String phoneNumber) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_PHONE_NUMBER, phoneNumber);
        getEditorInstance().apply();
    }

    /**
     * Stores the merchant id and, when the image is non-null, the logo. An empty image is saved as
     * null so getLogo reports no logo, while a null image leaves any earlier logo untouched.
     * Example: image "" clears the logo, and image null keeps whatever was stored before.
     */
    public static void setSuperMerchant(Merchant merchant) {
        setMerchantId(merchant.getPk());
        if (merchant.getImage() != null) {
            if (merchant.getImage().isEmpty()) {
                setLogo(null);
            } else {
                setLogo(merchant.getImage());
            }
        }
    }

    /**
     * Writes email, display name and phone from the merchant; the merchant id is not touched here,
     * since setSuperMerchant stores it.
     */
    public static void setShop(Merchant merchant) {
        setEmail(merchant.getMail());
        setDisplayName(merchant.getName());
        setPhoneNumber(merchant.getPhone());
    }

    /**
     * Derives the loyalty type from the fixed stamps value: zero fixed stamps selects type 1, and
     * any other value selects type 0. Example: fixed 0 and percentage 5 store type 1, flat fee 0
     * and percentage 5, while fixed 2 stores type 0 and flat fee 2.
     */
    public static void setLoyaltyProgram(GetLoyaltyProgramResponse response) {
        if (response.getStampsPerPurchaseFixed() == 0) {
            setLoyaltyType(1);
        } else {
            setLoyaltyType(0);
        }

        setLoyaltyPointsFlatFee(response.getStampsPerPurchaseFixed());
        setLoyaltyPointsPercentageFee(response.getStampsPerPurchasePercentage());
    }

    /**
     * Old-API variant that copies the loyalty type straight from the response instead of deriving
     * it. The three setters take boxed values and unbox them for putInt or putDouble, so none of
     * the response fields may be null.
     */
    public static void setOldLoyaltyProgram(com.soltevio.eventapp.service.fourgsdto.oldapi.GetLoyaltyProgramResponse response) {
        setLoyaltyType(response.getLoyaltyType());
        setLoyaltyPointsFlatFee(response.getLoyaltyPointsPerPurchaseFixed());
        setLoyaltyPointsPercentageFee(response.getLoyaltyPointsPerPurchasePercentage());
    }

    /**
     * Old-API counterpart of setShop combined with the logo handling of setSuperMerchant; the
     * parameters name goes into both the display-name key and the name key, and no merchant id is
     * written.
     */
    public static void setOldParameters(GetParametersResponse parameters) {
        setDisplayName(parameters.getName());
        setPhoneNumber(parameters.getPhone());
        setEmail(parameters.getMail());

        if (parameters.getLogo() != null) {
            if (parameters.getLogo().isEmpty()) {
                setLogo(null);
            } else {
                setLogo(parameters.getLogo());
            }
        }

        setName(parameters.getName());
    }

    /**
     * Unregisters from the same preferences object the readers use, opening the file first if it
     * is not open yet.
     */
    public static void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener) {
        getInstance().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * Defaults to false, so a fresh or cleared store reports logged out.
     */
    public static boolean isLoggedIn() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_LOGGED_IN, false);
    }

    public static void setLoggedIn(boolean isLoggedIn) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_LOGGED_IN, isLoggedIn);
        getEditorInstance().apply();
    }

    public static boolean isMerchantScanningToExtraCCDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_SCANNING_TO_ADD_EXTRA_CC_DISABLED, true);
    }

    public static void setMerchantScanningToExtraCCDisabled(boolean disabled) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_SCANNING_TO_ADD_EXTRA_CC_DISABLED, disabled);
        getEditorInstance().apply();
    }

    public static boolean isMerchantProtectionStampDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_STAMPS_DISABLED, true);
    }

    public static void setMerchantProtectionStampDisabled(boolean disabled) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_STAMPS_DISABLED, disabled);
        getEditorInstance().apply();
    }

    /**
     * This defaults to true, so the old API is used until it is switched off.
     */
    public static boolean isUsingOldAPI() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_USE_OLD_API, true);
    }

    public static void setUseOldAPI(boolean useOldAPI) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_USE_OLD_API, useOldAPI);
        getEditorInstance().apply();
    }

    /**
     * Unlike the other protection flags, this one defaults to false, so this protection is not
     * disabled until true is stored.
     */
    public static boolean isMerchantProtectionVikingDealsDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_VIKINGDEALS_DISABLED, false);
    }

    public static void setMerchantProtectionVikingDealsDisabled(boolean disabled) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_VIKINGDEALS_DISABLED, disabled);
        getEditorInstance().apply();
    }

    /**
     * Payment counts as disabled if either the server flag or the local flag is true, and each
     * reads true when absent, so payment reads enabled only when both have been stored as false.
     * Example: server stored false and local absent still gives true.
     */
    public static boolean isPaymentDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_SERVER_PAYMENT_DISABLED, true) || getInstance().getBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_PAYMENT_DISABLED, true);
    }

    /**
     * Sets only the local half of the pair combined by isPaymentDisabled.
     */
    public static void setMerchantPaymentDisabled(boolean disabled) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_PAYMENT_DISABLED, disabled);
        getEditorInstance().apply();
    }

    public static void setMerchantServerPaymentDisabled(boolean disabled) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_SERVER_PAYMENT_DISABLED, disabled);
        getEditorInstance().apply();
    }

    /**
     * Reads only the local flag, whereas isPaymentDisabled also takes the server flag into
     * account.
     */
    public static boolean isMerchantPaymentDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_PAYMENT_DISABLED, true);
    }

    /**
     * Empty string when no external id has been stored.
     */
    public static String getPointOfSaleExternalId() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_POINT_OF_SALES_EXTERNAL_ID, "");
    }

    public static void setPointOfSaleExternalId(String value) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_POINT_OF_SALES_EXTERNAL_ID, value);
        getEditorInstance().apply();
    }

    public static String getPointOfSaleQr() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_POINT_OF_SALES_QR, "");
    }

    public static void setPointOfSaleQr(String value) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_POINT_OF_SALES_QR, value);
        getEditorInstance().apply();
    }

    public static boolean isMerchantServerPaymentDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_SCANNING_PROTECTION_SERVER_PAYMENT_DISABLED, true);
    }

    /**
     * Defaults to false, so auto-logout after a successful transaction stays enabled until this
     * flag is set to true.
     */
    public static boolean isMerchantAutoLogoutAfterScanningSucceedsDisabled() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DISABLED, false);
    }

    public static void setMerchantAutoLogoutAfterScanningSucceedsDisabled(boolean disabled) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DISABLED, disabled);
        getEditorInstance().apply();
    }

    //GCM Functions
    public static String getGCMPropertyRegId() {
        // Empty string rather than null when no registration id is stored.
        return getInstance().getString(SHARED_PREFS_MERCHANT_GCM_PROPERTY_REG_ID, "");
    }

    public static void setGCMPropertyRegId(String GCMPropertyRegId) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_GCM_PROPERTY_REG_ID, GCMPropertyRegId);
        getEditorInstance().apply();
    }

    /**
     * The result is boxed from getBoolean, which returns a primitive, so it is never null and
     * callers may unbox it directly.
     */
    public static Boolean isOffersUpdateNeeded() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_OFFERS, false);
    }

    public static void setOffersUpdateNeeded(Boolean offersUpdateNeeded) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_OFFERS, offersUpdateNeeded);
        getEditorInstance().apply();
    }

    public static Boolean isMerchantUpdateNeeded() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_MERCHANT, false);
    }

    public static void setMerchantUpdateNeeded(Boolean merchantUpdateNeeded) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_MERCHANT, merchantUpdateNeeded);
        getEditorInstance().apply();
    }

    public static Boolean isLoyaltyGiftUpdateNeeded() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_LOYALTY_GIFT, false);
    }

    public static void setLoyaltyGiftUpdateNeeded(Boolean loyaltyGiftUpdateNeeded) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_APPLICATION_UPDATE_LOYALTY_GIFT, loyaltyGiftUpdateNeeded);
        getEditorInstance().apply();
    }

    /**
     * True when the merchant, loyalty-gift or offers flag is raised.
     */
    public static Boolean isUpdateNeeded() {
        return isMerchantUpdateNeeded() || isLoyaltyGiftUpdateNeeded() || isOffersUpdateNeeded();
    }

    /**
     * -1 when no app version has been recorded for the registration.
     */
    public static int getGCMRegisteredAppVersion() {
        return getInstance().getInt(SHARED_PREFS_MERCHANT_GCM_REGISTERED_APP_VERSION, -1);
    }

    public static void setGCMRegisteredAppVersion(int registeredAppVersion) {
        getEditorInstance().putInt(SHARED_PREFS_MERCHANT_GCM_REGISTERED_APP_VERSION, registeredAppVersion);
        getEditorInstance().apply();
    }

    /**
     * Builds a new Merchant from stored fields only. Logo and name are not copied, and unset
     * values come back as their defaults: email null, pk -1, display name and phone empty.
     */
    public static Merchant getMerchant() {
        Merchant merchant = new Merchant();
        merchant.setMail(getEmail());
        merchant.setPk(getMerchantId());
        merchant.setName(getDisplayName());
        merchant.setPhone(getPhoneNumber());
        return merchant;
    }

    public static String getAppVersionForWhatsNew() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_APP_VERSION_FOR_WHATS_NEW, null);
    }

    public static void setAppVersionForWhatsNew(String appVersion) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_APP_VERSION_FOR_WHATS_NEW, appVersion);
        getEditorInstance().apply();
    }

    public static String getAppVersionFromHeartbeat() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_APP_VERSION_FROM_HEARTBEAT, null);
    }

    public static void setAppVersionFromHeartbeat(String appVersion) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_APP_VERSION_FROM_HEARTBEAT, appVersion);
        getEditorInstance().apply();
    }

    /**
     * Removes the key so getAppVersionFromHeartbeat returns null again.
     */
    public static void resetAppVersionFromHeartbeat() {
        getEditorInstance().remove(SHARED_PREFS_MERCHANT_APP_VERSION_FROM_HEARTBEAT);
        getEditorInstance().apply();
    }

    public static String getAppVersion() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_APP_VERSION, null);
    }

    public static void setAppVersion(String appVersion) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_APP_VERSION, appVersion);
        getEditorInstance().apply();
    }

    public static long getLogoutAfterTransactionSucceedsDuration() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DURATION, Constants.LOGOUT_WHEN_TRANSACTION_ENDED_AFTER_MS_DEFAULT);
    }

    /**
     * Stored as an int, while the logout duration is a long. Reading a key with getLong that was
     * written with putInt, or the reverse, throws ClassCastException, so this key must be written
     * only through setRescanUserCardDuration.
     */
    public static int getRescanUserCardDuration() {
        return getInstance().getInt(SHARED_PREFS_RESCAN_DURATION, Constants.BLOCK_USER_TIME_DEFAULT);
    }

    public static void setRescanUserCardDuration(int value) {
        getEditorInstance().putInt(SHARED_PREFS_RESCAN_DURATION, value);
        getEditorInstance().apply();
    }

    public static void setLogoutAfterTransactionSucceedsDuration(long duration) {
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_AUTO_LOGOUT_AFTER_TRANSACTION_SUCCEEDS_DURATION, duration);
        getEditorInstance().apply();
    }

    public static long getStampProtectionValue() {
        return getInstance().getLong(SHARED_PREFS_MERCHANT_STAMP_VALUE, Constants.SHARED_PREFS_MERCHANT_STAMP_VALUE_DEFAULT);
    }

    public static void setStampProtectionValue(long value) {
        getEditorInstance().putLong(SHARED_PREFS_MERCHANT_STAMP_VALUE, value);
        getEditorInstance().apply();
    }

    public static void setGCMRegistrationNeeded(boolean registrationNeeded) {
        getEditorInstance().putBoolean(SHARED_PREFS_MERCHANT_GCM_REGISTRATION_NEEDED, registrationNeeded);
        getEditorInstance().apply();
    }

    /**
     * Null both when no logo was ever set and when the last merchant or parameters response
     * carried an empty logo.
     */
    public static String getLogo() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_LOGO, null);
    }

    private static void setLogo(String logoURL) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_LOGO, logoURL);
        getEditorInstance().apply();
    }

    /**
     * Written only by setOldParameters, and null until then.
     */
    public static String getName() {
        return getInstance().getString(SHARED_PREFS_MERCHANT_NAME, null);
    }

    private static void setName(String name) {
        getEditorInstance().putString(SHARED_PREFS_MERCHANT_NAME, name);
        getEditorInstance().apply();
    }

    /**
     * Reads 0 when unset, which is also the value setLoyaltyProgram stores when the fixed stamps
     * count is non-zero.
     */
    public static Integer getLoyaltyType() {
        return getInstance().getInt(SHARED_PREFS_LOYALTY_TYPE, 0);
    }

    /**
     * type must not be null, since putInt unboxes it.
     */
    private static void setLoyaltyType(Integer type) {
        getEditorInstance().putInt(SHARED_PREFS_LOYALTY_TYPE, type);
        getEditorInstance().apply();
    }

    public static Integer getLoyaltyPointsFlatFee() {
        return getInstance().getInt(SHARED_PREFS_LOYALTY_POINTS_FLAT_FEE, 0);
    }

    private static void setLoyaltyPointsFlatFee(Integer flatFee) {
        getEditorInstance().putInt(SHARED_PREFS_LOYALTY_POINTS_FLAT_FEE, flatFee);
        getEditorInstance().apply();
    }

    /**
     * Decoded from long bits by getDouble, and 0 when unset.
     */
    public static Double getLoyaltyPointsPercentageFee() {
        return getDouble(SHARED_PREFS_LOYALTY_POINTS_PERCENTAGE_FEE, 0);
    }

    private static void setLoyaltyPointsPercentageFee(Double percentageFee) {
        putDouble(SHARED_PREFS_LOYALTY_POINTS_PERCENTAGE_FEE, percentageFee);
        getEditorInstance().apply();
    }

    /**
     * Defaults to true, so registration is reported as needed until false is stored through
     * setGCMRegistrationNeeded.
     */
    public static Boolean isGCMRegistrationNeeded() {
        return getInstance().getBoolean(SHARED_PREFS_MERCHANT_GCM_REGISTRATION_NEEDED, true);
    }

    /**
     * Clears every key in the file through a separate new editor. It then drops both cached
     * handles, so the next access reopens the file and creates a fresh shared editor.
     */
    public static void clearAllPreferences() {
        getInstance().edit().clear().apply();
        prefs = null;
        editor = null;
    }

    // Doubles are stored as their raw long bits.
    private static double getDouble(final String key, final double def) {
        // The contains check is needed because a double default cannot be passed through getLong;
        // without it an absent key would decode 0 bits as 0.0 instead of def. prefs is read
        // directly, and it is non-null because getInstance already ran earlier in the same
        // expression.
        return !getInstance().contains(key) ? def : Double.longBitsToDouble(prefs.getLong(key, 0));
    }

    /**
     * Stages the bits without applying them, so every caller follows with apply. Example: 1.5 is
     * stored as the long 4609434218613702656 and decodes back to exactly 1.5. The key then holds a
     * long, so reading it with getFloat or getString would throw ClassCastException.
     */
    private static void putDouble(final String key, final double value) {
        getEditorInstance().putLong(key, Double.doubleToRawLongBits(value));
    }
}
