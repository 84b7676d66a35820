/*
 * Stand-in for Google Cloud Messaging's client: registration answers an id derived from the sender
 * id and this device (its ANDROID_ID and package), so the same device and sender always get the
 * same id; no message is ever received through it.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.provider.Settings;
import android.util.Log;

import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context.getApplicationContext();
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context);
    }

    public String register(String senderId) {
        // Unlike the library's blocking register, there is no network call and no IOException.
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        String device = senderId + ":" + context.getPackageName() + ":" + androidId;
        String registrationId = UUID.nameUUIDFromBytes(device.getBytes()).toString();
        Log.i("GoogleCloudMessaging", "registered " + device + " as " + registrationId);
        return registrationId;
    }
}
