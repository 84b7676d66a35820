/*
 * Stand-in for the Logentries Android logger: entries are written to the local Android log under
 * the token's tag instead of being uploaded.
 */
package com.logentries.android;

import android.content.Context;
import android.util.Log;

public class AndroidLogger {

    private static final String TAG = "AndroidLogger";

    private final String token;

    private AndroidLogger(String token) {
        this.token = token;
    }

    /**
     * The last argument only matters to the uploading logger; entries stay local either way.
     */
    public static AndroidLogger getLogger(Context context, String token, boolean debug) {
        return new AndroidLogger(token);
    }

    public void error(String message) {
        Log.e(TAG, "[" + token + "] " + message);
    }
}
