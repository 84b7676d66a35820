/*
 * Stores heartbeat settings and a heartbeat frequency in their own private SharedPreferences file
 * through static accessors. getInstance lazily opens the file and creates one shared editor.
 * getEditorInstance reopens the file when either reference is missing. Each setter stages its
 * value on that editor and then calls apply.
 */
package com.soltevio.eventapp.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.soltevio.eventapp.EventAppApplication;

public class EventAppHeartbeatSharedPreferences {

    private static final String SHARED_PREFS_HEARTBEAT = "SHARED_PREFS_HEARTBEAT";
    private static final String SHARED_PREFS_HEARTBEAT_URL = "SHARED_PREFS_HEARTBEAT_URL";
    private static final String SHARED_PREFS_HEARTBEAT_FREQUENCY = "SHARED_PREFS_HEARTBEAT_FREQUENCY";

    private static SharedPreferences prefs;
    private static SharedPreferences.Editor editor;

    private static SharedPreferences getInstance() {
        if (prefs == null) {
            prefs = EventAppApplication.getContext().getSharedPreferences(SHARED_PREFS_HEARTBEAT, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return prefs;
    }

    private static SharedPreferences.Editor getEditorInstance() {
        if ((prefs == null) || (editor == null)) {
            prefs = EventAppApplication.getContext().getSharedPreferences(SHARED_PREFS_HEARTBEAT, Context.MODE_PRIVATE);
            editor = prefs.edit();
        }
        return editor;
    }

    /**
     * Reads the key named for a URL and returns an empty string when nothing is stored.
     */
    public static String getHeartbeatSettings() {
        return getInstance().getString(SHARED_PREFS_HEARTBEAT_URL, "");
    }

    public static void setHeartbeatSettings(String settings) {
        getEditorInstance().putString(SHARED_PREFS_HEARTBEAT_URL, settings);
        getEditorInstance().apply();
    }

    /**
     * -1 means no frequency has been saved yet.
     */
    public static int getHeartbeatFrequency() {
        return getInstance().getInt(SHARED_PREFS_HEARTBEAT_FREQUENCY, -1);
    }

    public static void setHeartbeatFrequency(int frequency) {
        getEditorInstance().putInt(SHARED_PREFS_HEARTBEAT_FREQUENCY, frequency);
        getEditorInstance().apply();
    }

}
