/*
 * Robolectric tests of the till's heartbeat and push updates. device() gives the shadowed device
 * an id and a connected Wi-Fi network, and keeps the shadow alarm manager. Signing in schedules a
 * repeating alarm. Firing it, or a boot or connectivity broadcast, makes the app report to the
 * fake backend, whose recorded heartbeats the tests read. The backend's answer reschedules the
 * alarm and may bring an update notice. push() delivers a push broadcast and returns the call
 * types of the services it started, and storedGifts() reads the gift table through the content
 * resolver.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.fragment.AppNeedToBeUpdatedDialogFragment;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.service.receiver.OnAlarmReceiver;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Job: heartbeat, update notice and push updates. The alarm set at sign-in reports the till to the
 * backend, whose answer sets the frequency and the store version; push messages bring their updates.
 */
public class HeartbeatTest extends TillTestBase {

    private final Application app = RuntimeEnvironment.getApplication();
    private ShadowAlarmManager alarms;

    /**
     * Runs before each test so that every heartbeat has a device id and a connection to report.
     */
    @Before
    public void device() {
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "till-0001");
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The shadow network info is given a type name by reflection, so the heartbeat reports
        // "WIFI" as its connection type.
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(wifi);
        // Kept so the tests can inspect, fire and count the alarms the app schedules.
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @Test
    public void alarmAfterSignInSendsHeartbeatThatBackendRecords() {
        Activity dashboard = signIn(BOOKSHOP_CARD);
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Sign-in schedules a repeating alarm every 15 minutes, 900000 ms.
        assertEquals(15 * 60000L, alarm.interval);
        // The alarm's pending intent must target the receiver that starts the heartbeat.
        assertEquals(OnAlarmReceiver.class.getName(),
                shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());

        // Firing only sends the pending intent; settle runs the services it starts, so the
        // heartbeat reaches the backend.
        alarms.fireAlarm(alarm);
        Host.settle();
        List<JsonObject> records = LoyaltyServer.heartbeatRecords();
        assertEquals(1, records.size());
        assertEquals("1.0", records.get(0).get("merchantAppVersion").getAsString());
        assertEquals("WIFI", records.get(0).get("connectionType").getAsString());
        assertTrue(records.get(0).getAsJsonObject("heartBeatDevice").get("id").getAsLong() > 0);

        // The store has the installed version: the kiosk shows no update notice.
        dashboard.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        assertFalse(Host.screen(Host.settle()).contains("Please update"));
    }

    @Test
    public void answerSetsFrequencyAndNewerStoreVersionBringsUpdateNotice() {
        // The kiosk starts first; the new store version and frequency only arrive with the next
        // heartbeat's answer.
        Activity kiosk = startKiosk();
        LoyaltyServer.setStoreVersion("2.0");
        LoyaltyServer.setFrequency(5);
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        kiosk = Host.settle();

        // One alarm afterwards means the new frequency replaced the old alarm rather than adding a
        // second: 5 minutes gives 300000 ms.
        assertEquals(1, alarms.getScheduledAlarms().size());
        assertEquals(5 * 60000L, alarms.peekNextScheduledAlarm().interval);
        assertTrue(Host.screen(kiosk).contains("Version 2.0 of the app is available. Please update the app."));

        // The merchant card at the kiosk opens the dashboard (under its what's-new pages).
        Host.scan(kiosk, BOOKSHOP_CARD);
        Host.settle();
        Dialog notice = null;
        // The notice may sit on any launched activity, so every one's fragments are searched and
        // the last match wins; if none matches, notice stays null and the test fails.
        for (ActivityController<? extends Activity> screen : Host.launched) {
            for (Fragment fragment : screen.get().getFragmentManager().getFragments()) {
                if (fragment instanceof AppNeedToBeUpdatedDialogFragment) {
                    notice = ((DialogFragment) fragment).getDialog();
                }
            }
        }
        assertTrue(notice.isShowing());
        assertEquals("Version 2.0 of the app is available. Please update the app.",
                ((TextView) notice.findViewById(R.id.custom_dialog_textview)).getText().toString());
    }

    @Test
    public void bootAndRegainedConnectionSendHeartbeatLowBatteryCancelsAlarm() {
        signIn(BOOKSHOP_CARD);
        // A boot broadcast sends a heartbeat, and a regained connection sends another.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        Host.settle();
        assertEquals(1, LoyaltyServer.heartbeatRecords().size());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Host.settle();
        assertEquals(2, LoyaltyServer.heartbeatRecords().size());

        app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_LOW));
        // Only the main looper runs here, and cancelling the alarm needs no started service.
        Host.idle();
        assertTrue(alarms.getScheduledAlarms().isEmpty());
    }

    @Test
    public void pushMessageBringsChangedGiftList() {
        startKiosk();
        // The backend renames gift 201, and the push message makes the app fetch the list and
        // store it.
        LoyaltyServer.setGiftTitle(201, "Free poster");
        push("LoyaltyGiftChanged");
        Host.settle();
        assertEquals(Arrays.asList("15% off a book", "Free poster"), storedGifts());
    }

    @Test
    public void eachMessageTypeStartsItsUpdate() {
        startKiosk();
        assertEquals(Arrays.asList("gcm_merchant_update"), push("MerchantDataChanged"));
        Host.settle();
        assertEquals(Arrays.asList("gcm_offers_update"), push("OfferChanged"));
        Host.settle();
        assertEquals(Arrays.asList("loyalty_gift_list_update"), push("LoyaltyGiftChanged"));
    }

    private Activity startKiosk() {
        signIn(BOOKSHOP_CARD).findViewById(R.id.fragment_navigationbar_start_button).performClick();
        return Host.settle();
    }

    /** Delivers a push message as the push service does; returns the call types of the updates started. */
    private List<String> push(String type) {
        // The broadcast is built the way the push service delivers it, with the app's package as
        // category; the type extra selects the update.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("from", "000000000000").putExtra("type", type));
        // Only idling, not settling, leaves the started services queued so they can be read.
        Host.idle();
        List<String> callTypes = new ArrayList<>();
        for (Intent service : shadowOf(app).getAllStartedServices()) {
            callTypes.add(service.getStringExtra("call_type"));
        }
        return callTypes;
    }

    private List<String> storedGifts() {
        List<String> names = new ArrayList<>();
        // Queries every row of the gift table; the names come in cursor order, and
        // try-with-resources closes the cursor.
        try (Cursor c = app.getContentResolver().query(LoyaltyGift.CONTENT_URI, null, null, null, null)) {
            while (c.moveToNext()) {
                names.add(c.getString(c.getColumnIndex(LoyaltyGift.COLUMN_NAME_GIFT_NAME)));
            }
        }
        return names;
    }
}
