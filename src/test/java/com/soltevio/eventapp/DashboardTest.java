/*
 * Drives the merchant dashboard under Robolectric against the local backend. Each test signs a
 * merchant in and switches panes by title from the dashboard's list. It then checks what the panes
 * show and store in the merchant preferences, what the backend records, and where What's new and
 * Start lead. The helpers below select panes, move seek bars, wait for a picture to load and
 * confirm dialogs.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.SeekBar;

import com.google.gson.JsonObject;
import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.activity.MerchantDashBoardActivity;
import com.soltevio.eventapp.activity.WhatsNewActivity;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.TimeUnit;

/** The merchant's dashboard: its panes, What's new and the Start button. */
public class DashboardTest extends TillTestBase {

    /**
     * Walks spot choice, partner listing, the contact actions and Start in one flow, on the new
     * API family.
     */
    @Test
    public void spotSettingThenOrderingCardsThenStartOpensTheKiosk() throws InterruptedException {
        // The stored flag and the static one are set together so both agree for this run.
        EventAppMerchantSharedPreferences.setUseOldAPI(false);
        Constants.USE_OLD_LOYALTY_API = false;
        // Row 0 of the spot list is the spot with id 12 on this backend; row 1 below is spot 11.
        Activity dashboard = chooseSpot(signIn(BAKERY_CARD), 0);
        assertEquals(12, EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());

        // Reopening the Spot pane lets a different spot be chosen, which also replaces the display
        // name and the loyalty program.
        pane(dashboard, "Spot");
        chooseSpot(dashboard, 1);
        assertEquals(11, EventAppMerchantSharedPreferences.getMerchantSelectedSpotId());
        assertEquals("Harbour Bakery Centre", EventAppMerchantSharedPreferences.getDisplayName());
        assertEquals(100, EventAppMerchantSharedPreferences.getLoyaltyProgramId());

        pane(dashboard, "Partners");
        assertTrue(Host.screen(dashboard).contains("Table booking"));
        // The picture arrives from the backend on another thread, so the helper polls for it.
        assertTrue("the partner's picture loads", partnerPictureLoaded(dashboard));

        pane(dashboard, "Contact");
        // With no e-mail app on the till, the e-mail button opens nothing.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        dashboard.findViewById(R.id.merchant_dashboard_email).performClick();
        // Switches the check off again, so later steps start activities as before.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
        // The card order asks for confirmation before anything is sent.
        dashboard.findViewById(R.id.merchant_dashboard_cards).performClick();
        Host.idle();
        assertTrue(Host.screen(dashboard).contains("Do you want to order new cards?"));
        okOnDialog();
        Host.settle();
        assertTrue(Host.screen(dashboard).contains("Your order was sent."));
        // The backend keeps the mails it was asked to send; the first is this order.
        JsonObject mail = LoyaltyServer.mails().get(0);
        assertEquals("info@cardorders.example", mail.get("to").getAsString());
        assertEquals("Card order from Harbour Bakery Centre", mail.get("subject").getAsString());
        okOnDialog();

        dashboard.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        Activity kiosk = Host.settle();
        assertTrue(kiosk instanceof MainActivity);
        assertTrue(kiosk.findViewById(R.id.activity_main_welcome_layout).isShown());
    }

    /**
     * A failed shop lookup and a failed mail each show the app's message, and the failed mail
     * leaves nothing recorded.
     */
    @Test
    public void backendErrorsInThePanesShowTheAppsMessages() {
        Activity dashboard = chooseSpot(signIn(BAKERY_CARD), 0);

        pane(dashboard, "Spot");
        // Fails only the next call to this path, the shop lookup behind the spot change.
        LoyaltyServer.failNext("/merchant/getShops");
        chooseSpot(dashboard, 1);
        assertTrue(Host.screen(dashboard).contains("Something went wrong. Please try again."));
        okOnDialog();

        pane(dashboard, "Contact");
        LoyaltyServer.failNext("/merchant/sendInfoEmail");
        dashboard.findViewById(R.id.merchant_dashboard_cards).performClick();
        Host.idle();
        // Confirms the order; the failure shows once the request settles.
        okOnDialog();
        Host.settle();
        assertTrue(Host.screen(dashboard).contains("The cards could not be ordered."));
        assertTrue(LoyaltyServer.mails().isEmpty());
    }

    /**
     * Reads the safeguard pane's starting state, changes every control, then checks both the
     * stored settings and the pane shown again.
     */
    @Test
    public void safeguardShowsAndStoresTheSettings() {
        Activity dashboard = signIn(BOOKSHOP_CARD);
        CompoundButton points = dashboard.findViewById(R.id.merchant_dashboard_secure_switch);
        CompoundButton deals = dashboard.findViewById(R.id.merchant_dashboard_secure_viking_deals_switch);
        // In the bookshop's starting settings, point protection is off and deals protection is on,
        // with a 10-second automatic logout.
        assertFalse(points.isChecked());
        assertTrue(deals.isChecked());
        assertTrue(Host.screen(dashboard).contains("Automatic logout at transaction end\n   10 \n  seconds"));

        // Each row layout is clicked as a tap on the row would be; the two point rows and the
        // deals row each flip their setting.
        dashboard.findViewById(R.id.fragment_merchant_dashboard_switch_main_layout).performClick();
        dashboard.findViewById(R.id.fragment_merchant_dashboard_switch2_main_layout).performClick();
        dashboard.findViewById(R.id.fragment_merchant_dashboard_switch_viking_deals_main_layout).performClick();
        // Progress 0 turns automatic logout off; 5 on the rescan bar means five hours.
        drag(dashboard.findViewById(R.id.fragment_merchant_safeguard_dashboard_autologgout_seekbar), 0);
        drag(dashboard.findViewById(R.id.fragment_merchant_safeguard_dashboard_rescan_seekbar), 5);
        // A checked protection switch stores its scanning-disabled setting as false. Turning
        // points on therefore gives false for both point settings, and turning deals off gives
        // true.
        assertFalse(EventAppMerchantSharedPreferences.isUserScanningToAddCCDisabled());
        assertFalse(EventAppMerchantSharedPreferences.isMerchantScanningToExtraCCDisabled());
        assertTrue(EventAppMerchantSharedPreferences.isMerchantProtectionVikingDealsDisabled());
        assertTrue(EventAppMerchantSharedPreferences.isMerchantAutoLogoutAfterScanningSucceedsDisabled());
        assertEquals(5, EventAppMerchantSharedPreferences.getRescanUserCardDuration());

        // Leaving the pane and returning makes it show the settings anew, so the values shown
        // prove they were kept.
        pane(dashboard, "Contact");
        pane(dashboard, "Safeguard");
        assertTrue(((CompoundButton) dashboard.findViewById(R.id.merchant_dashboard_secure_switch)).isChecked());
        assertFalse(((CompoundButton) dashboard.findViewById(R.id.merchant_dashboard_secure_viking_deals_switch)).isChecked());
        assertTrue(Host.screen(dashboard).contains("Automatic logout at transaction end: off"));
        assertTrue(Host.screen(dashboard).contains("Ask for a new scan after\n   5 \n  hours"));
    }

    /**
     * Scanning the merchant's own card on the kiosk opens What's new while its stored version is
     * unset. Dismissing it stores the version, after which the same scan goes to the dashboard.
     */
    @Test
    public void whatsNewOpensOnceAfterAnUpdateAndFromItsPane() {
        Activity dashboard = signIn(BOOKSHOP_CARD);
        dashboard.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        Activity kiosk = Host.settle();
        Host.scan(kiosk, BOOKSHOP_CARD);
        Activity whatsNew = Host.settle();
        assertTrue(whatsNew instanceof WhatsNewActivity);
        ViewPager pager = whatsNew.findViewById(R.id.activity_whatsnew_viewpager);
        Button previous = whatsNew.findViewById(R.id.activity_whatsnew_previous_button);
        Button next = whatsNew.findViewById(R.id.activity_whatsnew_next_button);
        // Two pages: previous is disabled on the first, and next reads OK, got it on the last.
        assertEquals(2, pager.getAdapter().getCount());
        assertFalse(previous.isEnabled());
        next.performClick();
        Host.idle();
        assertEquals(1, pager.getCurrentItem());
        assertEquals("OK, got it", next.getText().toString());
        previous.performClick();
        Host.idle();
        assertEquals(0, pager.getCurrentItem());
        assertEquals("Next", next.getText().toString());
        // Paging alone does not store the version; only dismissing does.
        assertNull(EventAppMerchantSharedPreferences.getAppVersionForWhatsNew());

        whatsNew.findViewById(R.id.activity_whatsnew_dismiss_button).performClick();
        dashboard = Host.settle();
        assertTrue(dashboard instanceof MerchantDashBoardActivity);
        assertEquals("1.0", EventAppMerchantSharedPreferences.getAppVersionForWhatsNew());

        dashboard.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        kiosk = Host.settle();
        Host.scan(kiosk, BOOKSHOP_CARD);
        dashboard = Host.settle();
        assertTrue(dashboard instanceof MerchantDashBoardActivity);

        // The About this pad pane opens What's new on demand, even after it was seen.
        pane(dashboard, "About this pad");
        dashboard.findViewById(R.id.fragment_merchant_concerning_pad_dashboard_layout).performClick();
        whatsNew = Host.settle();
        assertTrue(whatsNew instanceof WhatsNewActivity);
        next = whatsNew.findViewById(R.id.activity_whatsnew_next_button);
        next.performClick();
        Host.idle();
        // Next on the last page closes What's new and returns to the dashboard.
        next.performClick();
        assertTrue(Host.settle() instanceof MerchantDashBoardActivity);
    }

    /** Waits for the picture that the partner row loads from the backend. */
    private static boolean partnerPictureLoaded(Activity dashboard) throws InterruptedException {
        ImageView picture = dashboard.findViewById(R.id.list_image);
        // The drawable shown before loading is the placeholder that the loop compares against.
        Drawable placeholder = picture.getDrawable();
        // Polls up to 500 rounds. Each round is a 10 ms sleep that lets the loading thread run and
        // a 50 ms idle of the main looper that delivers its result, so the loop gives up after
        // about 5 s of real sleep.
        for (int i = 0; i < 500 && picture.getDrawable() == placeholder; i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS);
        }
        // A change alone is not enough; the new drawable must be a bitmap.
        return picture.getDrawable() != placeholder && picture.getDrawable() instanceof BitmapDrawable;
    }

    private static void pane(Activity dashboard, String title) {
        ListView list = dashboard.findViewById(android.R.id.list);
        // Clicks each row whose item equals the title; with no match nothing is clicked, but the
        // screen is still settled.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (title.equals(list.getAdapter().getItem(i))) {
                // The row's position is also passed as its id.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        Host.settle();
    }

    /** Moves a seek bar as the user's finger would. */
    private static void drag(SeekBar bar, int progress) {
        // Sets the position first, then calls the bar's listener directly with fromUser true, as a
        // touch would report it.
        bar.setProgress(progress);
        shadowOf(bar).getOnSeekBarChangeListener().onProgressChanged(bar, progress, true);
    }

    private static void okOnDialog() {
        // Clicks OK on the most recent dialog and runs the work that click posts to the main
        // thread.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_ok_button).performClick();
        Host.idle();
    }
}
