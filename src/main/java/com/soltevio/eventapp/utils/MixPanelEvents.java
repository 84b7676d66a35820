/*
 * Sends analytics events to Mixpanel for customer and merchant actions. Each public method first
 * sets the Mixpanel distinct id to either the stored customer user id or the stored merchant id.
 * It then fills a JSONObject with values read from the customer and merchant preference stores and
 * calls track with a fixed event name. Methods identified by customer id also call USER_PARAMETERS
 * first, so the People profile is updated before the event is tracked. A JSONException only prints
 * its stack trace, and it skips the rest of that method, including the track call.
 */
package com.soltevio.eventapp.utils;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.soltevio.eventapp.service.entity.User;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class MixPanelEvents {

    /**
     * Points the People profile at the stored user id. When a User object is stored, it also sets
     * that user's name, email, picture, marketing flag, birthday, gender and active flag on the
     * profile. With no stored user, only the profile id is set. The $-prefixed keys are Mixpanel's
     * reserved profile properties; the others are custom.
     */
    private static void USER_PARAMETERS(MixpanelAPI mixpanel) {

        try {
            mixpanel.getPeople().identify("" + EventAppCustomerSharedPreferences.getUserId());

            JSONObject trackingProps = new JSONObject();
            if (EventAppCustomerSharedPreferences.getUser() != null) {
                User user = EventAppCustomerSharedPreferences.getUser();
                trackingProps.put("$first_name", user.getFirstName());
                trackingProps.put("$last_name", user.getLastName());
                trackingProps.put("$email", user.getEmail());
                trackingProps.put("picture", user.getImage());
                trackingProps.put("allowsDirectMarketing", user.isAllowsDirectMarketing());
                trackingProps.put("birthday", user.getBirthDate());
                trackingProps.put("gender", user.getGender());
                trackingProps.put("active", user.isActive());

                mixpanel.getPeople().set(trackingProps);
            }
        } catch (JSONException e) {
            // The exception is handled here, so callers still go on to build and track their own
            // event even when the profile update failed.
            e.printStackTrace();
        }
    }


    /**
     * MIXPANEL EVENT TRIGGER: grant loyaltyPoints
     */
    public static void MIXPANEL_REWARD_EVENT(MixpanelAPI mixpanel, int loyaltyPoints) {

        try {
            // The empty-string concatenation turns the user id into the String that identify
            // takes.
            mixpanel.identify("" + EventAppCustomerSharedPreferences.getUserId());
            USER_PARAMETERS(mixpanel);
            JSONObject trackingProps = new JSONObject();
            // With loyalty type 1, clAmount is the points actually passed in, so 12 points gives
            // clAmount 12. Any other type records the fixed text "5 (per visit)" instead, and
            // loyaltyPoints is ignored.
            if (EventAppMerchantSharedPreferences.getLoyaltyType().intValue() == 1) {
                trackingProps.put("clType", "OnePerEuro");
                trackingProps.put("clAmount", loyaltyPoints);
            } else {
                trackingProps.put("clType", "FivePerVisit");
                trackingProps.put("clAmount", "5 (per visit)");
            }
            // Merchant name and id are added to every event identified by customer id, so each
            // event can be tied to the shop where it happened.
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());

            mixpanel.track("clProApp_Reward", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIXPANEL EVENT TRIGGER: redeem offer
     */

    public static void MIXPANEL_REDEEM_OFFER_EVENT(MixpanelAPI mixpanel, String giftName) {

        try {
            mixpanel.identify("" + EventAppCustomerSharedPreferences.getUserId());
            USER_PARAMETERS(mixpanel);
            JSONObject trackingProps = new JSONObject();
            // The gift name is the only event-specific property; org.json's put with a null value
            // removes the key instead of storing null.
            trackingProps.put("clProApp_RedeemOfferName", giftName);
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());

            mixpanel.track("clProApp_RedeemOffer", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIXPANEL EVENT TRIGGER: login with MERCHANT data
     */
    public static void MIXPANEL_LOGIN_EVENT_MERCHANT(MixpanelAPI mixpanel) {

        try {
            // Merchant-side event: it identifies by merchant id and does not call USER_PARAMETERS,
            // so no customer profile is touched.
            mixpanel.identify("" + EventAppMerchantSharedPreferences.getMerchantId());
            JSONObject trackingProps = new JSONObject();
            // The fixed clType "Usual" is what separates this merchant login from the customer
            // login, which tracks under the same event name with clCardType instead.
            trackingProps.put("clType", "Usual");
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());

            mixpanel.track("clProApp_Login", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIXPANEL EVENT TRIGGER: login with USER data
     */
    public static void MIXPANEL_LOGIN_EVENT_CUSTOMER(MixpanelAPI mixpanel) {

        try {
            mixpanel.identify("" + EventAppCustomerSharedPreferences.getUserId());
            USER_PARAMETERS(mixpanel);
            JSONObject trackingProps = new JSONObject();
            // The card type is derived only from whether the stored customer code is digital. This
            // event carries no clMerchant display name, only the merchant id.
            if (EventAppCustomerSharedPreferences.getCodeIsDigital()) {
                trackingProps.put("clCardType", "Digital");
            } else {
                trackingProps.put("clCardType", "Physical");
            }
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clProApp_Login", trackingProps);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIXPANEL EVENT TRIGGER: user provides email / merchant data
     */
    public static void MIXPANEL_REGISTER_EVENT_OR_UPDATE(MixpanelAPI mixpanel, boolean isUpdate) {

        try {
            mixpanel.identify("" + EventAppCustomerSharedPreferences.getUserId());
            USER_PARAMETERS(mixpanel);
            // $created is overwritten on every call, updates included, with the current time in
            // whole seconds; for example, 1234567 ms gives 1234.
            mixpanel.getPeople().set("$created", new Date().getTime() / 1000);
            JSONObject trackingProps = new JSONObject();
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            // Both branches send the same properties; isUpdate only chooses between the
            // EmailUpdate and EmailProvide event names.
            if (isUpdate) {
                mixpanel.track("clProApp_EmailUpdate", trackingProps);
            } else {
                mixpanel.track("clProApp_EmailProvide", trackingProps);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * MIXPANEL EVENT TRIGGER: app updated to a new version
     */
    public static void MIXPANEL_APP_UPDATED(MixpanelAPI mixpanel, String currentVersion) {

        try {
            JSONObject trackingProps = new JSONObject();
            mixpanel.identify("" + EventAppMerchantSharedPreferences.getMerchantId());
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clProApp_Updated", trackingProps);
            // The new version is stored only after the event is tracked. If a put above throws,
            // both the event and the stored version are skipped, and the old version stays in
            // preferences.
            EventAppMerchantSharedPreferences.setAppVersion(currentVersion);

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * MIXPANEL EVENT TRIGGER: inspectBalance check used
     */
    public static void MIXPANEL_INSPECT_BALANCE_EVENT(MixpanelAPI mixpanel) {

        try {
            mixpanel.identify("" + EventAppCustomerSharedPreferences.getUserId());
            USER_PARAMETERS(mixpanel);
            JSONObject trackingProps = new JSONObject();
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clProApp_InspectBalance", trackingProps);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIXPANEL EVENT TRIGGER: newsletter open
     */
    public static void MIXPANEL_NEWSLETTER_OPEN_EVENT(MixpanelAPI mixpanel, boolean newsletterFromScanning) {

        try {
            mixpanel.identify("" + EventAppMerchantSharedPreferences.getMerchantId());
            JSONObject trackingProps = new JSONObject();
            // true (opened from scanning) maps to clVia "Normal" and false maps to "Settings"; the
            // read event below uses the same mapping.
            if (newsletterFromScanning) {
                trackingProps.put("clVia", "Normal");
            } else
                trackingProps.put("clVia", "Settings");
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clProApp_NewsletterOpen", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * MIXPANEL EVENT TRIGGER: newsletter read
     */
    public static void MIXPANEL_NEWSLETTER_READ_EVENT(MixpanelAPI mixpanel, boolean newsletterFromScanning) {

        try {
            mixpanel.identify("" + EventAppMerchantSharedPreferences.getMerchantId());
            JSONObject trackingProps = new JSONObject();
            if (newsletterFromScanning) {
                trackingProps.put("clVia", "Normal");
            } else
                trackingProps.put("clVia", "Settings");
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clProApp_NewsletterRead", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Merchant-identified event with only the merchant name and id as properties; the data sync
     * event below has the same shape under a different event name.
     */
    public static void MIXPANEL_SETTINGS_CHANGED_EVENT(MixpanelAPI mixpanel) {

        try {
            JSONObject trackingProps = new JSONObject();
            mixpanel.identify("" + EventAppMerchantSharedPreferences.getMerchantId());
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clProApp_ChangeSettings", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void MIXPANEL_DATA_SYNC_EVENT(MixpanelAPI mixpanel) {

        try {
            JSONObject trackingProps = new JSONObject();
            mixpanel.identify("" + EventAppMerchantSharedPreferences.getMerchantId());
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clProApp_Datasync", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    public static void MIXPANEL_APP_PASSWORD_RESET(MixpanelAPI mixpanel) {

        try {
            // Unlike the other events, password reset is identified by the customer user id and is
            // named with the clUserShared prefix rather than clProApp.
            mixpanel.identify("" + EventAppCustomerSharedPreferences.getUserId());
            USER_PARAMETERS(mixpanel);
            JSONObject trackingProps = new JSONObject();
            trackingProps.put("clMerchant", EventAppMerchantSharedPreferences.getDisplayName());
            trackingProps.put("clMerchantId", EventAppMerchantSharedPreferences.getMerchantId());
            mixpanel.track("clUserShared_PasswordReset", trackingProps);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


}
