/*
 * Cancels the app alarm through EventAppAlarmManager whenever this broadcast arrives. It passes
 * the application context, not the receiver's context.
 */
package com.soltevio.eventapp.service.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.alarm.EventAppAlarmManager;

public class OnBatteryLowReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		EventAppAlarmManager.cancelAlarm(EventAppApplication.getContext());
	}
}
