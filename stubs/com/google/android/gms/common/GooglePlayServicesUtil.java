/*
 * Stand-in for Google Play services' GooglePlayServicesUtil: the services are always present, since
 * the push registration they would provide is done by the GoogleCloudMessaging stand-in.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;

public class GooglePlayServicesUtil {

    public static int isGooglePlayServicesAvailable(Context context) {
        return ConnectionResult.SUCCESS;
    }

    /**
     * There is nothing to install or update, so no error can be resolved by the user.
     */
    public static boolean isUserRecoverableError(int errorCode) {
        // Gives false even for codes the library treats as recoverable.
        return false;
    }

    /**
     * No error is recoverable, so there is no resolution dialog.
     */
    public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
        return null;
    }
}
