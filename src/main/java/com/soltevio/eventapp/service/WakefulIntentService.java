package com.soltevio.eventapp.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

/**
 * IntentService that keeps the device awake while it works: a receiver takes the static lock
 * before starting the service, and onHandleIntent releases it once the subclass is done.
 */
public abstract class WakefulIntentService extends IntentService {

    private static final String LOCK_NAME_STATIC = "com.soltevio.eventapp.service.WakefulIntentService.Static";
    /**
     * One lock is shared by every instance and subclass. It is created on first use.
     */
    private static PowerManager.WakeLock lockStatic = null;

    public WakefulIntentService(String name) {
        super(name);
    }

    public static void acquireStaticLock(Context context) {
        getLock(context).acquire();
    }

    /**
     * synchronized so two first calls cannot create two locks.
     */
    synchronized private static PowerManager.WakeLock getLock(Context context) {
        if (lockStatic == null) {
            PowerManager mgr = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            lockStatic = mgr.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, LOCK_NAME_STATIC);
            // Reference counted: each acquire needs one release, and the device stays awake until
            // the count is zero. One release too many throws.
            lockStatic.setReferenceCounted(true);
        }
        return lockStatic;
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Releases one acquire per handled intent, so every start of the service must follow one
        // acquireStaticLock.
        getLock(this).release();
    }
}
