/*
 * Robolectric tests of community deals at the kiosk, driven through Host with its fake backend.
 * kiosk() signs the bakery's merchant card in at a spot, sets the dashboard switches and starts
 * the kiosk. scan() and choose() then feed a card code or an offer click and settle the app. The
 * tests read the offer list's enabled rows and texts, the screen and dialogs, and the redemptions
 * the backend recorded. Each helper returns the activity that settling leaves open, so every step
 * goes on from the screen the app actually shows.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.RegistrationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/**
 * Community deals at the kiosk: a community card lists the spot's offers that the customer can
 * still take, and the chosen offer is redeemed with the backend, after the merchant card where
 * the merchant's deals protection asks for it.
 */
public class DealsTest extends TillTestBase {

    /** Vera's community card; Ben's (his account is not activated) and one linked to no one. */
    private static final String VIKING_CARD = Constants.MOCK_VIKING_DEALS_QR, INACTIVE_CARD = "CARD-VC-0006",
            UNLINKED_VIKING_CARD = "CARD-VC-0007";
    /** Offers at the Centre spot, as listed below the header row: 701 Free coffee (one per customer), 702, 703 used up by Vera. */
    private static final int FREE_COFFEE = 1, LUNCH_DEAL = 3;
    /** The spot list shows Station first, then Centre (spot 11, the one with offers). */
    private static final int STATION = 0, CENTRE = 1;

    @Test
    public void offerChosenAtTheKioskIsRedeemedWithTheMerchantCard() {
        // No switch is clicked, so deals protection stays at its default, which the first test
        // expects to ask for the merchant card.
        Activity kiosk = scan(kiosk(CENTRE, false, false), VIKING_CARD);
        ListView offers = kiosk.findViewById(android.R.id.list);
        assertTrue(offers.isShown());
        // The adapter's enabled flag decides whether a click can choose the row; a taken offer
        // stays listed, but disabled and marked.
        assertTrue(offers.getAdapter().isEnabled(FREE_COFFEE));
        assertFalse("Vera already took the lunch deal", offers.getAdapter().isEnabled(LUNCH_DEAL));
        assertTrue(row(offers, LUNCH_DEAL).contains("Already taken"));

        kiosk = choose(kiosk, FREE_COFFEE);
        // The first argument is the failure message, so a failing check prints the whole screen
        // text.
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("The merchant confirms with the merchant card."));
        // kiosk() signed in with the bakery card, so that card passes as the merchant card; the
        // third test shows the bookshop card being refused.
        kiosk = scan(kiosk, BAKERY_CARD);

        String screen = Host.screen(kiosk);
        assertTrue(screen, screen.contains("+2 added") && screen.contains("2.0 Viking coins"));
        List<JsonObject> redemptions = LoyaltyServer.redemptions();
        // The backend starts with one seeded redemption, so the new one is the second entry, at
        // index 1.
        assertEquals(2, redemptions.size());
        assertEquals(701, redemptions.get(1).get("offerId").getAsLong());
        assertEquals(503, redemptions.get(1).get("userId").getAsLong());
    }

    @Test
    public void withoutProtectionTheOfferIsRedeemedAtOnceAndOnlyUpToItsLimit() {
        // Both switches are clicked: protection goes off and payment goes on, so a payment choice
        // appears before the offer is redeemed.
        Activity kiosk = scan(kiosk(CENTRE, true, true), VIKING_CARD);
        kiosk = choose(kiosk, FREE_COFFEE);
        assertTrue(kiosk.findViewById(R.id.fragment_offers_pay_with_citylife).isShown());
        // Taking the other payment method redeems at once, with no merchant card scan.
        kiosk.findViewById(R.id.fragment_offers_another_payment_method).performClick();
        kiosk = Host.settle();

        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("+2 added"));
        assertEquals(701, LoyaltyServer.redemptions().get(1).get("offerId").getAsLong());

        // Logging out and scanning the same card again draws the list afresh, so the disabled row
        // reflects the redemption just made.
        kiosk.findViewById(R.id.fragment_navigationbar_logout_button).performClick();
        ListView offers = scan(Host.settle(), VIKING_CARD).findViewById(android.R.id.list);
        assertFalse("one free coffee per customer", offers.getAdapter().isEnabled(FREE_COFFEE));
        assertTrue(row(offers, FREE_COFFEE).contains("Already taken"));
    }

    @Test
    public void wrongMerchantCardAndRefusedRedemptionShowTheirMessage() {
        Activity kiosk = choose(scan(kiosk(CENTRE, false, false), VIKING_CARD), FREE_COFFEE);
        kiosk = scan(kiosk, BOOKSHOP_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Please scan the right card."));
        // Host.screen reads the latest dialog only while it shows, so closing this one keeps the
        // next message check on the new dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();

        // Sets the fake backend's merchant balance so that the redemption is refused.
        LoyaltyServer.setMerchantBalance(10, 3, 1);
        kiosk = scan(kiosk, BAKERY_CARD);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("The merchant balance is not enough."));
        // One entry means the refused redemption added nothing to the backend.
        assertEquals("only the seeded redemption", 1, LoyaltyServer.redemptions().size());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        // After the error is confirmed, settling leaves the welcome screen on top.
        assertTrue("back to the welcome screen", Host.screen(Host.settle()).contains("Scan your card"));
    }

    @Test
    public void inactiveAndUnlinkedCommunityCustomersGetNoOfferList() {
        Activity kiosk = scan(kiosk(CENTRE, false, false), INACTIVE_CARD);
        // An inactive account gets no offer layout, only the activation message and its stamp.
        assertFalse(kiosk.findViewById(R.id.activity_main_offers_layout).isShown());
        String screen = Host.screen(kiosk);
        assertTrue(screen, screen.contains("Your account is not activated yet.") && screen.contains("1 stamp is added"));

        kiosk.findViewById(R.id.fragment_navigationbar_logout_button).performClick();
        // An unlinked card leads to registration, which settle returns as the newest open
        // activity.
        assertTrue(scan(Host.settle(), UNLINKED_VIKING_CARD) instanceof RegistrationActivity);
    }

    @Test
    public void spotWithoutOffersOpensTheDealsTabDirectly() {
        // Row 0 is a spot without offers, so the scan goes straight to the stamp with no offer
        // layout.
        Activity kiosk = scan(kiosk(STATION, false, false), VIKING_CARD);
        assertFalse(kiosk.findViewById(R.id.activity_main_offers_layout).isShown());
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("1 stamp is added"));
    }

    /** Signs in with the bakery's card at the spot, sets the safeguard switches and opens the kiosk. */
    private Activity kiosk(int spotRow, boolean dealsProtectionOff, boolean paymentOn) {
        // Each switch is a click that toggles it from its default, so false leaves the default;
        // both must be set before the start button opens the kiosk.
        Activity dashboard = chooseSpot(signIn(BAKERY_CARD), spotRow);
        if (dealsProtectionOff) {
            dashboard.findViewById(R.id.fragment_merchant_dashboard_switch_viking_deals_main_layout).performClick();
        }
        if (paymentOn) {
            dashboard.findViewById(R.id.fragment_merchant_dashboard_switch_payment_layout).performClick();
        }
        dashboard.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        return Host.settle();
    }

    /**
     * The activity returned may differ from the one passed in, so callers reassign it.
     */
    private static Activity scan(Activity screen, String code) {
        Host.scan(screen, code);
        return Host.settle();
    }

    private static Activity choose(Activity kiosk, int row) {
        ListView offers = kiosk.findViewById(android.R.id.list);
        // performItemClick needs a row view; getView with no view to reuse builds a fresh one for
        // the click.
        offers.performItemClick(offers.getAdapter().getView(row, null, offers), row, 0);
        return Host.settle();
    }

    /** The texts of an offer row as the list draws it. */
    private static String row(ListView offers, int row) {
        // Reads the title and description texts, each followed by a newline, so a mark such as
        // "Already taken" is found in either.
        ViewGroup view = (ViewGroup) offers.getAdapter().getView(row, null, offers);
        StringBuilder texts = new StringBuilder();
        for (int id : new int[] {R.id.offer_row_title, R.id.offers_row_description_title}) {
            texts.append(((TextView) view.findViewById(id)).getText()).append('\n');
        }
        return texts.toString();
    }
}
