/*
 * Builds a flat record from a Heartbeat model in one constructor. Memory, disk, uptime, battery,
 * version and app-state readings are copied unchanged, the connection status is uppercased, the
 * last location is rebuilt from JSON text into a latitude/longitude point, and the heartbeat time
 * is formatted into a date string by one static formatter shared by all instances. The nested
 * device object is created but its id is not filled in here.
 */
package com.soltevio.eventapp.service.entity;

import android.location.Location;

import com.google.gson.Gson;
import com.soltevio.eventapp.model.Heartbeat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;

public class HeartbeatRecord {
    public static class HeartbeatRecordDevice{
        /**
         * Only an id; the constructor creates this object but never sets id, so it stays 0 unless
         * a caller assigns heartBeatDevice.id.
         */
        public long id;
    }
    public static class Point{
        public double latitude;
        public double longitude;
    }

    public String date;
    public long phoneDiskAvailable;
    public long phoneDiskTotal;
    public long externalDiskAvailable;
    public long externalDiskTotal;
    public long ramAvailable;
    public long ramTotal;
    public long deviceUptimeInclSleep;
    public long deviceUptimeExclSleep;
    public long batteryPercentage;
    public String merchantAppVersion;
    public String connectionType;
    public String androidVersion;
    public boolean appRunning;
    public boolean appActive;
    public Point point;
    public HeartbeatRecordDevice heartBeatDevice;

    /**
     * beat must be non-null and getStatus must return non-null, since both are dereferenced here;
     * other strings are copied as they are, null included.
     */
    public HeartbeatRecord(Heartbeat beat) {
        point = new Point();
        heartBeatDevice = new HeartbeatRecordDevice();

        this.phoneDiskAvailable = beat.getAvailableInternalMemorySize();
        this.phoneDiskTotal = beat.getTotalInternalMemorySize();
        this.externalDiskAvailable = beat.getAvailableExternalMemorySize();
        this.externalDiskTotal = beat.getTotalExternalMemorySize();
        this.ramAvailable = beat.getAvailableMemory();
        this.ramTotal = beat.getRamTotal();
        this.deviceUptimeInclSleep = beat.getElapsedRealtime();
        this.deviceUptimeExclSleep = beat.getUptimeMillis();
        this.batteryPercentage = beat.getBatteryLevel();
        this.merchantAppVersion = beat.getVersionName();
        // Uppercased so the status text is sent in one case whatever case the model holds.
        this.connectionType = beat.getStatus().toUpperCase();
        this.androidVersion = beat.getAndroidVersion();
        this.appRunning = beat.isRunning();
        this.appActive = beat.isActive();

        Gson gson = new Gson();
        // The last location is stored as JSON text and is rebuilt into a Location here; a null or
        // empty string gives a null location, and the point then stays at 0, 0 as for an empty
        // location.
        Location location = gson.fromJson(beat.getLastLocation(), Location.class);
        if (location != null) {
            point.latitude = location.getLatitude();
            point.longitude = location.getLongitude();
        }

        // heartbeat date is in seconds
        Calendar cal = new GregorianCalendar();
        // 1000L keeps the product in long arithmetic: 1,500,000,000 seconds becomes
        // 1,500,000,000,000 ms, well beyond the int range.
        cal.setTimeInMillis(beat.getDate() * 1000L);
        date = fmt.format(cal.getTime());
    }

    /**
     * Static, so it is built at class load before any constructor runs although declared after it;
     * the Z pattern appends the default zone's offset, such as +0200, straight after the seconds.
     */
    private static SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd HH:mm:ssZ");
}
