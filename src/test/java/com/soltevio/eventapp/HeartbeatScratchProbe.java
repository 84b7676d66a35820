package com.soltevio.eventapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.soltevio.backend.LoyaltyServer;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

public class HeartbeatScratchProbe extends TillTestBase {
    @Test
    public void probe() {
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "till-1");
        NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(info, "mTypeName", "WIFI");
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        Activity a = signIn(BOOKSHOP_CARD);
        a.findViewById(R.id.fragment_navigationbar_start_button).performClick();
        a = Host.settle();
        System.out.println("SCREEN1 " + Host.screen(a));
        ShadowAlarmManager am = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        LoyaltyServer.setStoreVersion("2.0");
        LoyaltyServer.setFrequency(5);
        am.fireAlarm(am.peekNextScheduledAlarm());
        a = Host.settle();
        for (ShadowAlarmManager.ScheduledAlarm s : am.getScheduledAlarms()) System.out.println("ALARM " + s.triggerAtTime + " " + s.interval + " " + s.operation);
        System.out.println("SCREEN2 " + Host.screen(a));
        LoyaltyServer.setGiftTitle(201, "Free poster");
        ShadowLog.stream = System.out;
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory("com.soltevio.eventapp").putExtra("type", "LoyaltyGiftChanged").putExtra("from", "000000000000"));
        a = Host.settle();
        System.out.println("SCREEN3 " + Host.screen(a));
        com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences.setAppVersionForWhatsNew("0.9");
        ((android.app.Application) app).onCreate();
        System.out.println("FLAGS " + com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences.isMerchantUpdateNeeded() + " " + com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences.isGCMRegistrationNeeded());
        LoyaltyServer.setStoreVersion("1.0");
        Host.launched.clear();
        a = Host.start();
        a = Host.settle();
        System.out.println("SCREEN5 " + Host.screen(a));
        System.out.println("FLAGS " + com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences.isMerchantUpdateNeeded() + " " + com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences.isGCMRegistrationNeeded());
    }
}
