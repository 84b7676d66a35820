/*
 * The tests drive the kiosk's registration screens as a customer would and check the activity in
 * front, the screen text and the mails the backend recorded. scanUnlinkedCard reaches the kiosk
 * through a merchant sign-in, or reuses the kiosk already in front, and scans the unlinked card.
 * submitEmail and submitPassword fill a field and press its start button. tap and tapDialog click
 * a view and return the activity shown once Host.settle has run. dialogShown matches a whole
 * dialog line in the screen dump, and mails() renders the backend's sent mails in order as
 * kind:to.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.MainActivity;
import com.soltevio.eventapp.activity.RegistrationActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * Registration at the kiosk: an unlinked card opens RegistrationActivity for an e-mail, an e-mail
 * of an existing account asks its password, and the activation banner resends the verification
 * mail or changes the e-mail; the result code decides how the kiosk goes on.
 */
public class RegistrationTest extends TillTestBase {

    /**
     * The texts the tests match in screen dumps.
     */
    private static final String NOT_VALID_MAIL = "This e-mail address is not valid.";
    private static final String ASK_PASSWORD = "This e-mail address is already used. Please enter your password.";
    private static final String NOT_VALID_PASSWORD = "This password is not valid.";
    /**
     * Only a prefix: the screen continues with the address and a full stop, so the tests append
     * both.
     */
    private static final String NOT_ACTIVATED = "Your account is not activated yet. Please confirm the e-mail we sent to ";
    /** Shown by the gift list once Anna's 12 points reach the 10-point gift. */
    private static final String GIFT_REACHED = "Complete!";

    @Test
    public void emailTypedForAnUnlinkedCardRegistersTheCustomer() {
        scanUnlinkedCard();
        Activity kiosk = submitEmail("new@example.org");

        assertTrue(kiosk instanceof MainActivity);
        assertTrue(Host.screen(kiosk), kiosk.findViewById(R.id.fragment_navigationbar_loyalty_button).isShown());
        // Registering sends exactly one mail, the activation to the typed address.
        assertEquals("[activation:new@example.org]", mails());
        // The notice appears only once a gift is tapped while the account is not activated.
        tapGift();
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains(NOT_ACTIVATED + "new@example.org."));
    }

    @Test
    public void emailOfAnExistingAccountLinksTheCardWithItsPassword() {
        // Kept so that the wrong password can be shown to leave this very activity in front.
        Activity registration = scanUnlinkedCard();
        submitEmail("");
        assertTrue(dialogShown(NOT_VALID_MAIL));
        tapDialog(R.id.custom_dialog_ok_button);
        submitEmail("anna@");
        assertTrue(dialogShown(NOT_VALID_MAIL));
        tapDialog(R.id.custom_dialog_ok_button);
        // Neither rejected address produced a mail.
        assertEquals("[]", mails());
        submitEmail("anna@example.org");
        assertTrue(dialogShown(ASK_PASSWORD));
        tapDialog(R.id.custom_dialog_ok_button);

        Activity same = submitPassword("anna12");
        // A wrong password keeps the same activity instance rather than opening another.
        assertEquals(registration, same);
        assertTrue(Host.screen(same), dialogShown(NOT_VALID_PASSWORD));
        // Cancel dismisses the error and leaves the password screen to retry; OK on the same
        // dialog goes on to send a reset mail, as the change-email test shows.
        tapDialog(R.id.custom_dialog_cancel_button);
        Activity kiosk = submitPassword("anna1234");

        assertTrue(kiosk instanceof MainActivity);
        // Linking to the existing account brings its points, which reach the first gift, and no
        // mail is sent.
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains(GIFT_REACHED));
        assertEquals("[]", mails());
    }

    @Test
    public void forgottenPasswordDuringRegistrationRegistersThePlaceholderAddress() {
        scanUnlinkedCard();
        submitEmail("anna@example.org");
        tapDialog(R.id.custom_dialog_ok_button);
        tap(R.id.fragment_confirm_password_forgot_password);
        assertTrue(dialogShown("Send an e-mail to reset the password of anna@example.org?"));
        Activity kiosk = tapDialog(R.id.custom_dialog_ok_button);

        assertTrue(kiosk instanceof MainActivity);
        // The reset mail goes to the existing account, and the card is registered under the
        // placeholder address, which gets the activation mail; the order is the order sent.
        assertEquals("[forgot:anna@example.org, activation:0002+dummy@mailhost.example]", mails());
        tapGift();
        String screen = Host.screen(kiosk);
        assertTrue(screen, screen.contains(NOT_ACTIVATED + "0002+dummy@mailhost.example."));
        // The placeholder address gets the notice but no button to resend.
        assertFalse(screen, screen.contains("Resend e-mail"));
    }

    @Test
    public void bannerResendsTheMailAndChangesTheEmail() {
        scanUnlinkedCard();
        Activity kiosk = submitEmail("new@example.org");
        tapGift();
        tap(R.id.fragment_account_activation_resend_email_button);
        assertTrue(dialogShown("A verification e-mail was sent to new@example.org."));
        tapDialog(R.id.custom_dialog_ok_button);
        // After the resend confirmation is dismissed, the activation notice is no longer on
        // screen.
        assertFalse(Host.screen(kiosk).contains(NOT_ACTIVATED));

        // The address belongs to an unactivated account: the first dialog says so, and OK on it
        // sends that account a verification mail and returns to the kiosk.
        changeEmail("ben@example.org");
        assertTrue(dialogShown("This e-mail address belongs to an account that is not activated yet. Activate it first."));
        tapDialog(R.id.custom_dialog_ok_button);
        assertTrue(dialogShown("A verification e-mail was sent to ben@example.org."));
        assertEquals(kiosk, tapDialog(R.id.custom_dialog_ok_button));

        changeEmail("newer@example.org");
        // An unused address switches without any dialog, leaving the kiosk in front.
        assertEquals(kiosk, Host.current());
        tapGift();
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains(NOT_ACTIVATED + "newer@example.org."));
        // Four mails: the first activation, the resend, the verification to the unactivated
        // account and the activation for the last address.
        assertEquals("[activation:new@example.org, activation:new@example.org, activation:ben@example.org, activation:newer@example.org]", mails());
    }

    @Test
    public void changeToAnExistingAccountsEmailAsksItsPasswordOrResetsIt() {
        scanUnlinkedCard();
        Activity kiosk = submitEmail("new@example.org");

        changeEmail("anna@example.org");
        tapDialog(R.id.custom_dialog_ok_button);
        // OK on the wrong-password dialog sends a reset mail instead of asking again, and OK on
        // its confirmation returns to the kiosk.
        submitPassword("wrong");
        tapDialog(R.id.custom_dialog_ok_button);
        assertTrue(dialogShown("An e-mail to reset your password was sent to anna@example.org."));
        assertEquals(kiosk, tapDialog(R.id.custom_dialog_ok_button));

        changeEmail("anna@example.org");
        tapDialog(R.id.custom_dialog_ok_button);
        tap(R.id.fragment_confirm_password_forgot_password);
        assertEquals(kiosk, tapDialog(R.id.custom_dialog_ok_button));
        // The forgot-password path does not move the card to the existing account, so that
        // account's gift progress is still absent.
        assertFalse(Host.screen(kiosk).contains(GIFT_REACHED));

        changeEmail("anna@example.org");
        tapDialog(R.id.custom_dialog_ok_button);
        // The right password links the card to the existing account: its gift is reached and the
        // activation notice is gone.
        assertEquals(kiosk, submitPassword("anna1234"));
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains(GIFT_REACHED));
        assertFalse(Host.screen(kiosk).contains(NOT_ACTIVATED));
        // The existing account gets only the two reset mails, marked forgot, and no activation
        // mail.
        assertEquals("[activation:new@example.org, forgot:anna@example.org, forgot:anna@example.org]", mails());
    }

    @Test
    public void cancelLeavesRegistrationUnchanged() {
        scanUnlinkedCard();
        // Cancel on the e-mail screen goes back to the kiosk's scan prompt.
        Activity kiosk = tap(R.id.fragment_register_email_cancel);
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains("Scan your card"));
        // Scanning again still opens registration, so the cancel linked nothing.
        assertTrue(scanUnlinkedCard() instanceof RegistrationActivity);

        submitEmail("new@example.org");
        tapGift();
        tap(R.id.fragment_account_activation_change_email_button);
        // Cancel on each later screen returns to the same kiosk and keeps the first address, as
        // the final notice and single mail show.
        assertEquals(kiosk, tap(R.id.fragment_register_email_cancel));
        assertFalse(Host.screen(kiosk).contains(NOT_ACTIVATED));
        changeEmail("anna@example.org");
        tapDialog(R.id.custom_dialog_ok_button);
        assertEquals(kiosk, tap(R.id.fragment_confirm_password_cancel));
        tapGift();
        assertTrue(Host.screen(kiosk), Host.screen(kiosk).contains(NOT_ACTIVATED + "new@example.org."));
        assertEquals("[activation:new@example.org]", mails());
    }

    /** Opens the kiosk of the bookshop and scans the unlinked card there. */
    private Activity scanUnlinkedCard() {
        // If the kiosk is already in front, it is reused, so a second call in one test does not
        // sign in again.
        Activity kiosk = Host.current();
        if (!(kiosk instanceof MainActivity)) {
            // Signing in with the bookshop card shows a screen whose start button opens the kiosk.
            signIn(BOOKSHOP_CARD).findViewById(R.id.fragment_navigationbar_start_button).performClick();
            kiosk = Host.settle();
        }
        Host.scan(kiosk, UNLINKED_CARD);
        // For the unlinked card, this is the registration screen.
        return Host.settle();
    }

    /** Opens the activation banner through a gift of the list and changes the e-mail there. */
    private void changeEmail(String mail) {
        // The activation banner is reached by tapping a gift.
        tapGift();
        tap(R.id.fragment_account_activation_change_email_button);
        submitEmail(mail);
    }

    private Activity submitEmail(String mail) {
        ((EditText) Host.current().findViewById(R.id.fragment_register_email_edittext)).setText(mail);
        // Returns the activity in front after settling, which may be the same screen showing a
        // dialog or another activity.
        return tap(R.id.fragment_register_email_start);
    }

    private Activity submitPassword(String password) {
        ((EditText) Host.current().findViewById(R.id.fragment_confirm_password_edittext)).setText(password);
        return tap(R.id.fragment_confirm_password_start);
    }

    private static Activity tap(int id) {
        // The view is looked up on the activity in front, so the id must belong to that screen.
        Host.current().findViewById(id).performClick();
        return Host.settle();
    }

    private static Activity tapDialog(int button) {
        // Only the most recent dialog is used, so after a tap opens a follow-up dialog, that one
        // is found.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return Host.settle();
    }

    private static boolean dialogShown(String text) {
        // Requires the dialog to be showing and its text to fill a whole line of the dump, so a
        // prefix or fragment of a message does not match.
        return ShadowDialog.getLatestDialog().isShowing() && Host.screen(Host.current()).contains("[dialog]\n  " + text + "\n");
    }

    /** Taps the first gift of the kiosk's gift list. */
    private static void tapGift() {
        // The gift list is found by walking the window's view tree from its decor view.
        ListView gifts = giftList(Host.current().getWindow().getDecorView());
        // A fresh row view is built for position 0 and clicked with the adapter's id for that row.
        gifts.performItemClick(gifts.getAdapter().getView(0, null, gifts), 0, gifts.getAdapter().getItemId(0));
        Host.settle();
    }

    private static ListView giftList(View view) {
        // Depth-first in child order; lists that are not shown are skipped, and null comes back
        // when no shown ListView exists.
        if (view instanceof ListView && view.isShown()) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView list = giftList(((ViewGroup) view).getChildAt(i));
                if (list != null) {
                    return list;
                }
            }
        }
        return null;
    }

    /** The mails the backend sent, as kind:to. */
    private static String mails() {
        List<String> sent = new ArrayList<>();
        // Kept in the order LoyaltyServer.mails() yields, on which the tests' expected strings
        // depend.
        for (JsonObject mail : LoyaltyServer.mails()) {
            sent.add(mail.get("kind").getAsString() + ":" + mail.get("to").getAsString());
        }
        // List.toString gives "[a, b]", or "[]" when nothing was sent.
        return sent.toString();
    }
}
