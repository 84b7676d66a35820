/*
 * Schedules a repeating broadcast to OnAlarmReceiver at the heartbeat interval, in minutes, read
 * from EventAppHeartbeatSharedPreferences. Both fields are static, so every instance shares the
 * last applied interval and the last PendingIntent.
 */
package com.soltevio.eventapp.service.alarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.soltevio.eventapp.Constants;
import com.soltevio.eventapp.service.receiver.OnAlarmReceiver;
import com.soltevio.eventapp.utils.EventAppHeartbeatSharedPreferences;

public class EventAppAlarmManager {

    /**
     * The last interval applied, in minutes; 0 until the first setAlarm call and again after
     * resetAlarm.
     */
    private static int mFrequency = 0;
    /**
     * The last intent handed to AlarmManager, kept so cancelAlarm can cancel it; it stays null
     * until setAlarm runs once.
     */
    private static PendingIntent currentPendingIntent = null;

    public void setAlarm(Context pContext) {
        AlarmManager alarmManager = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
        int newFrequency = EventAppHeartbeatSharedPreferences.getHeartbeatFrequency();
        // A stored value of -1 means no frequency is set, so the default interval is used.
        if(newFrequency == -1) {
            newFrequency = Constants.HEARTBEAT_DEFAULT_INTERVAL;
        }
        // Only a changed frequency resets the alarm, so repeated calls with the same value do
        // nothing; resetAlarm sets the stored value to 0 so the next call counts as a change.
        if (mFrequency != newFrequency) {
            mFrequency = newFrequency;
            cancelAlarm(pContext);
            // Multiplying by 60000L works in long, so large minute counts do not overflow int; for
            // a frequency of 5 the first wake-up is 300000 ms from now, then every 300000 ms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + mFrequency * 60000L,
                    mFrequency * 60000L, getPendingIntent(pContext));
        }
    }

    /**
     * Does nothing before the first setAlarm, and it leaves mFrequency as is, so a later setAlarm
     * with the same frequency will not reschedule unless resetAlarm is called first.
     */
    public static void cancelAlarm(Context pContext) {
        AlarmManager am = (AlarmManager) pContext.getSystemService(Context.ALARM_SERVICE);
        if (currentPendingIntent != null) {
            am.cancel(currentPendingIntent);
        }
    }

    public static void resetAlarm() {
        mFrequency = 0;
    }

    private PendingIntent getPendingIntent(Context pContext) {
        Intent intent = new Intent(pContext, OnAlarmReceiver.class);
        // Request code 0 with FLAG_UPDATE_CURRENT matches the same receiver intent on every call,
        // so one PendingIntent is reused and updated rather than a new one being created.
        currentPendingIntent = PendingIntent.getBroadcast(pContext, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return currentPendingIntent;
    }
}
