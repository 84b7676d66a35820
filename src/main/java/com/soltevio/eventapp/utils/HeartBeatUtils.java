/*
 * Gathers what the heartbeat reports about the device. buildHeartBeat reads battery, network,
 * storage, memory, version, last network location and clocks into a fresh Heartbeat. It reuses
 * getVersionName, which isApplicationNeedToBeUpdated also compares against the version stored from
 * the last heartbeat answer.
 */
package com.soltevio.eventapp.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.provider.Settings;

import com.google.gson.Gson;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.model.Heartbeat;

/**
 * Device facts for the heartbeat: identity, installed version and a snapshot of the device state.
 */
public class HeartBeatUtils {

    /**
     * Null if the package lookup fails.
     */
    public static String getVersionName(Context context) {
        try {
            // Flag 0 asks for the basic package info, which is enough for versionName.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            EventAppLog.wtf(nameNotFoundException);
            return null;
        }
    }

    /**
     * True when the heartbeat answer gave a store version and the installed version differs from
     * it.
     */
    public static boolean isApplicationNeedToBeUpdated(Context context) {
        String storeVersion = EventAppMerchantSharedPreferences.getAppVersionFromHeartbeat();
        // The store version is checked first, so a missing one gives false. Installed "1.1"
        // against store "1.2" gives true, and a null installed version against any store version
        // also gives true.
        return storeVersion != null && !storeVersion.equals(getVersionName(context));
    }

    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getDeviceName() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /**
     * The last location is kept as the JSON of an android.location.Location (an empty one when the
     * device knows none), and the date in seconds.
     */
    public static Heartbeat buildHeartBeat(Context context) {
        Heartbeat heartbeat = new Heartbeat();

        heartbeat.setRunning(true);
        heartbeat.setActive(EventAppApplication.isApplicationInForeground());

        // A null receiver registers nothing and returns the last sticky battery broadcast, or null
        // if there is none.
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        if (battery != null) {
            // The level is scaled to a percentage, multiplying before the integer division: level
            // 45 of scale 50 gives 90. When the intent is null the level is left unset.
            heartbeat.setBatteryLevel(battery.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100
                    / battery.getIntExtra(BatteryManager.EXTRA_SCALE, 100));
        }

        NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        // NONE when no network is active, else the network's type name such as WIFI or MOBILE.
        heartbeat.setStatus(networkInfo != null ? networkInfo.getTypeName() : "NONE");

        StatFs internal = new StatFs(Environment.getDataDirectory().getPath());
        // Casting to long before multiplying keeps block count times block size from overflowing
        // int on large volumes.
        heartbeat.setAvailableInternalMemorySize((long) internal.getAvailableBlocks() * internal.getBlockSize());
        heartbeat.setTotalInternalMemorySize((long) internal.getBlockCount() * internal.getBlockSize());
        StatFs external = new StatFs(Environment.getExternalStorageDirectory().getPath());
        heartbeat.setAvailableExternalMemorySize((long) external.getAvailableBlocks() * external.getBlockSize());
        heartbeat.setTotalExternalMemorySize((long) external.getBlockCount() * external.getBlockSize());

        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).getMemoryInfo(memoryInfo);
        heartbeat.setAvailableMemory(memoryInfo.availMem);
        heartbeat.setRamTotal(memoryInfo.totalMem);

        heartbeat.setVersionName(getVersionName(context));
        heartbeat.setAndroidVersion(Build.VERSION.RELEASE);

        Location location = ((LocationManager) context.getSystemService(Context.LOCATION_SERVICE))
                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        if (location == null) {
            // An empty Location keeps the field a JSON object even when no fix is known.
            location = new Location(LocationManager.NETWORK_PROVIDER);
        }
        heartbeat.setLastLocation(new Gson().toJson(location));

        heartbeat.setUptimeMillis(SystemClock.uptimeMillis());
        heartbeat.setElapsedRealtime(SystemClock.elapsedRealtime());
        // Seconds since the epoch, unlike the millisecond clocks above.
        heartbeat.setDate(System.currentTimeMillis() / 1000);

        return heartbeat;
    }
}
