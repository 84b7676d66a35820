/*
 * Drives QR payments from the kiosk. kiosk signs a merchant in, turns payment on and starts;
 * startPayment then types the amount on the payment screen's keypad. The backend replacement acts
 * as the customer's phone through LoyaltyServer.pay and failPayment. The till's status poll waits
 * between rounds on threads running EventAppService nested classes. pollWaits finds those threads
 * by their stack frames, nextPoll interrupts them to run the next round at once, and endPolling
 * does the same after each test so no poll outlives it.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.service.EventAppService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * QR payment at the till: the merchant types an amount, the till shows the point of sale's QR
 * code, the customer's phone (the backend replacement's payer) pays or fails, and the till's poll
 * of the payment brings the success or failed screen.
 */
public class PaymentTest extends TillTestBase {

    /**
     * Keypad ids are indexed by digit value, so c - '0' picks the key. Amounts may therefore hold
     * only digits and commas.
     */
    private static final int[] DIGITS = {R.id.fragment_dialog_input_custom_amount_0, R.id.fragment_dialog_input_custom_amount_1,
            R.id.fragment_dialog_input_custom_amount_2, R.id.fragment_dialog_input_custom_amount_3,
            R.id.fragment_dialog_input_custom_amount_4, R.id.fragment_dialog_input_custom_amount_5,
            R.id.fragment_dialog_input_custom_amount_6, R.id.fragment_dialog_input_custom_amount_7,
            R.id.fragment_dialog_input_custom_amount_8, R.id.fragment_dialog_input_custom_amount_9};

    /** A poll left waiting re-submits at once, so that none reaches the next test. */
    @After
    public void endPolling() throws InterruptedException {
        // Each waiting poll is interrupted and joined so that its re-submitted round ends within
        // this test. If none is waiting, pollWaits returns empty after its retries.
        for (Thread poll : pollWaits()) {
            poll.interrupt();
            poll.join();
        }
    }

    @Test
    public void amountTypedAtTheKioskIsPaidWithTheCustomersPhone() throws Exception {
        // Row -1 skips the spot choice.
        Activity kiosk = kiosk(BOOKSHOP_CARD, -1);
        assertTrue(kiosk.findViewById(R.id.fragment_payment_button).isShown());
        Activity pay = startPayment(kiosk, R.id.fragment_payment_button, "12,5");

        // 12,5 on the keypad shows as 12.50 €. The QR image is decoded and compared to the point
        // of sale's code.
        assertTrue(Host.screen(pay), Host.screen(pay).contains("12.50 €"));
        assertEquals("PAY-POS-CB-SQUARE-1", qrShown(pay));
        // The first round of polling, before anyone pays, does not report the payment as received.
        assertFalse(Host.screen(nextPoll()).contains("received"));

        // A poll that fails waits its five seconds too before the next one.
        LoyaltyServer.failNext("/payments/");
        // After a failed round no thread is waiting, so the retry is not started at once. Five
        // seconds of main looper time bring it back as a waiting poll for the next nextPoll.
        nextPoll();
        assertTrue("no poll at once after a failed one", pollWaits().isEmpty());
        ShadowLooper.idleMainLooper(5, TimeUnit.SECONDS);
        Host.settle();

        // Once the payer pays with the linked card, the next round sees the payment completed with
        // its stamp, and no further wait starts.
        assertTrue(LoyaltyServer.pay(LINKED_CARD));
        String screen = Host.screen(nextPoll());
        assertTrue(screen, screen.contains("Payment of 12.50 € received") && screen.contains("1 stamps added"));
        assertTrue("polling stops once the payment is completed", pollWaits().isEmpty());

        pay.findViewById(R.id.fragment_payment_success_cancel_button).performClick();
        assertTrue(Host.settle() instanceof MainActivity);
    }

    @Test
    public void offerPaidWithThePhoneReturnsToTheKioskWithItsResult() throws Exception {
        // The bakery is opened at the spot in row 1. Scanning the constant's QR opens the offers
        // list, and row 1 is chosen before paying 3 with the offer's own pay button.
        Activity kiosk = kiosk(BAKERY_CARD, 1);
        Host.scan(kiosk, Constants.MOCK_VIKING_DEALS_QR);
        Host.settle();
        ListView offers = kiosk.findViewById(android.R.id.list);
        offers.performItemClick(offers.getAdapter().getView(1, null, offers), 1, 0);
        Host.idle();
        Activity pay = startPayment(kiosk, R.id.fragment_offers_pay_with_citylife, "3");

        assertTrue(LoyaltyServer.pay(Constants.MOCK_VIKING_DEALS_QR));
        assertTrue(Host.screen(nextPoll()).contains("Payment of 3.00 € received"));
        pay.findViewById(R.id.fragment_payment_success_cancel_button).performClick();
        // Closing the success screen returns to the same kiosk activity, now moved away from its
        // offers tab.
        assertTrue(Host.settle() == kiosk);
        assertFalse("result 234 takes the kiosk from the offers to the deals tab",
                kiosk.findViewById(R.id.activity_main_offers_layout).isShown());
        Host.scan(kiosk, BAKERY_CARD); // the deals tab asks for the merchant card, then redeems the offer
        Host.settle();
        List<JsonObject> redemptions = LoyaltyServer.redemptions();
        // The seeded redemption comes first and the paid offer second, with id 701.
        assertEquals("the seeded one and the offer paid for", 2, redemptions.size());
        assertEquals(701, redemptions.get(1).get("offerId").getAsLong());
    }

    @Test
    public void failedPaymentShowsTheFailedScreenAndBackToTheKeypad() throws Exception {
        Activity pay = startPayment(kiosk(BOOKSHOP_CARD, -1), R.id.fragment_payment_button, "8");

        // failPayment returns true, the next round shows the failed screen, and then polling
        // stops.
        assertTrue(LoyaltyServer.failPayment());
        assertTrue(Host.screen(nextPoll()).contains("The payment failed."));
        assertTrue("polling stops once the payment failed", pollWaits().isEmpty());

        pay.findViewById(R.id.fragment_payment_failed_cancel_button).performClick();
        Host.idle();
        // Closing the failed screen puts the keypad back on the same payment activity and hides
        // the full payment view.
        assertTrue(Host.screen(pay), pay.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).isShown());
        assertFalse(pay.findViewById(R.id.fragment_full_payment).isShown());
    }

    @Test
    public void cancelClosesThePaymentOnTheServerAndTheScreen() throws Exception {
        Activity pay = startPayment(kiosk(BOOKSHOP_CARD, -1), R.id.fragment_payment_button, "8");

        pay.findViewById(R.id.activity_payment_cancel_button).performClick();
        Host.idle();
        assertTrue(Host.screen(pay).contains("Do you want to cancel this payment?"));
        // Confirming closes the payment on the server, so paying it afterwards returns false.
        okOnDialog();

        assertTrue(Host.settle() instanceof MainActivity);
        assertFalse("the payment is cancelled, none is open", LoyaltyServer.pay(LINKED_CARD));
        // The poll still waiting runs once more, finds the payment cancelled and stops.
        nextPoll();
        assertTrue("polling stops once the payment is cancelled", pollWaits().isEmpty());
    }

    @Test
    public void paymentLeftOpenIsCancelledAndStartedAgain() throws Exception {
        Activity kiosk = kiosk(BOOKSHOP_CARD, -1);
        // Back on the open 12 € payment returns to the kiosk. Starting the 7 € payment then
        // cancels the open one and starts a new one.
        startPayment(kiosk, R.id.fragment_payment_button, "12").onBackPressed();
        assertTrue(Host.settle() == kiosk);

        Activity pay = startPayment(kiosk, R.id.fragment_payment_button, "7");
        assertTrue(Host.screen(pay), Host.screen(pay).contains("7.00 €"));
        assertTrue(LoyaltyServer.pay(LINKED_CARD));
        String screen = Host.screen(nextPoll());
        assertTrue(screen, screen.contains("Payment of 7.00 € received"));
        // nextPoll wakes every waiting thread, so the first payment's poll ran too and ended.
        assertTrue("the first payment's poll stops too", pollWaits().isEmpty());
    }

    @Test
    public void errorsAtStartShowTheirMessageAndCloseThePayment() throws Exception {
        Activity kiosk = kiosk(BOOKSHOP_CARD, -1);
        // The next request on the payments path fails, so starting the payment shows the generic
        // error. OK then closes the payment screen back to the kiosk.
        LoyaltyServer.failNext("/payments");
        Activity pay = startPayment(kiosk, R.id.fragment_payment_button, "5");
        assertTrue(Host.screen(pay), Host.screen(pay).contains("Something went wrong. Please try again."));
        okOnDialog();
        assertTrue(Host.settle() == kiosk);

        // With the server stopped, the start finds no connection. The finally block restarts the
        // server so later tests have one running.
        LoyaltyServer.stop();
        try {
            pay = startPayment(kiosk, R.id.fragment_payment_button, "5");
            assertTrue(Host.screen(pay), Host.screen(pay).contains("No network connection."));
        } finally {
            LoyaltyServer.start();
        }
    }

    /** Signs in, chooses the spot at the row if given, turns payment on in the safeguard pane and opens the kiosk. */
    private Activity kiosk(String merchantCard, int spotRow) {
        Activity dashboard = signIn(merchantCard);
        // A negative row keeps the dashboard as it came from sign-in.
        if (spotRow >= 0) {
            dashboard = chooseSpot(dashboard, spotRow);
        }
        // Clicking the switch's whole layout turns payment on before the kiosk starts.
        dashboard.findViewById(R.id.fragment_merchant_dashboard_switch_payment_layout).performClick();
        dashboard.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        return Host.settle();
    }

    /** Opens the payment screen with the button, types the amount on its keypad and confirms. */
    private static Activity startPayment(Activity from, int button, String amount) {
        from.findViewById(button).performClick();
        Activity pay = Host.settle();
        // Each character presses the comma key or the DIGITS entry at c - '0', for example '5' to
        // the 5 key.
        for (char c : amount.toCharArray()) {
            pay.findViewById(c == ',' ? R.id.fragment_dialog_input_custom_amount_comma : DIGITS[c - '0']).performClick();
        }
        pay.findViewById(R.id.fragment_dialog_input_custom_amount_OKbutton).performClick();
        // Settling runs the payment start. The same payment activity is returned whatever it then
        // shows.
        Host.settle();
        return pay;
    }

    private static void okOnDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.custom_dialog_ok_button).performClick();
        Host.idle();
    }

    /** Lets the QR image be made on its worker thread and reads the code it shows. */
    private static String qrShown(Activity pay) throws Exception {
        ImageView image = pay.findViewById(R.id.fragment_payment_qr_imageview);
        // Waits up to 500 rounds of 10 ms, about five seconds. Each round idles the main looper so
        // the image made on the worker thread can be set.
        for (int i = 0; i < 500 && image.getDrawable() == null; i++) {
            Thread.sleep(10);
            Host.idle();
        }
        Bitmap bitmap = ((BitmapDrawable) image.getDrawable()).getBitmap();
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        // Pixels are read as ARGB ints, the form RGBLuminanceSource takes; the reader throws if it
        // finds no QR code.
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    /**
     * The poll waits its five seconds on a thread of its own; waking it makes it re-submit at once,
     * as the end of the wait would. Runs the re-submitted poll and returns the open screen.
     */
    private static Activity nextPoll() throws InterruptedException {
        List<Thread> waits = pollWaits();
        // An empty list here means polling has already stopped, so the test fails.
        assertFalse("a poll is waiting", waits.isEmpty());
        for (Thread poll : waits) {
            poll.interrupt();
            poll.join();
        }
        // Each woken thread re-submits the status request. Settling then delivers the result and
        // returns the screen in front.
        return Host.settle();
    }

    /** The threads on which a status poll waits for its next round. */
    private static List<Thread> pollWaits() throws InterruptedException {
        List<Thread> waits = new ArrayList<>();
        // Makes up to 20 passes 5 ms apart, about 100 ms, so a poll has time to reach its wait.
        // The first pass that finds any thread ends the search.
        for (int i = 0; i < 20 && waits.isEmpty(); i++) {
            for (Thread thread : Thread.getAllStackTraces().keySet()) {
                for (StackTraceElement frame : thread.getStackTrace()) {
                    // A thread counts if any frame's class name starts with EventAppService
                    // followed by '$', meaning a nested class. One match per thread is enough.
                    if (frame.getClassName().startsWith(EventAppService.class.getName() + "$")) {
                        waits.add(thread);
                        break;
                    }
                }
            }
            if (waits.isEmpty()) {
                Thread.sleep(5);
            }
        }
        return waits;
    }
}
