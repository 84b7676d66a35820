/*
 * Runs earning and gift purchases at the kiosk against the old or the new loyalty API, chosen per
 * test by useOldApi before signing in. Helpers sign in the bookshop or bakery merchant (the bakery
 * after picking its first spot) and start the kiosk. They then scan cards, press pad keys by id
 * and pick gifts from the list in the right-hand frame. Results are read from the screens' text
 * views and from the customer's stored points.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ListView;
import android.widget.TextView;

import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/**
 * Earning points or stamps and buying loyalty gifts at the kiosk, against the backend replacement.
 */
public class LoyaltyTest extends TillTestBase {

    /**
     * The linked customer starts at 12 stamps at the bookshop. 25,5 on the pad earns 2, giving 14,
     * and the logout countdown then brings back the welcome screen.
     */
    @Test
    public void amountTypedOnThePadEarnsTheProgramsShareAndTheKioskLogsOut() {
        Activity kiosk = checkIn(bookshopKiosk(true), LINKED_CARD);

        assertEquals("You have 14 stamps", earnOnPad(kiosk, "25,5"));
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("+2 added"));
        assertTrue(logoutCountdown(kiosk).findViewById(R.id.activity_main_welcome_layout).isShown());
    }

    /**
     * At the bakery the customer has 8 stamps. The first gift is enabled and takes 8 down to 3;
     * the second needs 10 and stays disabled.
     */
    @Test
    public void buyingAGiftTakesItsCostOffTheStamps() {
        Activity kiosk = checkIn(bakeryKiosk(true), LINKED_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("You have 8 stamps"));

        ListView gifts = gifts(kiosk);
        assertEquals(2, gifts.getCount());
        assertTrue(gifts.getAdapter().isEnabled(0));
        assertFalse("10 stamps are out of reach with 8", gifts.getAdapter().isEnabled(1));

        assertEquals("Enjoy your Free coffee!", buyGift(kiosk, 0));
        assertEquals(3, EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints());
        assertTrue(logoutCountdown(kiosk).findViewById(R.id.activity_main_welcome_layout).isShown());
    }

    /** The pad: no leading zero, one comma, erase, OK off until 0.02, a refusal below 1, and the preview of points. */
    @Test
    public void amountPadFollowsTheProgramsRule() {
        Activity kiosk = checkIn(bookshopKiosk(true), LINKED_CARD);
        TextView amount = kiosk.findViewById(R.id.fragment_stamp_loyalty_purchase_amount_based_purchase_amount);
        TextView preview = kiosk.findViewById(R.id.fragment_stamp_loyalty_purchase_amount_based_discount_amount);
        assertFalse(kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).isEnabled());

        // The second comma is ignored, so 0,,0 shows 0,0, and OK stays off at zero.
        type(kiosk, "0,,0");
        assertEquals("0,0", amount.getText().toString());
        assertFalse(kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).isEnabled());
        // 5 makes 0,05, which reaches 0.02 so OK turns on. The program still refuses it in a
        // dialog as below 1.
        type(kiosk, "5");
        assertTrue(kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).isEnabled());
        click(kiosk, R.id.fragment_dialog_input_custom_amount_OKbutton);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("The amount must be at least 1."));
        ShadowDialog.getLatestDialog().dismiss();

        // One erase takes 0,05 back to 0,0 and turns OK off. The three further erases still leave
        // OK off.
        click(kiosk, R.id.fragment_dialog_input_custom_amount_erase);
        assertEquals("0,0", amount.getText().toString());
        assertFalse("erased below 0.02", kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).isEnabled());
        for (int i = 0; i < 3; i++) {
            click(kiosk, R.id.fragment_dialog_input_custom_amount_erase);
        }
        assertFalse(kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).isEnabled());
        // The leading 0 is dropped, giving 109,99, for which the preview shows 10.
        type(kiosk, "0109,99");
        assertEquals("109,99", amount.getText().toString());
        assertEquals("10", preview.getText().toString());
    }

    /** With the stamp protection on, stamps at its value wait for the shop's own merchant card (new API). */
    @Test
    public void extraStampsAtTheProtectionValueNeedTheMerchantCard() {
        // New API, bakery at its first spot, protection switch on. Then the stamp button is
        // pressed and 6 is keyed before any customer scans.
        useOldApi(false);
        Activity dashboard = chooseSpot(signIn(BAKERY_CARD), 0);
        click(dashboard, R.id.merchant_dashboard_secure_stamp_switch);
        click(dashboard, R.id.fragment_navigationbar_start_button);
        Activity kiosk = Host.settle();
        click(kiosk, R.id.fragment_welcome_stamp_button);
        type(kiosk, "6");

        // The customer's scan asks for the merchant card. The bookshop card is the wrong merchant
        // and is refused in a dialog, which is dismissed before the bakery card adds the 6 stamps.
        checkIn(kiosk, LINKED_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Scan the merchant card"));
        checkIn(kiosk, BOOKSHOP_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Please scan the right card."));
        ShadowDialog.getLatestDialog().dismiss();
        checkIn(kiosk, BAKERY_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("+6 added"));
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("You have 13 stamps"));
    }

    /** A customer back within the merchant's rescan delay gets stamps only after the merchant card (old API). */
    @Test
    public void customerBackWithinTheRescanDelayTakesTheManualPath() {
        Activity kiosk = checkIn(bakeryKiosk(true), LINKED_CARD);
        // The first visit ends on the welcome screen through the countdown. The same card scanned
        // right after counts as a return inside the rescan delay.
        kiosk = logoutCountdown(kiosk);

        checkIn(kiosk, LINKED_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Scan the merchant card"));
        checkIn(kiosk, BOOKSHOP_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Please scan the right card."));
        ShadowDialog.getLatestDialog().dismiss();
        // After the bakery card, the customer goes from the 8 stamps of the first visit to 9.
        checkIn(kiosk, BAKERY_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("You have 9 stamps"));
    }

    /** A purchase that the backend refuses shows its error and leaves the stamps as they were. */
    @Test
    public void refusedPurchaseShowsTheError() {
        Activity kiosk = checkIn(bookshopKiosk(true), LINKED_CARD);
        // Only the next gift-buying request fails. buyGift returns an empty string here, and the
        // points stay at the 12 shown at check-in.
        LoyaltyServer.failNext("/loyalty/buyGift");
        buyGift(kiosk, 0);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Something went wrong. Please try again."));
        assertEquals(12, EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints());
    }

    /** The new API family earns and spends as the old one does. */
    @Test
    public void newApiGivesTheSameResults() {
        // These are the same numbers as on the old API: 12 plus 2 is 14, then the first bookshop
        // gift takes 10, leaving 4.
        Activity kiosk = checkIn(bookshopKiosk(false), LINKED_CARD);
        assertEquals("You have 14 stamps", earnOnPad(kiosk, "25,5"));
        assertEquals("Enjoy your Free bookmark!", buyGift(kiosk, 0));
        assertEquals(4, EventAppCustomerSharedPreferences.getCustomerLoyaltyPoints());
    }

    /**
     * The bookshop needs no spot choice; the dashboard's start button opens the kiosk directly.
     */
    private Activity bookshopKiosk(boolean oldApi) {
        useOldApi(oldApi);
        Activity dashboard = signIn(BOOKSHOP_CARD);
        click(dashboard, R.id.fragment_navigationbar_start_button);
        return Host.settle();
    }

    /**
     * The bakery is opened at the spot in row 0 of its spot list before start.
     */
    private Activity bakeryKiosk(boolean oldApi) {
        useOldApi(oldApi);
        Activity dashboard = chooseSpot(signIn(BAKERY_CARD), 0);
        click(dashboard, R.id.fragment_navigationbar_start_button);
        return Host.settle();
    }

    /** The API family as the app takes it from the stored setting at start. */
    private static void useOldApi(boolean oldApi) {
        // Setting the preference alone leaves Constants.USE_OLD_LOYALTY_API as it was, so the
        // constant is copied back from the preference.
        EventAppMerchantSharedPreferences.setUseOldAPI(oldApi);
        Constants.USE_OLD_LOYALTY_API = EventAppMerchantSharedPreferences.isUsingOldAPI();
    }

    private static Activity checkIn(Activity kiosk, String card) {
        Host.scan(kiosk, card);
        return Host.settle();
    }

    /** Lets the auto-logout notice count down; returns the kiosk that then shows. */
    private static Activity logoutCountdown(Activity kiosk) {
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Logging out in"));
        // Eleven seconds of looper time are enough in these tests for the countdown to end on the
        // welcome screen.
        ShadowLooper.idleMainLooper(11, TimeUnit.SECONDS);
        return Host.settle();
    }

    /** Types the amount, presses OK and returns the balance line of the stamps-added screen. */
    private static String earnOnPad(Activity kiosk, String keys) {
        // Host.settle runs the earn. The total is then read from the kiosk passed in, which stays
        // in front.
        type(kiosk, keys);
        click(kiosk, R.id.fragment_dialog_input_custom_amount_OKbutton);
        Host.settle();
        return ((TextView) kiosk.findViewById(R.id.fragment_stamps_added_nbstamps_total_textview)).getText().toString();
    }

    /** Chooses the gift at the row, orders it in the dialog and returns the confirmation text. */
    private static String buyGift(Activity kiosk, int row) {
        ListView gifts = gifts(kiosk);
        // The item id comes from the adapter, so the list's click listener gets the same values a
        // real tap would pass.
        gifts.performItemClick(gifts.getAdapter().getView(row, null, gifts), row, gifts.getAdapter().getItemId(row));
        // Idling lets the order dialog appear before it is taken as the latest dialog.
        Host.idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
        Host.settle();
        TextView confirmation = kiosk.findViewById(R.id.fragment_confirmed_offer_text);
        // A refused purchase shows no confirmation view, so an empty string is returned instead of
        // a null dereference.
        return confirmation == null ? "" : confirmation.getText().toString();
    }

    private static ListView gifts(Activity kiosk) {
        // The search starts at the right-hand frame, so only a list inside that frame is found.
        return kiosk.findViewById(R.id.main_activity_right_framelayout).findViewById(android.R.id.list);
    }

    private static void type(Activity kiosk, String keys) {
        for (char key : keys.toCharArray()) {
            // Digits resolve by resource name at run time, for example '7' to
            // fragment_dialog_input_custom_amount_7. The comma has its own id.
            click(kiosk, key == ',' ? R.id.fragment_dialog_input_custom_amount_comma
                    : kiosk.getResources().getIdentifier("fragment_dialog_input_custom_amount_" + key, "id", kiosk.getPackageName()));
        }
    }

    private static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
        // Idles after each click so the handler finishes before the next key is pressed.
        Host.idle();
    }
}
