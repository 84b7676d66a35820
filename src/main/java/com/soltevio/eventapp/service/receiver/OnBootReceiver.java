/*
 * Repeats OnAlarmReceiver's steps, including its "AlarmReceive" log. It takes
 * WakefulIntentService's static lock, then starts AlarmIntentService, so the alarm work also
 * begins from this broadcast.
 */
package com.soltevio.eventapp.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltevio.eventapp.service.AlarmIntentService;
import com.soltevio.eventapp.service.WakefulIntentService;
import com.soltevio.eventapp.utils.EventAppLog;

public class OnBootReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EventAppLog.i("AlarmReceive");

		WakefulIntentService.acquireStaticLock(context);
		context.startService(new Intent(context, AlarmIntentService.class));
	}
}
