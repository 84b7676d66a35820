/*
 * Holds one device status snapshot (battery, disk and RAM sizes, uptimes, versions, location text,
 * app state and date) that moves two ways. Gson maps the fields to the JSON keys named in the
 * annotations. The "heartbeat" content-provider table stores them through getValues and reads them
 * back through the Cursor constructor. The static URIs, MIME types, sort order and column names
 * describe that table, and getValues and the Cursor constructor must name the same columns for a
 * row to round-trip. heartbeatId carries the row id and stays out of the JSON.
 */
package com.soltevio.eventapp.model;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.soltevio.eventapp.Constants;

public class Heartbeat {

	@SerializedName("running_activities")
	private String runningActivities;
	
	@SerializedName("app_is_running")
	private boolean running;
	
	@SerializedName("battery_percentage")
	private int batteryLevel;
	
	@SerializedName("connection_type")
	private String status;
	
	@SerializedName("phone_disk_available")
	private long availableInternalMemorySize;
	
	@SerializedName("external_disk_available")
	private long availableExternalMemorySize;
	
	@SerializedName("phone_disk_total")
	private long totalInternalMemorySize;
	
	@SerializedName("external_disk_total")
	private long totalExternalMemorySize;
	
	@SerializedName("ram_available")
	private long availableMemory;
	
	@SerializedName("merchant_app_version")
	private String versionName;
	
	@SerializedName("android_version")
	private String androidVersion;
	
	/**
	 * A String, not a LastLocation. Whatever text is set is sent under "point" and stored in the
	 * localisation column unchanged.
	 */
	@SerializedName("point")
	private String lastLocation;
	
	@SerializedName("device_uptime_excl_sleep")
	private long uptimeMillis;
	
	@SerializedName("device_uptime_incl_sleep")
	private long elapsedRealtime;
	
	@SerializedName("ram_total")
	private long ramTotal;
	
	@SerializedName("app_is_active")
	private boolean active;

    @SerializedName("date")
    private long date;

    public long getDate() {
        return date;
    }

    public void setDate(long date) {
        this.date = date;
    }

    private static final String PATH_HEARTBEAT = "/heartbeat";
	private static final String PATH_HEARTBEAT_ID = "/heartbeat/";
	
	private static final String SCHEME = "content://";
	
	public static final Uri CONTENT_URI = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_HEARTBEAT);
	/**
	 * Base for single-row URIs; a row id is appended to its path.
	 */
	public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_HEARTBEAT_ID);
	public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_HEARTBEAT_ID + "/#");
	
	/**
	 * These follow Android's MIME convention: vnd.android.cursor.dir for a set of rows and
	 * vnd.android.cursor.item for one row.
	 */
	public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.citylifeeventapp.heartbeat";
	public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.citylifeeventapp.heartbeat";
	
	/**
	 * Orders rows by id, highest id first.
	 */
	public static final String DEFAULT_SORT_ORDER = "_id DESC ";
	
	public static final String TABLE_NAME = "heartbeat";
	
	// Columns in heartbeat
	public static final String _ID = "_id";
	/**
	 * With TABLE_NAME "heartbeat" this becomes "heartbeatrunning_activities". The prefix has no
	 * separator, and every column below gets the same one; _ID is the only exception.
	 */
	public static final String COLUMN_NAME_RUNNING_ACTIVITIES = TABLE_NAME + "running_activities";
	public static final String COLUMN_NAME_RUNNING = TABLE_NAME + "running";
	public static final String COLUMN_NAME_BATTERY_LEVEL = TABLE_NAME + "battery_level";
	public static final String COLUMN_NAME_STATUS = TABLE_NAME + "status";
	public static final String COLUMN_NAME_AVAILABLE_INTERNAL_MEMORY_SIZE = TABLE_NAME + "available_internal_memory_size";
	public static final String COLUMN_NAME_AVAILABLE_EXTERNAL_MEMORY_SIZE = TABLE_NAME + "available_external_memory_size";
	public static final String COLUMN_NAME_TOTAL_INTERNAL_MEMORY_SIZE = TABLE_NAME + "total_internal_memory_size";
	public static final String COLUMN_NAME_TOTAL_EXTERNAL_MEMORY_SIZE = TABLE_NAME + "total_external_memory_size";
	public static final String COLUMN_NAME_RAM_AVAILABLE = TABLE_NAME + "ram_available";
	public static final String COLUMN_NAME_VERSION_NAME = TABLE_NAME + "version_name";
	public static final String COLUMN_NAME_ANDROID_VERSION = TABLE_NAME + "android_version";
	public static final String COLUMN_NAME_LOCALISATION = TABLE_NAME + "localisation";
	public static final String COLUMN_NAME_UPTIME_MILLIS = TABLE_NAME + "uptime_millis";
	public static final String COLUMN_NAME_ELAPSED_REALTIME = TABLE_NAME + "elapsed_realtime";
	public static final String COLUMN_NAME_RAM_TOTAL = TABLE_NAME + "ram_total";
	public static final String COLUMN_NAME_ACTIVE = TABLE_NAME + "active";
	public static final String COLUMN_NAME_DATE = TABLE_NAME + "date";
	
	/**
	 * Marked transient so Gson leaves it out of the JSON. It is filled only from the _id column or
	 * through setHeartbeatId.
	 */
	public transient long heartbeatId;
	
	public static final int HEARTBEAT_ID_PATH_POSITION = 1;
	
	/**
	 * A longitude/latitude pair with its own toString. The snapshot's location field itself
	 * remains a String.
	 */
	public static class LastLocation {
		private double longitude;
		
		private double latitude;

		public double getLongitude() {
			return longitude;
		}

		public void setLongitude(double longitude) {
			this.longitude = longitude;
		}

		public double getLatitude() {
			return latitude;
		}

		public void setLatitude(double latitude) {
			this.latitude = latitude;
		}

		@Override
		public String toString() {
			return "LastLocation{" +
					"longitude=" + longitude +
					", latitude=" + latitude +
					'}';
		}
	}
	
	public long getHeartbeatId() {
		return heartbeatId;
	}

	public void setHeartbeatId(long heartbeatId) {
		this.heartbeatId = heartbeatId;
	}

	/**
	 * No-arg constructor for building a snapshot with setters; Gson also uses it when creating
	 * instances from JSON.
	 */
	public Heartbeat() {}
	
	/**
	 * The cursor must be positioned on a row and contain every column read here. Booleans come
	 * back as integers, and any value above 0 reads as true.
	 */
	public Heartbeat(Cursor cursor) {
		heartbeatId = cursor.getLong(cursor.getColumnIndex(_ID));
		runningActivities = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_RUNNING_ACTIVITIES));
		running = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_RUNNING)) > 0;
		batteryLevel = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_BATTERY_LEVEL));
		status = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STATUS));
		availableInternalMemorySize = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_AVAILABLE_INTERNAL_MEMORY_SIZE));
		availableExternalMemorySize = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_AVAILABLE_EXTERNAL_MEMORY_SIZE));
		totalInternalMemorySize = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOTAL_INTERNAL_MEMORY_SIZE));
		totalExternalMemorySize = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_TOTAL_EXTERNAL_MEMORY_SIZE));
		availableMemory = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_RAM_AVAILABLE));
		versionName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_VERSION_NAME));
		androidVersion = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_ANDROID_VERSION));
		lastLocation = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOCALISATION));
		
		uptimeMillis = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UPTIME_MILLIS));
		elapsedRealtime = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_ELAPSED_REALTIME));
		ramTotal = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_RAM_TOTAL));
		active = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_ACTIVE)) > 0;
        date = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_DATE));
	}
	
	/**
	 * Builds the column-to-value map for an insert or update. It leaves out _ID and heartbeatId,
	 * so no row id is written from this object.
	 */
	public ContentValues getValues() {

		ContentValues values = new ContentValues();
		values.put(COLUMN_NAME_RUNNING_ACTIVITIES, runningActivities);
		// SQLite stores a Boolean from ContentValues as 1 or 0, which the Cursor constructor's > 0
		// test turns back into true or false.
		values.put(COLUMN_NAME_RUNNING, running);
		values.put(COLUMN_NAME_BATTERY_LEVEL, batteryLevel);
		values.put(COLUMN_NAME_STATUS, status);
		values.put(COLUMN_NAME_AVAILABLE_INTERNAL_MEMORY_SIZE, availableInternalMemorySize);
		values.put(COLUMN_NAME_AVAILABLE_EXTERNAL_MEMORY_SIZE, availableExternalMemorySize);
		values.put(COLUMN_NAME_TOTAL_INTERNAL_MEMORY_SIZE, totalInternalMemorySize);
		values.put(COLUMN_NAME_TOTAL_EXTERNAL_MEMORY_SIZE, totalExternalMemorySize);
		values.put(COLUMN_NAME_RAM_AVAILABLE, availableMemory);
		values.put(COLUMN_NAME_VERSION_NAME, versionName);
		values.put(COLUMN_NAME_ANDROID_VERSION, androidVersion);
		values.put(COLUMN_NAME_LOCALISATION, lastLocation);
		values.put(COLUMN_NAME_UPTIME_MILLIS, uptimeMillis);
		values.put(COLUMN_NAME_ELAPSED_REALTIME, elapsedRealtime);
		values.put(COLUMN_NAME_RAM_TOTAL, ramTotal);
		values.put(COLUMN_NAME_ACTIVE, active);
        values.put(COLUMN_NAME_DATE, date);
		
		return values;
	}
	
	/**
	 * Prints every serialized field but not heartbeatId. Only status, versionName and
	 * androidVersion are quoted.
	 */
	@Override
	public String toString() {
		return "Heartbeat{" +
				"runningActivities=" + runningActivities +
				", running=" + running +
				", batteryLevel=" + batteryLevel +
				", status='" + status + '\'' +
				", availableInternalMemorySize=" + availableInternalMemorySize +
				", totalInternalMemorySize=" + totalInternalMemorySize +
				", availableExternalMemorySize=" + availableExternalMemorySize +
				", totalExternalMemorySize=" + totalExternalMemorySize +
				", availableMemory=" + availableMemory +
				", versionName='" + versionName + '\'' +
				", androidVersion='" + androidVersion + '\'' +
				", lastLocation=" + lastLocation +
				", uptimeMillis=" + uptimeMillis +
				", elapsedRealtime=" + elapsedRealtime +
				", ramTotal=" + ramTotal +
				", active=" + active +
                ", date=" + date +
				'}';
	}

	public String getRunningActivities() {
		return runningActivities;
	}

	public void setRunningActivities(String runningActivities) {
		this.runningActivities = runningActivities;
	}

	public boolean isRunning() {
		return running;
	}

	public void setRunning(boolean running) {
		this.running = running;
	}

	public int getBatteryLevel() {
		return batteryLevel;
	}

	public void setBatteryLevel(int batteryLevel) {
		this.batteryLevel = batteryLevel;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public long getAvailableInternalMemorySize() {
		return availableInternalMemorySize;
	}

	public void setAvailableInternalMemorySize(long availableInternalMemorySize) {
		this.availableInternalMemorySize = availableInternalMemorySize;
	}

	public long getTotalInternalMemorySize() {
		return totalInternalMemorySize;
	}

	public void setTotalInternalMemorySize(long totalInternalMemorySize) {
		this.totalInternalMemorySize = totalInternalMemorySize;
	}

	public long getAvailableExternalMemorySize() {
		return availableExternalMemorySize;
	}

	public void setAvailableExternalMemorySize(long availableExternalMemorySize) {
		this.availableExternalMemorySize = availableExternalMemorySize;
	}

	public long getTotalExternalMemorySize() {
		return totalExternalMemorySize;
	}

	public void setTotalExternalMemorySize(long totalExternalMemorySize) {
		this.totalExternalMemorySize = totalExternalMemorySize;
	}

	public long getAvailableMemory() {
		return availableMemory;
	}

	public void setAvailableMemory(long availableMemory) {
		this.availableMemory = availableMemory;
	}

	public String getVersionName() {
		return versionName;
	}

	public void setVersionName(String versionName) {
		this.versionName = versionName;
	}

	public String getAndroidVersion() {
		return androidVersion;
	}

	public void setAndroidVersion(String androidVersion) {
		this.androidVersion = androidVersion;
	}

	/**
	 * Returns the location text exactly as it was set or read from the localisation column;
	 * nothing parses it into a LastLocation.
	 */
	public String getLastLocation() {
		return lastLocation;
	}

	public void setLastLocation(String lastLocation) {
		this.lastLocation = lastLocation;
	}

	/**
	 * This value travels under "device_uptime_excl_sleep", while elapsedRealtime travels under
	 * "device_uptime_incl_sleep".
	 */
	public long getUptimeMillis() {
		return uptimeMillis;
	}

	public void setUptimeMillis(long uptimeMillis) {
		this.uptimeMillis = uptimeMillis;
	}

	public long getElapsedRealtime() {
		return elapsedRealtime;
	}

	public void setElapsedRealtime(long elapsedRealtime) {
		this.elapsedRealtime = elapsedRealtime;
	}

	public long getRamTotal() {
		return ramTotal;
	}

	public void setRamTotal(long ramTotal) {
		this.ramTotal = ramTotal;
	}

	/**
	 * active has its own JSON key, "app_is_active", and column, separate from running's
	 * "app_is_running".
	 */
	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}
	
}
