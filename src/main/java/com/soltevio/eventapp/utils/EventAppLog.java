package com.soltevio.eventapp.utils;

import android.util.Log;

/**
 * Static logging facade over android.util.Log; every message goes out under one application tag.
 */
public class EventAppLog {

    /**
     * One tag for every message; filter the log on it to see only this application's output.
     */
    private static final String TAG = "EventApp";

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void i(String message) {
        Log.i(TAG, message);
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    /**
     * Logs the throwable with its stack trace.
     */
    public static void wtf(Throwable throwable) {
        Log.wtf(TAG, throwable);
    }
}
