/*
 * Drives the till through Robolectric time to check what an idle kiosk does: each test moves the
 * main looper clock forward in whole seconds with pass and reads the activity in front through
 * Host.settle. The helpers build the usual path: sign in with the bookshop merchant card, press
 * start on the dashboard to get the kiosk, scan the linked customer card, then key an amount to
 * earn points. Assertions read the customer and merchant shared preferences, the latest toast, and
 * the row counts of the local content provider tables. The idle timers wait on the main looper, so
 * time passes through pass and not through real sleeps.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListView;
import android.widget.SeekBar;

import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.activity.MerchantDashBoardActivity;
import com.soltevio.eventapp.activity.MerchantWelcomeActivity;
import com.soltevio.eventapp.activity.ScreenSaverActivity;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.model.Transaction;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.TimeUnit;

/**
 * The till left alone: the screen saver on the idle welcome screen, the customer's auto-logout
 * (idle or after a finished transaction) and the merchant's sign-out when the token can no longer
 * be renewed.
 */
public class IdleLogoutTest extends TillTestBase {

    @Test
    public void idleWelcomeScreenShowsTheScreenSaverWhoseSlidesTurnUntilATapReturns() {
        Activity kiosk = kiosk();
        // At 299 idle seconds the kiosk must still be in front, and two more seconds bring the
        // screen saver. So the idle limit lies between 299 and 301 seconds.
        pass(299);
        assertEquals(kiosk, Host.settle());
        pass(2);
        Activity saver = Host.settle();
        assertTrue(saver instanceof ScreenSaverActivity);
        // The saver finishes the kiosk instead of covering it, so the screen after the tap is
        // fetched again and not reused.
        assertTrue(kiosk.isFinishing());
        assertTrue(Host.screen(saver), Host.screen(saver).contains("Scan your card to start"));

        // Seven seconds into the saver, the gift slide names both bookshop gifts; six seconds
        // later it has turned to another slide.
        pass(7);
        String gifts = Host.screen(saver);
        assertTrue(gifts, gifts.contains("Free bookmark") && gifts.contains("15% off a book"));
        pass(6);
        assertFalse(Host.screen(saver).contains("Free bookmark"));

        // One second of looper time after the tap on the saver's layout, a MainActivity on its
        // welcome layout is in front again.
        saver.findViewById(R.id.fragment_screensaver_main_relative_layout).performClick();
        pass(1);
        kiosk = Host.settle();
        assertTrue(kiosk instanceof MainActivity);
        assertTrue(kiosk.findViewById(R.id.activity_main_welcome_layout).isShown());

        // The welcome info button opens the saver at once, with no idle time, and its start button
        // leaves it again.
        kiosk.findViewById(R.id.fragment_welcome_info_button).performClick();
        saver = Host.settle();
        assertTrue(saver instanceof ScreenSaverActivity);
        saver.findViewById(R.id.fragment_screensaver_start_button).performClick();
        assertTrue(Host.settle() instanceof MainActivity);
    }

    @Test
    public void customerIdleForTwoMinutesIsLoggedOutAndATouchRestartsTheCount() {
        // The touch restarts the count. After 100 s, a touch, then 100 s more, the customer is
        // still in: that is 200 s in all but only 100 since the touch. Twenty-one more seconds
        // make 121 since the touch, past two minutes, so the customer is logged out.
        Activity kiosk = checkIn(kiosk());
        pass(100);
        kiosk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        pass(100);
        kiosk = Host.settle();
        assertTrue(kiosk.findViewById(R.id.fragment_navigationbar_main_layout).isShown());
        // 501 is the user id stored for the linked card's customer, and -1 after logout means no
        // customer is stored.
        assertEquals(501, EventAppCustomerSharedPreferences.getUserId());

        pass(21);
        kiosk = Host.settle();
        assertTrue(kiosk.findViewById(R.id.activity_main_welcome_layout).isShown());
        assertEquals("You have been logged out after 2 minutes without activity.", ShadowToast.getTextOfLatestToast());
        assertEquals(-1, EventAppCustomerSharedPreferences.getUserId());
    }

    @Test
    public void finishedTransactionLogsOutAfterTheSafeguardDelayUnlessTurnedOff() {
        // Three steps left give the 4-second delay the toast names. After 2 seconds the navigation
        // bar still shows; after 5 in all, the welcome screen is back.
        Activity dashboard = signIn(BOOKSHOP_CARD);
        moveAutoLogoutSeekBar(dashboard, 3);
        Activity kiosk = earnPoints(checkIn(start(dashboard)));
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Logging out in"));
        pass(2);
        assertTrue(Host.settle().findViewById(R.id.fragment_navigationbar_main_layout).isShown());
        pass(3);
        kiosk = Host.settle();
        assertTrue(kiosk.findViewById(R.id.activity_main_welcome_layout).isShown());
        assertEquals("You have been logged out 4 seconds after the transaction ended.", ShadowToast.getTextOfLatestToast());

        Host.scan(kiosk, BOOKSHOP_CARD);
        // The merchant card at the kiosk opens the dashboard with the what's-new pages on top.
        Host.settle().onBackPressed();
        dashboard = Host.settle();
        // One further step left makes the dashboard report the automatic logout as off.
        moveAutoLogoutSeekBar(dashboard, 1);
        assertTrue(Host.screen(dashboard), Host.screen(dashboard).contains("Automatic logout at transaction end: off"));
        Activity next = start(dashboard);
        // A second customer checks in. With the logout off, the navigation bar still shows 30
        // seconds after the earn, and the stored user stays 505.
        Host.scan(next, "CARD-CC-0003");
        kiosk = earnPoints(Host.settle());
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("added"));
        assertFalse(Host.screen(kiosk), Host.screen(kiosk).contains("Logging out in"));
        pass(30);
        kiosk = Host.settle();
        assertTrue(kiosk.findViewById(R.id.fragment_navigationbar_main_layout).isShown());
        assertEquals(505, EventAppCustomerSharedPreferences.getUserId());
    }

    @Test
    public void refusedTokenRenewalSignsTheMerchantOutAndClosesTheOpenScreen() {
        // The token lifetime is 60 and the bookshop card is withdrawn before the earn. With that,
        // the earn ends on the merchant welcome screen and finishes the kiosk.
        LoyaltyServer.setTokenLifetime(60);
        Activity kiosk = checkIn(kiosk());
        LoyaltyServer.withdrawCard(BOOKSHOP_CARD);
        Activity screen = earnPoints(kiosk);
        assertTrue(kiosk.isFinishing());
        assertTrue(screen instanceof MerchantWelcomeActivity);
        assertTrue(Host.screen(screen), Host.screen(screen).contains("Scan the merchant card"));
        // The sign-out clears the merchant login, token and QR code, the stored customer, and
        // every row of the transaction, spot and gift tables.
        assertFalse(EventAppMerchantSharedPreferences.isLoggedIn());
        assertNull(EventAppMerchantSharedPreferences.getAccessToken());
        assertNull(EventAppMerchantSharedPreferences.getMerchantQRCode());
        assertEquals(-1, EventAppCustomerSharedPreferences.getUserId());
        assertEquals(0, rows(Transaction.CONTENT_URI) + rows(Spot.CONTENT_URI) + rows(LoyaltyGift.CONTENT_URI));

        // The backend replacement is reset and the lifetime is set again before the merchant card
        // is scanned, so this sign-in succeeds.
        LoyaltyServer.reset();
        LoyaltyServer.setTokenLifetime(60);
        Host.scan(screen, BOOKSHOP_CARD);
        Activity dashboard = Host.settle();
        ListView panes = dashboard.findViewById(android.R.id.list);
        LoyaltyServer.withdrawCard(BOOKSHOP_CARD);
        // Row 3 of the dashboard's pane list is asserted to be the partners pane. With the card
        // withdrawn just before, opening that pane signs the merchant out and finishes the
        // dashboard.
        int partners = 3;
        assertEquals(dashboard.getString(R.string.partners), panes.getAdapter().getItem(partners));
        panes.performItemClick(panes.getAdapter().getView(partners, null, panes), partners, partners);
        assertTrue(Host.settle() instanceof MerchantWelcomeActivity);
        assertTrue(dashboard.isFinishing());
        assertFalse(EventAppMerchantSharedPreferences.isLoggedIn());
    }

    /**
     * Signs the bookshop merchant in, starts the kiosk from its dashboard and returns the kiosk.
     */
    private Activity kiosk() {
        return start(signIn(BOOKSHOP_CARD));
    }

    /**
     * Fails at once if given anything but the dashboard. A helper chain that lands elsewhere then
     * breaks here and not at a later view lookup.
     */
    private Activity start(Activity dashboard) {
        assertTrue(dashboard instanceof MerchantDashBoardActivity);
        dashboard.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        return Host.settle();
    }

    private Activity checkIn(Activity kiosk) {
        // Returns the screen that follows the linked customer's scan.
        Host.scan(kiosk, LINKED_CARD);
        return Host.settle();
    }

    /** Keys in 25 on the amount pad and confirms it. */
    private Activity earnPoints(Activity kiosk) {
        kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_2).performClick();
        kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_5).performClick();
        kiosk.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).performClick();
        // Returns whatever is in front after the earn, which is the merchant welcome screen once
        // the merchant has been signed out.
        return Host.settle();
    }

    /** Moves the safeguard's auto-logout slider left by the given steps, as its arrow keys do. */
    private void moveAutoLogoutSeekBar(Activity dashboard, int steps) {
        // Each left-arrow key lowers the slider by its key step. Idling the main looper then lets
        // the dashboard take the new value and update its text.
        SeekBar bar = dashboard.findViewById(R.id.fragment_merchant_safeguard_dashboard_autologgout_seekbar);
        for (int i = 0; i < steps; i++) {
            bar.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DPAD_LEFT));
        }
        Host.idle();
    }

    private static void pass(long seconds) {
        // Moves the main looper clock forward and runs every delayed task that falls due within
        // it, so the timers fire without real waiting.
        ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
    }

    private static int rows(Uri uri) {
        // Queries every row with no projection or filter; try-with-resources closes the cursor.
        try (Cursor cursor = EventAppApplication.getContext().getContentResolver().query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }
}
