/*
 * Holds the app's shared static values: intent-extra and bundle keys, transaction state strings,
 * analytics event and property names, timeout durations in milliseconds and one shared date
 * format. Nearly all are final; AUTHORITY and USE_OLD_LOYALTY_API are the exceptions, and
 * EventAppApplication.onCreate overwrites both at process start, so code that runs earlier sees
 * null and true.
 */
package com.soltevio.eventapp;

import java.text.SimpleDateFormat;

public class Constants {

	/**
	 * Null until EventAppApplication.onCreate sets it to the package name plus
	 * ".EventAppProvider", so any provider URI built from it before then would start with null.
	 */
	public static String AUTHORITY;

	public static final int BLOCK_USER_TIME_DEFAULT = 1;
	/**
	 * Milliseconds in BLOCK_USER_TIME_DEFAULT hours: 1000 * 60 * 60 * 1 = 3,600,000, one hour. The
	 * product is int, so a default above 596 hours would overflow past 2,147,483,647.
	 */
	public static final int BLOCK_USERUTILS_TIME = 1000 * 60 * 60 * BLOCK_USER_TIME_DEFAULT;
	public static final int HEARTBEAT_DEFAULT_INTERVAL = 15;

	/**
	 * Defaults to true but is replaced at startup with the value stored in merchant shared
	 * preferences.
	 */
	public static boolean USE_OLD_LOYALTY_API = true;

	public static final String CITY_ID = "city_id";
	public static final String UNIT_ID = "unit_id";
	public static final String AMOUNT = "amount";
	public static final String TRANSACTION_ID = "transactionID";
	public static final String TRANSACTION_STATE = "transactionState";
	public static final String IS_UPDATE = "IS_UPDATE";
	public static final String CALL_TYPE = "call_type";
	public static final String NEWSLETTER_FROM_SCANNING = "NEWSLETTER_FROM_SCANNING";
	public static final String RESET_PASSWORD = "RESET_PASSWORD";

	public static final String VALUE = "value";
	public static final String VALUE2 = "value2";

	public static final String MERCHANT_BASIC = "merchant_basic";
	public static final String USER_BASIC = "user_basic";

	/**
	 * Transaction states are upper-case strings, so matching against them must be exact and
	 * case-sensitive.
	 */
	public static final String transaction_new = "NEW";
	public static final String transaction_pending = "PENDING";
	public static final String transaction_completed = "COMPLETED";
	public static final String transaction_failed = "FAILED";
	public static final String transaction_cancelled = "CANCELLED";

	// MIXPANEL
	public static final String MIXPANEL_DATA_SYNC_EVENT = "clProApp_Datasync";
	public static final String MIXPANEL_INSPECT_BALANCE_EVENT = "clProApp_InspectBalance";
	public static final String MIXPANEL_EMAIL_UPDATE_EVENT = "clProApp_EmailUpdate";
	public static final String MIXPANEL_LOGIN_EVENT = "clProApp_Login";
	public static final String MIXPANEL_REWARD_EVENT = "clProApp_Reward";
	public static final String MIXPANEL_REDEEM_OFFER_EVENT = "clProApp_RedeemOffer";
	public static final String MIXPANEL_NEWSLETTER_OPEN_EVENT = "clProApp_NewsletterOpen";
	public static final String MIXPANEL_NEWSLETTER_READ_EVENT = "clProApp_NewsletterRead";
	public static final String MIXPANEL_SETTINGS_CHANGED_EVENT = "clProApp_ChangeSettings";
	public static final String MIXPANEL_APP_UPDATED = "clProApp_Updated";
	public static final String MIXPANEL_REGISTER_EVENT = "clProApp_EmailProvide";
	public static final String MIXPANEL_APP_PASSWORD_CHANGE = "clUserShared_PasswordChange";
	public static final String MIXPANEL_APP_PASSWORD_RESET = "clUserShared_PasswordReset";


	public static final String MIXPANEL_USERS_PROPERTY_ACCEPTED_TERMS_CONDITIONS = "acceptedTermsAndConditions";
	/**
	 * The "$"-prefixed names are Mixpanel's reserved profile properties, which it shows as
	 * built-in fields rather than custom ones.
	 */
	public static final String MIXPANEL_USERS_PROPERTY_CREATED = "$created";
	public static final String MIXPANEL_USERS_PROPERTY_FIRSTNAME = "$first_name";
	public static final String MIXPANEL_USERS_PROPERTY_LASTNAME = "$last_name";
	public static final String MIXPANEL_USERS_PROPERTY_EMAIL = "$email";
	public static final String MIXPANEL_USERS_PROPERTY_GENDER = "gender";
	public static final String MIXPANEL_USERS_PROPERTY_BIRTHDAY = "birthday";
	public static final String MIXPANEL_USERS_PROPERTY_PICTURE = "picture";
	public static final String MIXPANEL_USERS_PROPERTY_ALLOWS_DIRECT_MARKETING = "allowsDirectMarketing";
	public static final String MIXPANEL_USERS_PROPERTY_ACTIVE = "active";

	public static final String MIXPANEL_REWARD_PROPERTY_AMOUNT = "clAmount";
	/**
	 * Uses the same "clType" key as MIXPANEL_LOGIN_PROPERTY_TYPE; the event name tells the two
	 * apart.
	 */
	public static final String MIXPANEL_REWARD_PROPERTY_TYPE = "clType";
	public static final String MIXPANEL_REWARD_PROPERTY_TYPE_PER_EURO = "OnePerEuro";
	public static final String MIXPANEL_REWARD_PROPERTY_TYPE_FLAT = "FivePerVisit";
	/**
	 * The flat reward amount is sent as a label string, not a number.
	 */
	public static final String MIXPANEL_REWARD_PROPERTY_AMOUNT_FLAT = "5 (per visit)";

	public static final String MIXPANEL_REDEEM_OFFER_PROPERTY_OFFER_NAME = "clProApp_RedeemOfferName";

	public static final String MIXPANEL_LOGIN_PROPERTY_TYPE = "clType";
	public static final String MIXPANEL_LOGIN_PROPERTY_TYPE_FIRST = "First";
	public static final String MIXPANEL_LOGIN_PROPERTY_TYPE_USUAL = "Usual";
	public static final String MIXPANEL_LOGIN_PROPERTY_CARD_TYPE = "clCardType";
	public static final String MIXPANEL_LOGIN_PROPERTY_CARD_TYPE_DIGITAL = "Digital";
	public static final String MIXPANEL_LOGIN_PROPERTY_CARD_TYPE_PHYSICAL = "Physical";

	public static final String MIXPANEL_PROPERTY_MERCHANT_ID = "clMerchantId";
	public static final String MIXPANEL_PROPERTY_MERCHANT = "clMerchant";

	public static final String MIXPANEL_NEWSLETTER_OPEN_PROPERTY_VIA = "clVia";
	public static final String MIXPANEL_NEWSLETTER_OPEN_PROPERTY_VIA_SETTINGS = "Settings";
	public static final String MIXPANEL_NEWSLETTER_OPEN_PROPERTY_VIA_NORMAL = "Normal";

	public static final long SHARED_PREFS_MERCHANT_STAMP_VALUE_DEFAULT = 5;
	
	//Mock QR Codes
	public static final String MOCK_STUDENT_DEALS_QR = "AA39FF7373114F6C11D7334E4111E6C0B2CD7509166F694FD567AAD1CAEADCD5";
	public static final String MOCK_VIKING_DEALS_QR = "AA39FF7373114F6C11D7395E4111E6C0B2CD7509166F694FD567AAD1CAEADCD5";
	public static final String MOCK_MERCHANT_QR = "6C4067A77AADDAED35131AF9ED5952510BA0823B2620CCD8BA43DF95487B357";
	
	public static final String FROM_REGISTER = "FROM_REGISTER";
	public static final String EMAIL = "email";
	public static final String PASSWORD = "password";

    /**
     * 2 * 5000 = 10,000 ms, i.e. 10 seconds.
     */
    public static final long LOGOUT_WHEN_TRANSACTION_ENDED_AFTER_MS_DEFAULT = 2  * 5000;
    /**
     * 2 * 60,000 = 120,000 ms, i.e. 2 minutes.
     */
    public static final long LOGOUT_AFTER_MS = 2  * 60_000;
    /**
     * 5 * 60,000 = 300,000 ms, i.e. 5 minutes; 101 is 8 seconds.
     */
    public static final long SCREENSAVER_AFTER_MS = 5  * 60_000;
	public static final long SCREENSAVER_SWAP_MS = 8_000;

    /**
     * Formats a four-digit year, month and day, then a 24-hour clock with seconds, in the device's
     * default time zone.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	public static final String ONLY_MERCHANT_CARD_CAN_BE_SCANNED = "only_merchant_card_can_be_scanned";

}
