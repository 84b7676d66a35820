/*
 * Drives the kiosk screen under Robolectric against the local backend. Each test signs a merchant
 * in, opens the kiosk from its dashboard and scans cards, then checks the screen, the stored
 * customer session and any error dialog. The helpers below wrap the scan-then-settle steps and
 * reach into the activity where no visible button exists.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.TextView;

import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.activity.MerchantDashBoardActivity;
import com.soltevio.eventapp.activity.RegistrationActivity;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/**
 * Customer check-in at the kiosk: a scanned card logs the customer in (user_login) and shows their
 * balance and history, or takes the path of an unlinked, community or merchant card, or an error.
 */
public class CheckInTest extends TillTestBase {

    /** A second customer card linked to Lena: 40 points, two transactions. */
    private static final String SECOND_LINKED_CARD = "CARD-CC-0003";

    /**
     * Logging out between customers must clear the first customer's balance and history.
     */
    @Test
    public void customersCheckInOneAfterTheOtherWithTheirOwnBalanceAndHistory() {
        MainActivity kiosk = kiosk(false);

        MainActivity screen = checkIn(kiosk, LINKED_CARD);
        // After a check-in the welcome layout gives way to the navigation bar.
        assertFalse(kiosk.findViewById(R.id.activity_main_welcome_layout).isShown());
        assertTrue(kiosk.findViewById(R.id.fragment_navigationbar_main_layout).isShown());
        assertEquals("20", balanceInNavigationBar(screen));
        // The session kept in preferences must belong to the scanned card's customer.
        assertEquals(501, EventAppCustomerSharedPreferences.getUserId());
        assertEquals(LINKED_CARD, EventAppCustomerSharedPreferences.getQRCode());
        assertFalse(EventAppCustomerSharedPreferences.getAccessToken().isEmpty());
        String history = balanceTab(screen);
        assertTrue(history, history.contains("20 points earned at Harbour Bakery"));
        assertFalse("no interest was taken off the balance", history.contains("points expired"));
        assertTrue(screen.findViewById(R.id.fragment_citycoins_balance_relativelayout).isShown());

        // Logout returns to the welcome layout, ready for the next scan.
        screen.findViewById(R.id.fragment_navigationbar_logout_button).performClick();
        screen = (MainActivity) Host.settle();
        assertTrue(screen.findViewById(R.id.activity_main_welcome_layout).isShown());

        screen = checkIn(screen, SECOND_LINKED_CARD);
        assertEquals("40", balanceInNavigationBar(screen));
        assertEquals(505, EventAppCustomerSharedPreferences.getUserId());
        history = balanceTab(screen);
        assertTrue(history, history.contains("25 points earned at Harbour Bakery"));
        assertTrue(history, history.contains("15 points earned at Corner Books"));
        // None of the first customer's entries may remain in the second customer's history.
        assertFalse(history, history.contains("20 points earned"));
    }

    @Test
    public void oldApiRefusesAnUnknownCodeChecksInFromTheScanAnswerAndSendsAnUnlinkedCardToRegistration() {
        MainActivity kiosk = kiosk(true);
        Host.scan(kiosk, "NOT-A-CARD");
        Host.settle();
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Error while logging in -- This code is not a valid card."));
        // Dismisses the error dialog before the next scan.
        okOnDialog();

        MainActivity screen = checkIn(kiosk, LINKED_CARD);
        assertEquals("20", balanceInNavigationBar(screen));
        assertEquals(501, EventAppCustomerSharedPreferences.getUserId());
        String history = balanceTab(screen);
        assertTrue(history, history.contains("20 points earned at Harbour Bakery"));

        screen.findViewById(R.id.fragment_navigationbar_logout_button).performClick();
        // Settling after the logout click yields the screen the unlinked card is scanned on.
        Host.scan(Host.settle(), UNLINKED_CARD);
        assertTrue(Host.settle() instanceof RegistrationActivity);
    }

    @Test
    public void communityAndMerchantCardsTakeTheirOwnPaths() {
        MainActivity kiosk = kiosk(false);
        // The bakery's card scanned on the bookshop kiosk is refused with the other-merchant
        // message.
        Host.scan(kiosk, BAKERY_CARD);
        Host.settle();
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("This card belongs to another merchant."));
        okOnDialog();

        // The community code logs in as a community user, which shows the deals button and hides
        // the loyalty one.
        Host.scan(kiosk, Constants.MOCK_VIKING_DEALS_QR);
        Host.settle();
        assertTrue(EventAppCustomerSharedPreferences.isCommunityUser());
        assertTrue(kiosk.findViewById(R.id.fragment_navigationbar_viking_deals_button).isShown());
        assertFalse(kiosk.findViewById(R.id.fragment_navigationbar_loyalty_button).isShown());

        kiosk.findViewById(R.id.fragment_navigationbar_logout_button).performClick();
        kiosk = (MainActivity) Host.settle();
        // Scanning the signed-in merchant's own card closes the kiosk and leads back to the
        // merchant dashboard.
        Host.scan(kiosk, BOOKSHOP_CARD);
        Host.settle();
        assertTrue(kiosk.isDestroyed());
        assertTrue(isOpen(MerchantDashBoardActivity.class));
    }

    @Test
    public void backendErrorShowsTheErrorAndOkLetsTheNextCardIn() {
        MainActivity kiosk = kiosk(false);
        // Makes the backend fail the next request to this path, so the card lookup of the
        // following scan fails.
        LoyaltyServer.failNext("/identifiers");
        Host.scan(kiosk, LINKED_CARD);
        Host.settle();
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Error while logging in -- Something went wrong. Please try again."));
        okOnDialog();
        assertTrue(kiosk.findViewById(R.id.activity_main_welcome_layout).isShown());

        // The first scan after the failure is handled normally.
        Host.scan(kiosk, UNLINKED_CARD);
        assertTrue(Host.settle() instanceof RegistrationActivity);
    }

    /** Signs the bookshop in with the chosen API family and opens the kiosk from the dashboard. */
    private MainActivity kiosk(boolean oldApi) {
        // Sets the stored choice first and copies it into Constants, so the stored flag and the
        // static one agree before signing in.
        EventAppMerchantSharedPreferences.setUseOldAPI(oldApi);
        Constants.USE_OLD_LOYALTY_API = EventAppMerchantSharedPreferences.isUsingOldAPI();
        // Start on the signed-in dashboard opens the kiosk, which settle then returns.
        signIn(BOOKSHOP_CARD).findViewById(R.id.fragment_navigationbar_start_button).performClick();
        return (MainActivity) Host.settle();
    }

    private MainActivity checkIn(Activity kiosk, String card) {
        Host.scan(kiosk, card);
        return (MainActivity) Host.settle();
    }

    private String balanceInNavigationBar(Activity kiosk) {
        return ((TextView) kiosk.findViewById(R.id.fragment_navigationbar_balance_amount_textview)).getText().toString();
    }

    /** Opens the balance tab (its button is hidden, so through the tab handler) and returns the screen. */
    private String balanceTab(MainActivity kiosk) {
        // Calls the tab handler directly with the button view, as a click on it would.
        kiosk.tabHandler(kiosk.findViewById(R.id.fragment_navigationbar_balance_button));
        Host.idle();
        return Host.screen(kiosk);
    }

    private boolean isOpen(Class<? extends Activity> screen) {
        // Searches every activity the host launched, ignoring those already finishing.
        for (ActivityController<? extends Activity> launched : Host.launched) {
            if (screen.isInstance(launched.get()) && !launched.get().isFinishing()) {
                return true;
            }
        }
        return false;
    }

    private void okOnDialog() {
        // Clicks OK on the most recently shown dialog and runs pending main-thread work.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        Host.idle();
    }
}
