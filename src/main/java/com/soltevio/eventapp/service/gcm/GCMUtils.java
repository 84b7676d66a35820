package com.soltevio.eventapp.service.gcm;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.R;
import com.soltevio.eventapp.utils.CrashlyticsUtils;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import java.util.Random;

/**
 * Helpers for Play Services checks and GCM registration; the registration ID is stored together
 * with the app version it was obtained under.
 */
public class GCMUtils {

	private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;


	private Context context;
	private GoogleCloudMessaging gcm;

	private String regid;

	/**
	 * The registration ID is persisted through {@link #setRegistered(Context, String)}.
	 */
	public GCMUtils(Context context) {
		this.context = context;
	}

	/** Check the device to make sure it has the Google Play Services APK.
	 * @param activity The parent activity requesting this check that may receive a failure notification
	 * @return True if this device supports GCM.
	 */
	public static boolean checkPlayServices(Activity activity) {
		Log.d("PUSH","checkPlayServices");

		// The check uses the application context, while the activity is only needed to show a
		// resolution dialog.
		int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(EventAppApplication.getContext());
		boolean result = false;
		// A user-recoverable error shows a dialog and still returns false, so callers should not
		// register until a later check succeeds.
		if (resultCode != ConnectionResult.SUCCESS) {
			if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
				GooglePlayServicesUtil.getErrorDialog(resultCode, activity, PLAY_SERVICES_RESOLUTION_REQUEST).show();
			} else {
				EventAppLog.i("This device does not support GCM. Play Services not found!");
			}
		}else{
			Log.d("PUSH","checkPlayServices true");
			return true;
		}
		return result;
	}

	/** Gets the current registration ID for application on GCM service, if there is one.
	 * <p>
	 * If result is empty, the registration has failed.
	 *
	 * @param context application's context.
	 * @return registration ID, or empty string if there is no existing
	 * registration ID.
	 */
	public static String getRegistrationId(Context context) {
		String registrationId = EventAppMerchantSharedPreferences.getGCMPropertyRegId();
		if (TextUtils.isEmpty(registrationId)) {
			EventAppLog.i("Registration not found.");
			return "";
		}
		// Check if app was updated; if so, it must clear the registration ID
		// since the existing regID is not guaranteed to work within the new version.
		int registeredVersion = EventAppMerchantSharedPreferences.getGCMRegisteredAppVersion();
		int currentVersion = getAppVersion(context);
		// An ID stored under a different versionCode is treated as absent, so callers re-register
		// after every app update.
		if (registeredVersion != currentVersion) {
			EventAppLog.i("App version changed.");
			return "";
		}
		return registrationId;
	}

	/** If device is registered successfully, this method should be called to persist the
	 * registration ID.
	 * @param context application's context
	 * @param regId registration ID
	 */
	public static void setRegistered(Context context, String regId) {
		
		// The version is saved along with the ID so that getRegistrationId can detect a later app
		// update.
		EventAppMerchantSharedPreferences.setGCMRegisteredAppVersion(getAppVersion(context));
		EventAppMerchantSharedPreferences.setGCMPropertyRegId(regId);
	}

	private static int getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = context.getPackageManager()
					.getPackageInfo(context.getPackageName(), 0);
			// versionCode is the number compared against the stored version; versionName plays no
			// part.
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			// should never happen
			throw new RuntimeException("Could not get package name: " + e);
		}
	}

	/**
	 * Attempts to register the device to the GCM service, using an exponential backoff strategy.
	 * This method sleeps between failed attempts, so it should be called from a background thread.
	 * <p>
	 * At most five attempts are made; the wait time starts between 2 and 3 seconds and doubles after each failure.
	 */
	public void register() {
		// Start at 2 seconds and add a random portion (up to 1 sec) to avoid two apps with exactly the same retry rate
		Random r = new Random();
		// Waits grow from 2000–2999 ms by doubling, e.g. 2500, 5000, 10000, 20000 ms before
		// attempts 2 to 5.
		long waitTimeMs = 2000 + r.nextInt(1000);
		boolean registered = false;
		final int MAX_ATTEMPTS = 5;
		for (int i = 1; i <= MAX_ATTEMPTS && !registered; i++) {
			EventAppLog.d("Attempt #" + i + " to register");
			try {
				if (gcm == null) {
					gcm = GoogleCloudMessaging.getInstance(context);
				}
				// This is a blocking network call, which is why the retries here run on a
				// background thread.
				regid = gcm.register(EventAppApplication.getContext().getString(R.string.PUSH_SENDER_ID));

				EventAppLog.d("Device registered, registration ID = " + regid);

				// The ID is persisted before the "registration needed" flag is cleared, so a crash
				// between the two leaves the flag set and causes a retry rather than a lost ID.
				setRegistered(context, regid);
				
				EventAppMerchantSharedPreferences.setGCMRegistrationNeeded(false);

				registered = true;
			}
			catch (Exception ex) {
				CrashlyticsUtils.logException(ex);
				EventAppLog.e("Failed to register on attempt " + i  + ":" + ex);

				// The flag stays true after the last failed attempt, so a later run knows
				// registration is still pending.
				EventAppMerchantSharedPreferences.setGCMRegistrationNeeded(true);
				// No sleep follows the final failure, so the method returns without a useless
				// wait.
				if (i == MAX_ATTEMPTS) {
					break;
				}

				try {
					EventAppLog.d("Sleeping for " + waitTimeMs  + " ms before retry");
					Thread.sleep(waitTimeMs);
				}
				catch (InterruptedException e1) {
					EventAppLog.d("Thread interrupted: abort remaining retries!");
					// The interrupt status is restored so the caller's thread can still see the
					// interruption.
					Thread.currentThread().interrupt();
					return;
				}
				// increase backoff exponentially
				waitTimeMs *= 2;
			}
		}
	}
	
	/**
	 * This is meant for logging only: entries have no separator, and neither keys nor values are
	 * escaped.
	 */
	public static String bundle2string(Bundle bundle) {
        StringBuilder sb = new StringBuilder("{");
        for (String key : bundle.keySet()) {
            sb.append("'").append(key).append("':'").append(bundle.get(key)).append("'");
        }
        sb.append("}");
        return sb.toString();
    }


}
