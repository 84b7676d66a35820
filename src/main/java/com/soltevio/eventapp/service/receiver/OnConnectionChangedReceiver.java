/*
 * On a connectivity broadcast, starts AlarmIntentService under WakefulIntentService's static lock,
 * but only when the active network is Wi-Fi or mobile.
 */
package com.soltevio.eventapp.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.soltevio.eventapp.service.AlarmIntentService;
import com.soltevio.eventapp.service.WakefulIntentService;
import com.soltevio.eventapp.utils.EventAppLog;

public class OnConnectionChangedReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EventAppLog.i("OnConnectionChangedReceiver");

		// Check connectivity with Mobile Network or Wifi. If it is ok, run sync background intent service
		ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
		// getActiveNetworkInfo returns null when no network is active, so the null check comes
		// first. Any other network type starts nothing.
		if ((netInfo != null) && (netInfo.getType() == ConnectivityManager.TYPE_WIFI || netInfo.getType() == ConnectivityManager.TYPE_MOBILE)) {
			WakefulIntentService.acquireStaticLock(context);
			context.startService(new Intent(context, AlarmIntentService.class));
		}
	}
}
