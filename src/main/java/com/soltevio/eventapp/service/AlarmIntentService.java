/*
 * Runs the heartbeat cycle each time the alarm service handles an intent. It first asks
 * ServiceUtils.heartbeatDeviceRegistration for a device response. With that response it builds a
 * new heartbeat and stores it as a row through the content resolver. It then posts every stored
 * row through the heartbeat client and deletes each row once its post returns. The last response's
 * store version is saved or cleared, and the app bus is told when an update is needed. The next
 * alarm is always scheduled at the end.
 */
package com.soltevio.eventapp.service;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.model.Heartbeat;
import com.soltevio.eventapp.service.alarm.EventAppAlarmManager;
import com.soltevio.eventapp.service.client.heartbeat.EventAppHeartbeatClientStrategy;
import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.entity.HeartbeatRecord;
import com.soltevio.eventapp.service.entity.HeartbeatSettingsResponse;
import com.soltevio.eventapp.utils.CrashlyticsUtils;
import com.soltevio.eventapp.utils.EventAppHeartbeatSharedPreferences;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.HeartBeatUtils;

/**
 * Runs on each alarm: records a heartbeat, sends and clears the stored heartbeats, then schedules
 * the next alarm.
 */
public class AlarmIntentService extends WakefulIntentService {

    public AlarmIntentService() {
        super("AlarmIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Both are overwritten by every successful post, so only the last response decides the
        // version step below; if nothing is posted, newVersion stays false.
        boolean newVersion = false;
        String version = null;

        HeartbeatDeviceResponse heartBeatDeviceResponse =
                ServiceUtils.heartbeatDeviceRegistration(this, false);
        // A null response skips storing and sending entirely, so the version preference is then
        // reset below.
        if (heartBeatDeviceResponse != null) {
            try {
                Heartbeat h = HeartBeatUtils.buildHeartBeat(this);
                EventAppLog.v(h.toString());
                ContentResolver r = getContentResolver();
                // The new row is inserted before the query, so it is sent together with rows left
                // over from earlier failed runs.
                r.insert(Heartbeat.CONTENT_URI, h.getValues());

                // Walk over all stored heartbeats, send each one and remove it
                Cursor c =
                        r.query(Heartbeat.CONTENT_URI, null, null, null, null);
                try {
                    c.moveToFirst();
                    while (!c.isAfterLast()) {
                        Heartbeat heartbeat = new Heartbeat(c);
                        HeartbeatRecord hb = new HeartbeatRecord(heartbeat);
                        hb.heartBeatDevice.id = heartBeatDeviceResponse.pk;
                        HeartbeatSettingsResponse settings = EventAppHeartbeatClientStrategy.getInstance().postHeatBeatRecord(hb);
                        // Each response overwrites the stored frequency, so with three queued rows
                        // the third response's frequency is the one kept.
                        EventAppHeartbeatSharedPreferences.setHeartbeatFrequency(settings.frequency);
                        version = settings.appStoreVersion;
                        newVersion = version != null;

                        // The row is deleted only after its post returned; if the post throws, the
                        // catch ends the loop and that row and the rows after it stay stored for
                        // the next alarm.
                        r.delete(Heartbeat.CONTENT_URI, "_id= ?",
                                new String[]{"" + heartbeat.getHeartbeatId()});
                        c.moveToNext();
                    }
                } finally {
                    c.close();
                }
            } catch (Exception e) {
                // Any failure, including a null cursor or a null settings object, lands here and
                // ends the whole send pass.
                CrashlyticsUtils.logException(e);
            }
        }

        if (newVersion) {
            EventAppMerchantSharedPreferences.setAppVersionFromHeartbeat(version);
            if (HeartBeatUtils.isApplicationNeedToBeUpdated(this)) {
                EventAppApplication.getEventBus().post(new BusEvents.AppNeedToBeUpdatedEvent());
            }
        } else {
            EventAppMerchantSharedPreferences.resetAppVersionFromHeartbeat();
        }

        // Rescheduling happens whether or not the device lookup or the posts succeeded.
        EventAppAlarmManager alarm = new EventAppAlarmManager();
        alarm.setAlarm(getApplicationContext());

        super.onHandleIntent(intent);
    }
}
