/*
 * On an alarm broadcast, logs and then starts AlarmIntentService under WakefulIntentService's
 * static lock.
 */
package com.soltevio.eventapp.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltevio.eventapp.service.AlarmIntentService;
import com.soltevio.eventapp.service.WakefulIntentService;
import com.soltevio.eventapp.utils.EventAppLog;

public class OnAlarmReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EventAppLog.i("AlarmReceive");

		// The lock is taken before the start request so it is in place when the service begins.
		WakefulIntentService.acquireStaticLock(context);
		context.startService(new Intent(context, AlarmIntentService.class));
	}
}
