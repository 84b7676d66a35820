/*
 * The merchant's sign-in is driven from the launcher through TillTestBase.signIn and chooseSpot.
 * The tests check the screen that follows and the merchant preferences, and they read the spots
 * and gifts the sign-in stored in the provider through the rows helper. A multi-spot card shows
 * the spot list, where choosing a spot opens the dashboard. The new API with a one-spot merchant
 * goes straight to the dashboard. Refused cards leave the welcome screen with an error dialog,
 * after which the same screen accepts the next scan.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.widget.AdapterView;

import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.activity.MerchantDashBoardActivity;
import com.soltevio.eventapp.activity.MerchantSpotsListActivity;
import com.soltevio.eventapp.activity.MerchantWelcomeActivity;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The merchant's sign-in from the launcher: card, spot choice, dashboard, and the next start. */
public class SignInTest extends TillTestBase {

    @Test
    public void merchantCardSignsInAndTheChosenSpotLeadsToTheDashboardThenTheKiosk() {
        Activity spotList = signIn(BAKERY_CARD);

        assertTrue(spotList instanceof MerchantSpotsListActivity);
        assertTrue(Host.screen(spotList).contains("Harbour Bakery Centre"));
        assertTrue(Host.screen(spotList).contains("Harbour Bakery Station"));
        assertFalse(EventAppMerchantSharedPreferences.getAccessToken().isEmpty());
        assertEquals(10, EventAppMerchantSharedPreferences.getMerchantId());
        assertEquals("Harbour Bakery", EventAppMerchantSharedPreferences.getName());
        assertEquals(0, (int) EventAppMerchantSharedPreferences.getLoyaltyType());
        // Spots come back in the provider's default order, without a sort order: 12, then 11.
        assertEquals("[12, 11]", rows(Spot.CONTENT_URI, "_id").toString());
        assertEquals("[10% off your order, Free coffee]", rows(LoyaltyGift.CONTENT_URI, "loyaltyGiftsgift_name").toString());

        // A second tap on the spot before the first one's answer keeps the one progress dialog.
        AdapterView<?> spots = spotList.findViewById(R.id.fragment_merchant_spots_list_gridview);
        // An extra tap on row 1 is made before chooseSpot taps the same row, to show that the
        // doubled tap still ends on the dashboard.
        spots.performItemClick(spots.getAdapter().getView(1, null, spots), 1, spots.getAdapter().getItemId(1));
        Activity dashboard = chooseSpot(spotList, 1);

        assertTrue(dashboard instanceof MerchantDashBoardActivity);
        // Row 1 is spot 11, the second of the stored order [12, 11].
        assertEquals(11, EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());

        // The launched record is cleared as the base class does before each test, and the app is
        // started again; the stored sign-in and spot lead straight to the kiosk.
        Host.launched.clear();
        Host.start();
        assertTrue(Host.settle() instanceof MainActivity);
    }

    @Test
    public void newApiWithOneSpotOpensTheDashboardAtOnce() {
        EventAppMerchantSharedPreferences.setUseOldAPI(false);
        // The flag is switched in both the stored preferences and the Constants static before
        // signing in.
        Constants.USE_OLD_LOYALTY_API = false;

        Activity dashboard = signIn(BOOKSHOP_CARD);

        // With a single spot (21), the dashboard opens at once, with no spot list, and program 200
        // and loyalty type 1 are stored.
        assertTrue(dashboard instanceof MerchantDashBoardActivity);
        assertEquals(20, EventAppMerchantSharedPreferences.getMerchantId());
        assertEquals(21, EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());
        assertEquals(200, EventAppMerchantSharedPreferences.getLoyaltyProgramId());
        assertEquals(1, (int) EventAppMerchantSharedPreferences.getLoyaltyType());
        assertEquals("[21]", rows(Spot.CONTENT_URI, "_id").toString());
        assertEquals(2, rows(LoyaltyGift.CONTENT_URI, "loyaltyGiftsgift_name").size());
    }

    @Test
    public void refusedCardsShowTheErrorAndTheScannerTakesTheNextCode() {
        Activity welcome = Host.start();
        for (String code : new String[] {LINKED_CARD, "NOT-A-CARD", BOOKSHOP_CARD}) {
            if (code.equals(BOOKSHOP_CARD)) {
                // Only the bookshop card is made to fail, through its next /token call, so its
                // refusal comes from the server and not from the card.
                LoyaltyServer.failNext("/token");
            }
            Host.scan(welcome, code);
            assertTrue(Host.settle() instanceof MerchantWelcomeActivity);
            assertTrue(code, Host.screen(welcome).contains("An error occurred."));
            assertFalse(EventAppMerchantSharedPreferences.isLoggedIn());
            // The error dialog is dismissed and the looper idled before the next scan, so each
            // code reaches the scanner of the same welcome screen.
            ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
            Host.idle();
        }

        // After three refusals, the same screen accepts the card and signs in, with spot 21
        // selected.
        Host.scan(welcome, BOOKSHOP_CARD);
        assertTrue(Host.settle() instanceof MerchantDashBoardActivity);
        assertEquals(21, EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());
    }

    /**
     * Returns the column's values as strings in cursor order, or an empty list when the table has
     * no rows.
     */
    private static List<String> rows(Uri uri, String column) {
        List<String> values = new ArrayList<>();
        try (Cursor cursor = RuntimeEnvironment.getApplication().getContentResolver().query(uri, null, null, null, null)) {
            while (cursor.moveToNext()) {
                values.add(cursor.getString(cursor.getColumnIndex(column)));
            }
        }
        return values;
    }
}
