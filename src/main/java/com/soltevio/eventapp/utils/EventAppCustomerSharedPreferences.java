/*
 * Keeps the signed-in customer's profile, card, balance, loyalty and token data in one private
 * SharedPreferences file, exposed through static getters and setters. Reads go through getInstance
 * and writes through getEditorInstance. Both lazily open the file from the application context and
 * share a single cached Editor. Each setter stages its value on that editor and then calls apply,
 * so any other edits staged on it are written too. setCard, setUser and setOldUser copy server
 * responses field by field into the same keys, getUser rebuilds a User from them, and
 * clearAllPreferences wipes the file and drops both cached references.
 */
package com.soltevio.eventapp.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.entity.User;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetUserFromScanResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetCardResponse;

import java.util.Date;

public class EventAppCustomerSharedPreferences {

    private static final String SHARED_PREFS_CUSTOMER = "SHARED_PREFS_CUSTOMER";
    private static final String SHARED_PREFS_CUSTOMER_LOYALTY_POINTS = "SHARED_PREFS_CUSTOMER_LOYALTY_POINTS";
    private static final String SHARED_PREFS_CUSTOMER_OLD_LOYALTY_POINTS = "SHARED_PREFS_CUSTOMER_OLD_LOYALTY_POINTS";
    private static final String SHARED_PREFS_CUSTOMER_QR = "SHARED_PREFS_CUSTOMER_QR";
    private static final String SHARED_PREFS_CUSTOMER_EMAIL = "SHARED_PREFS_CUSTOMER_EMAIL";
    private static final String SHARED_PREFS_CUSTOMER_FIRSTNAME = "SHARED_PREFS_CUSTOMER_FIRSTNAME";
    private static final String SHARED_PREFS_CUSTOMER_LASTNAME = "SHARED_PREFS_CUSTOMER_LASTNAME";
    private static final String SHARED_PREFS_CUSTOMER_PICTURE = "SHARED_PREFS_CUSTOMER_PICTURE";
    private static final String SHARED_PREFS_CUSTOMER_BIRTHDAY = "SHARED_PREFS_CUSTOMER_BIRTHDAY";
    private static final String SHARED_PREFS_CUSTOMER_GENDER = "SHARED_PREFS_CUSTOMER_GENDER";
    private static final String SHARED_PREFS_CUSTOMER_ID = "SHARED_PREFS_CUSTOMER_ID";
    private static final String SHARED_PREFS_CUSTOMER_UNIT_CODE = "SHARED_PREFS_CUSTOMER_UNIT_CODE";
    private static final String SHARED_PREFS_IS_COMMUNITY = "SHARED_PREFS_IS_COMMUNITY";
    private static final String SHARED_PREFS_OFFER_SELECTED = "SHARED_PREFS_OFFER_SELECTED";
    private static final String SHARED_PREFS_OFFER_SELECTED_NAME = "SHARED_PREFS_OFFER_SELECTED_NAME";
    private static final String SHARED_PREFS_OFFER_SELECTED_URL = "SHARED_PREFS_OFFER_SELECTED_URL";
    private static final String SHARED_PREFS_UNIT_DESCRIPTION = "SHARED_PREFS_UNIT_DESCRIPTION";
    /**
     * Unlike the other keys, the four public ones (balance, unit id, extra stamps and old balance)
     * can be matched outside this class, for example by a listener passed to addListener.
     */
    public static final String SHARED_PREFS_CUSTOMER_BALANCE = "SHARED_PREFS_CUSTOMER_BALANCE";
    private static final String SHARED_PREFS_CUSTOMER_BALANCE_RAW = "SHARED_PREFS_CUSTOMER_BALANCE_RAW";
    public static final String SHARED_PREFS_CUSTOMER_UNIT_ID = "SHARED_PREFS_CUSTOMER_UNIT_ID";

    private static final String SHARED_PREFS_CUSTOMER_SERIAL_NUMBER = "SHARED_PREFS_CUSTOMER_SERIAL_NUMBER";
    public static final String SHARED_PREFS_CUSTOMER_EXTRA_STAMPS_ID = "SHARED_PREFS_CUSTOMER_EXTRA_STAMPS_ID";

    private static final String SHARED_PREFS_CUSTOMER_CC_TIME_NEXT_EXP = "SHARED_PREFS_CUSTOMER_CC_TIME_NEXT_EXP";
    private static final String SHARED_PREFS_CUSTOMER_CC_TIME_PREV_EXP = "SHARED_PREFS_CUSTOMER_CC_TIME_PREV_EXP";
    public static final String SHARED_PREFS_CUSTOMER_BALANCE_OLD = "SHARED_PREFS_CUSTOMER_BALANCE_OLD";
    private static final String SHARED_PREFS_CUSTOMER_LAST_VISIT_DATE = "SHARED_PREFS_CUSTOMER_LAST_VISIT_DATE";

    private static final String SHARED_PREFS_CUSTOMER_IS_LINKED = "SHARED_PREFS_CUSTOMER_IS_LINKED";

    private static final String SHARED_PREFS_CUSTOMER_IS_VERIFIED = "SHARED_PREFS_CUSTOMER_IS_VERIFIED";

    private static final String SHARED_PREFS_CUSTOMER_ALLOW_DIRECT_MARKETING = "SHARED_PREFS_CUSTOMER_ALLOW_DIRECT_MARKETING";

    private static final String SHARED_PREFS_CUSTOMER_IS_ACTIVE = "SHARED_PREFS_CUSTOMER_IS_ACTIVE";

    private static final String SHARED_PREFS_CUSTOMER_CODE_IS_DIGITAL = "SHARED_PREFS_CUSTOMER_CODE_IS_DIGITAL";

    private static final String SHARED_PREFS_CUSTOMER_IS_JUST_REGISTERED = "SHARED_PREFS_CUSTOMER_IS_JUST_REGISTERED";

    private static final String SHARED_PREFS_CUSTOMER_REFRESH_TOKEN = "SHARED_PREFS_CUSTOMER_REFRESH_TOKEN";
    private static final String SHARED_PREFS_CUSTOMER_ACCESS_TOKEN = "SHARED_PREFS_CUSTOMER_ACCESS_TOKEN";
    private static final String SHARED_PREFS_CUSTOMER_TOKEN_EXPIRES_IN = "SHARED_PREFS_CUSTOMER_TOKEN_EXPIRES_IN";

    /**
     * Cached file handle and the one Editor shared by every setter; both are null until first use
     * and again after clearAllPreferences.
     */
    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;
    
    /**
     * Creates the shared editor together with the file handle, so a later getEditorInstance call
     * finds both already set.
     */
    private static SharedPreferences getInstance() {
        if (prefs == null) {
            prefs = EventAppApplication.getContext().getSharedPreferences(SHARED_PREFS_CUSTOMER, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return prefs;
    }

    /**
     * Reopens the file when either reference is null and replaces the editor along with it.
     */
    private static SharedPreferences.Editor getEditorInstance() {
        if (prefs == null || editor == null) {
            prefs = EventAppApplication.getContext().getSharedPreferences(SHARED_PREFS_CUSTOMER, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return editor;
    }

    /**
     * Stores the raw 64-bit pattern in a long slot, so these keys must be read through getDouble;
     * getLong would return the pattern itself, e.g. 1.0 comes back as 4607182418800017408. The
     * editor is returned unapplied, so the caller must call apply.
     */
    private static SharedPreferences.Editor putDouble(String key, double value) {
        return getEditorInstance().putLong(key, Double.doubleToRawLongBits(value));
    }

    /**
     * The default goes through the same bit conversion, so an unset key returns defaultValue
     * unchanged, e.g. -1 for getExtraStamps.
     */
    private static double getDouble(String key, double defaultValue) {
        return Double.longBitsToDouble(getInstance().getLong(key, Double.doubleToLongBits(defaultValue)));
    }

    /**
     * Clears through a fresh editor from edit() rather than the cached one, then nulls both
     * references so the next call reopens the file and builds a new editor.
     */
    public static void clearAllPreferences() {
        Log.d("CustomerPref", "************Clear all pref***********");
        getInstance().edit().clear().apply();
        prefs = null;
        editor = null;
    }

    public static int getCustomerLoyaltyPoints() {
        return getInstance().getInt(SHARED_PREFS_CUSTOMER_LOYALTY_POINTS, 0);
    }

    /**
     * getEditorInstance is called twice, but both calls return the same cached editor, so apply
     * writes the value staged on the line before.
     */
    public static void setCustomerLoyaltyPoints(int loyaltyPoints) {
        getEditorInstance().putInt(SHARED_PREFS_CUSTOMER_LOYALTY_POINTS, loyaltyPoints);
        getEditorInstance().apply();
    }

    public static int getCustomerOldLoyaltyPoints() {
        return getInstance().getInt(SHARED_PREFS_CUSTOMER_OLD_LOYALTY_POINTS, 0);
    }

    public static void setCustomerOldLoyaltyPoints(int loyaltyPoints) {
        getEditorInstance().putInt(SHARED_PREFS_CUSTOMER_OLD_LOYALTY_POINTS, loyaltyPoints);
        getEditorInstance().apply();
    }

    /**
     * Profile string getters return null when the key was never written or has been cleared.
     */
    public static String getEmail() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_EMAIL, null);
    }

    public static void setEmail(String email) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_EMAIL, email);
        getEditorInstance().apply();
    }

    public static String getFirstname() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_FIRSTNAME, null);
    }

    public static void setPicture(String picture) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_PICTURE, picture);
        getEditorInstance().apply();
    }

    public static String getPicture() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_PICTURE, null);
    }

    public static void setBirthday(String birthday) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_BIRTHDAY, birthday);
        getEditorInstance().apply();
    }

    public static String getBirthday() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_BIRTHDAY, null);
    }

    public static void setGender(String gender) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_GENDER, gender);
        getEditorInstance().apply();
    }

    public static String getGender() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_GENDER, null);
    }

    public static void setFirstname(String name) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_FIRSTNAME, name);
        getEditorInstance().apply();
    }

    public static String getLastname() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_LASTNAME, null);
    }

    public static void setLastname(String name) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_LASTNAME, name);
        getEditorInstance().apply();
    }

    /**
     * -1 means no user id has been stored.
     */
    public static long getUserId() {
        return getInstance().getLong(SHARED_PREFS_CUSTOMER_ID, -1);
    }

    /**
     * Private: the id is written only by setUser and setOldUser.
     */
    private static void setUserId(long id) {
        getEditorInstance().putLong(SHARED_PREFS_CUSTOMER_ID, id);
        getEditorInstance().apply();
    }

    public static String getUnitCode() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_UNIT_CODE, null);
    }

    public static void setUnitCode(String unitCode) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_UNIT_CODE, unitCode);
        getEditorInstance().apply();
    }

    public static boolean isCommunityUser() {
        return getInstance().getBoolean(SHARED_PREFS_IS_COMMUNITY, false);
    }

    public static void setCommunityUser(boolean isVikingUser) {
        getEditorInstance().putBoolean(SHARED_PREFS_IS_COMMUNITY, isVikingUser);
        getEditorInstance().apply();
    }

    /**
     * -1 when no offer has been chosen.
     */
    public static long getOfferSelected() {
        return getInstance().getLong(SHARED_PREFS_OFFER_SELECTED, -1);
    }

    public static void setOfferSelected(long offerSelected) {
        getEditorInstance().putLong(SHARED_PREFS_OFFER_SELECTED, offerSelected);
        getEditorInstance().apply();
    }

    public static String getOfferSelectedName() {
        return getInstance().getString(SHARED_PREFS_OFFER_SELECTED_NAME, null);
    }

    public static void setOfferSelectedName(String offerSelected) {
        getEditorInstance().putString(SHARED_PREFS_OFFER_SELECTED_NAME, offerSelected);
        getEditorInstance().apply();
    }

    public static String getOfferSelectedUrl() {
        return getInstance().getString(SHARED_PREFS_OFFER_SELECTED_URL, null);
    }

    public static void setOfferSelectedUrl(String offerSelected) {
        getEditorInstance().putString(SHARED_PREFS_OFFER_SELECTED_URL, offerSelected);
        getEditorInstance().apply();
    }

    public static String getUnitDescription() {
        return getInstance().getString(SHARED_PREFS_UNIT_DESCRIPTION, null);
    }

    public static void setUnitDescription(String description) {
        getEditorInstance().putString(SHARED_PREFS_UNIT_DESCRIPTION, description);
        getEditorInstance().apply();
    }

    /**
     * Read back from the bit pattern written by putDouble; 0 when unset.
     */
    public static double getBalance() {
        return getDouble(SHARED_PREFS_CUSTOMER_BALANCE, 0.);
    }

    public static void setBalance(double balance) {
        putDouble(SHARED_PREFS_CUSTOMER_BALANCE, balance).apply();
    }

    public static double getOldBalance() {
        return getDouble(SHARED_PREFS_CUSTOMER_BALANCE_OLD, 0.);
    }

    /**
     * Copies the currently stored balance under the old-balance key. It has to run before
     * setBalance stores a new value if the two are to be compared.
     */
    public static void setOldBalance() {
        putDouble(SHARED_PREFS_CUSTOMER_BALANCE_OLD, getBalance()).apply();
    }

    /**
     * 0, not -1, when no unit is stored.
     */
    public static long getUnitId() {
        return getInstance().getLong(SHARED_PREFS_CUSTOMER_UNIT_ID, 0);
    }

    public static void setUnitId(long unitId) {
        getEditorInstance().putLong(SHARED_PREFS_CUSTOMER_UNIT_ID, unitId).apply();
    }
    
    /**
     * setOldUser writes -1 here when the response has no value, which differs from the 0 returned
     * when the key was never written.
     */
    public static double getBalanceRaw() {
        return getDouble(SHARED_PREFS_CUSTOMER_BALANCE_RAW, 0.);
    }

    public static void setBalanceRaw(double balance) {
        putDouble(SHARED_PREFS_CUSTOMER_BALANCE_RAW, balance).apply();
    }
    
    public static void setTimeOfPreviousExpiration(String citycoins_time_of_previous_expiration) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_CC_TIME_PREV_EXP, citycoins_time_of_previous_expiration);
        getEditorInstance().apply();
    }
    
    /**
     * Unlike the profile strings, the expiration, visit date and serial getters default to an
     * empty string rather than null.
     */
    public static String getTimeOfPreviousExpiration() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_CC_TIME_PREV_EXP, "");
    }
    
    public static void setTimeOfNextExpiration(String citycoins_time_of_next_expiration) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_CC_TIME_NEXT_EXP, citycoins_time_of_next_expiration);
        getEditorInstance().apply();
    }
    
    public static String getTimeOfNextExpiration() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_CC_TIME_NEXT_EXP, "");
    }
    
    public static void setLastVisitDate(String lastVisitDate) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_LAST_VISIT_DATE, lastVisitDate);
        getEditorInstance().apply();
    }
    
    public static String getLastVisitDate() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_LAST_VISIT_DATE, "");
    }

    /**
     * putBoolean takes a primitive, so the Boolean is unboxed and a null argument throws
     * NullPointerException; the same holds for the other Boolean setters below.
     */
    public static void setIsLinked(Boolean isLinked) {
        getEditorInstance().putBoolean(SHARED_PREFS_CUSTOMER_IS_LINKED, isLinked);
        getEditorInstance().apply();
    }

    /**
     * False until setCard or setOldUser writes a value.
     */
    public static Boolean getIsLinked() {
        return getInstance().getBoolean(SHARED_PREFS_CUSTOMER_IS_LINKED, false);
    }

    public static void setIsVerified(Boolean isVerified) {
        getEditorInstance().putBoolean(SHARED_PREFS_CUSTOMER_IS_VERIFIED, isVerified);
        getEditorInstance().apply();
    }

    public static Boolean getIsVerified() {
        return getInstance().getBoolean(SHARED_PREFS_CUSTOMER_IS_VERIFIED, false);
    }

    public static void setAllowDirectMarketing(Boolean marketing) {
        getEditorInstance().putBoolean(SHARED_PREFS_CUSTOMER_ALLOW_DIRECT_MARKETING, marketing);
        getEditorInstance().apply();
    }

    public static Boolean getAllowDirectMarketing() {
        return getInstance().getBoolean(SHARED_PREFS_CUSTOMER_ALLOW_DIRECT_MARKETING, false);
    }

    public static void setIsActive(Boolean isActive) {
        getEditorInstance().putBoolean(SHARED_PREFS_CUSTOMER_IS_ACTIVE, isActive);
        getEditorInstance().apply();
    }

    public static Boolean getIsActive() {
        return getInstance().getBoolean(SHARED_PREFS_CUSTOMER_IS_ACTIVE, false);
    }

    public static void setCodeIsDigital(Boolean codeIsDigital) {
        getEditorInstance().putBoolean(SHARED_PREFS_CUSTOMER_CODE_IS_DIGITAL, codeIsDigital);
        getEditorInstance().apply();
    }

    public static Boolean getCodeIsDigital() {
        return getInstance().getBoolean(SHARED_PREFS_CUSTOMER_CODE_IS_DIGITAL, false);
    }

    public static void setIsJustRegistered(Boolean isJustRegistered) {
        getEditorInstance().putBoolean(SHARED_PREFS_CUSTOMER_IS_JUST_REGISTERED, isJustRegistered);
        getEditorInstance().apply();
    }

    public static Boolean getIsJustRegistered() {
        return getInstance().getBoolean(SHARED_PREFS_CUSTOMER_IS_JUST_REGISTERED, false);
    }

    /**
     * Null before any token is stored and after clearTokenProperties.
     */
    public static String getAccessToken() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_ACCESS_TOKEN, null);
    }

    public static void setAccessToken(String accessToken) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_ACCESS_TOKEN, accessToken);
        getEditorInstance().apply();
    }

    public static String getRefreshToken() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_REFRESH_TOKEN, null);
    }

    private static void setRefreshToken(String refreshToken) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_REFRESH_TOKEN, refreshToken);
        getEditorInstance().apply();
    }

    /**
     * Holds an absolute expiry time in epoch milliseconds, not a duration; -1 only if the key was
     * never written.
     */
    public static long getTokenExpiresIn() {
        return getInstance().getLong(SHARED_PREFS_CUSTOMER_TOKEN_EXPIRES_IN, -1);
    }

    /**
     * Turns a lifetime in seconds into a deadline: at time T with expiresIn 3600 it stores T +
     * 3,600,000 ms.
     */
    private static void setTokenExpiresIn(long expiresIn) {
        getEditorInstance().putLong(SHARED_PREFS_CUSTOMER_TOKEN_EXPIRES_IN, new Date().getTime() + expiresIn * 1000L);
        getEditorInstance().apply();
    }

    /**
     * Each helper applies separately, so the three values are written one after another, and
     * expires_in becomes a deadline on the way.
     */
    public static void setTokenProperties(AuthTokenResponse tokenResponse) {
        setAccessToken(tokenResponse.access_token);
        setTokenExpiresIn(tokenResponse.expires_in);
        setRefreshToken(tokenResponse.refresh_token);
    }

    /**
     * Passing -1 stores T - 1000, a moment already past, not the -1 that getTokenExpiresIn returns
     * for a key never set. The stored QR code is wiped here together with the tokens.
     */
    public static void clearTokenProperties() {
        setAccessToken(null);
        setTokenExpiresIn(-1);
        setRefreshToken(null);
        setQRCode(null);
    }

    /**
     * A state equal to "new" in any letter case marks the card unlinked, and any other state marks
     * it linked. getUnit must not return null, since both its pk and its code are read.
     */
    public static void setCard(GetCardResponse response) {
        if (response.getState()!= null && response.getState().equalsIgnoreCase("new")){
            setIsLinked(false);
        } else {
            setIsLinked(true);
        }
        setCodeIsDigital(response.isVirtual());

        setSerialNumber(response.getSerialNumber());
        setUnitId(response.getUnit().getPk());
        setUnitCode(response.getUnit().getCode());
    }

    /**
     * Unlike setOldUser, no defaults replace null values here, and birthday, balance and loyalty
     * keys keep whatever they held.
     */
    public static void setUser(User user) {
        setEmail(user.getEmail());
        setFirstname(user.getFirstName());
        setLastname(user.getLastName());
        setPicture(user.getImage());
        setGender(user.getGender());
        setUserId(user.getPk());
        setIsVerified(user.isVerified());
        setIsActive(user.isActive());
    }

    /**
     * Copies the older scan-response shape. Absent values get fixed defaults: balance 0, loyalty
     * points 0, raw balance -1, verified and active true, digital code false.
     */
    public static void setOldUser(GetUserFromScanResponse user) {
        setEmail(user.getMail());
        setFirstname(user.getFirstName());
        setLastname(user.getLastName());
        setPicture(user.getPicture());
        setGender(user.getGender());
        setBirthday(user.getBirthday());

        // The balance comes from getUnitBalance but the check is on getCitycoins, so a response
        // without citycoins stores 0 whatever its unit balance.
        if (user.getCitycoins() != null){
            setBalance(user.getUnitBalance());
        } else {
            setBalance(0.0);
        }

        setUnitId(user.getUnitId());
        setUnitCode(user.getUnitCode());
        setUserId(user.getUsrId());

        if (user.getLoyStamps() != null){
            setCustomerLoyaltyPoints(Integer.valueOf(user.getLoyStamps()));
        } else {
            setCustomerLoyaltyPoints(0);
        }

        setTimeOfPreviousExpiration(user.getLastNegativeInterest());

        if (user.getCoinsWithoutNegativeInterest() != null){
            setBalanceRaw(Double.valueOf(user.getCoinsWithoutNegativeInterest()));
        } else {
            setBalanceRaw(-1.);
        }

        setTimeOfNextExpiration(user.getNextCoinExpirationDate());
        // A missing linked flag counts as linked, as a missing card state does in setCard.
        if (user.getIsLinked() != null){
            setIsLinked(user.getIsLinked());
        } else {
            setIsLinked(true);
        }
        if (user.getIsVerified() != null){
            setIsVerified(user.getIsVerified());
        } else {
            setIsVerified(true);
        }
        if (user.getIsActive() != null){
            setIsActive(user.getIsActive());
        } else {
            setIsActive(true);
        }
        if (user.getCodeIsDigital() != null){
            setCodeIsDigital(user.getCodeIsDigital());
        } else {
            setCodeIsDigital(false);
        }
        setLastVisitDate(user.getLastVisitDate());
    }

    /**
     * Builds a new User from the stored profile. The id, verified flag and unit data are not
     * copied, and the Boolean getters supply false for keys never written.
     */
    public static User getUser() {
        User user = new User();

        user.setFirstName(getFirstname());
        user.setLastName(getLastname());
        user.setEmail(getEmail());
        user.setImage(getPicture());
        user.setBirthDate(getBirthday());
        user.setGender(getGender());
        user.setAllowsDirectMarketing(getAllowDirectMarketing());
        user.setActive(getIsActive());

        return user;
    }

    /**
     * Listeners attach to the cached SharedPreferences instance and are called with the key of
     * each value changed through apply.
     */
    public static void addListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        getInstance().registerOnSharedPreferenceChangeListener(listener);
    }

    public static void removeListener(SharedPreferences.OnSharedPreferenceChangeListener listener){
        getInstance().unregisterOnSharedPreferenceChangeListener(listener);
    }

    /**
     * The QR code is removed by clearTokenProperties as well as by clearAllPreferences.
     */
    public static String getQRCode() {
        return getInstance().getString(SHARED_PREFS_CUSTOMER_QR, null);
    }

    public static void setQRCode(String qrCode) {
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_QR, qrCode).apply();
    }

    /**
     * -1 when no value is stored; kept as a double bit pattern like the balances.
     */
    public static double getExtraStamps() {
        return getDouble(SHARED_PREFS_CUSTOMER_EXTRA_STAMPS_ID, -1);
    }

    public static void setExtraStamps(double extraStamps) {
        putDouble(SHARED_PREFS_CUSTOMER_EXTRA_STAMPS_ID, extraStamps).apply();
    }

    /**
     * Written by setCard; getSerialNumber returns an empty string when nothing is stored.
     */
    public static void setSerialNumber(String serialNumber){
        getEditorInstance().putString(SHARED_PREFS_CUSTOMER_SERIAL_NUMBER, serialNumber).apply();
    }

    public static String getSerialNumber(){
        return getInstance().getString(SHARED_PREFS_CUSTOMER_SERIAL_NUMBER, "");
    }

}
