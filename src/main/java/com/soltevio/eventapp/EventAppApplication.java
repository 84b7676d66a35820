/*
 * Runs once at process start to prepare shared state: it builds the Otto bus, tries to start leak
 * watching, crash reporting and performance monitoring, fills the two mutable Constants fields,
 * flags GCM re-registration and a merchant refresh after an app update, and schedules the alarm
 * for a logged-in merchant. The static getters then give the rest of the app the context, the bus,
 * the foreground state and a remote logger. Before onCreate runs, getContext and getEventBus
 * return null.
 */
package com.soltevio.eventapp;

import android.app.Application;
import android.content.ContentResolver;
import android.content.Context;

import com.crashlytics.android.Crashlytics;
import com.logentries.android.AndroidLogger;
import com.newrelic.agent.android.NewRelic;
import com.squareup.leakcanary.LeakCanary;
import com.squareup.leakcanary.RefWatcher;
import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;
import com.soltevio.eventapp.model.Transaction;
import com.soltevio.eventapp.service.UpdateManager;
import com.soltevio.eventapp.service.alarm.EventAppAlarmManager;
import com.soltevio.eventapp.utils.CustomActivityLifeCycle;
import com.soltevio.eventapp.utils.EventAppBus;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.LeakUploadService;

public class EventAppApplication extends Application {

    private static Context context;

    private RefWatcher refWatcher;

    /**
     * Returns null when LeakCanary.install threw during onCreate, since refWatcher is then never
     * assigned.
     */
    public static RefWatcher getRefWatcher(Context context) {
        EventAppApplication application = (EventAppApplication) context.getApplicationContext();
        return application.refWatcher;
    }

    private static Bus mEventBus;

    public static Bus getEventBus() {
        return mEventBus;
    }

    private static CustomActivityLifeCycle customActivityLifeCycle = new CustomActivityLifeCycle();

    @Override
    public void onCreate() {
        super.onCreate();

        context = getApplicationContext();
        // ThreadEnforcer.ANY lets subscribers register and events be posted from any thread, not
        // only the main one.
        mEventBus = new EventAppBus(ThreadEnforcer.ANY);

        // A RuntimeException from any of the three calls skips the ones after it. For example, if
        // LeakCanary throws, neither Crashlytics nor New Relic starts, but startup continues.
        try {
            refWatcher = LeakCanary.install(this, LeakUploadService.class);
            Crashlytics.start(this);
            NewRelic.withApplicationToken(getString(R.string.new_relic_token)).start(this);
        } catch (RuntimeException re) {

        }
        Constants.AUTHORITY = getPackageName() + ".EventAppProvider";
        Constants.USE_OLD_LOYALTY_API = EventAppMerchantSharedPreferences.isUsingOldAPI();

        EventAppLog.i("gcm reg id : " + EventAppMerchantSharedPreferences.getGCMPropertyRegId());
        EventAppLog.i("gcm reg app version : " + EventAppMerchantSharedPreferences.getGCMRegisteredAppVersion());

        EventAppLog.i("EventAppMerchantSharedPreferences.isLoggedIn() : " + EventAppMerchantSharedPreferences.isLoggedIn());
        EventAppLog.i("EventAppMerchantSharedPreferences.isGCMRegistrationNeeded() : " + EventAppMerchantSharedPreferences.isGCMRegistrationNeeded());
        EventAppLog.i("UpdateManager.isApplicationUpdated() : " + UpdateManager.isApplicationUpdated());
        // After an update, GCM registration is redone even if a registration id is stored.
        if (UpdateManager.isApplicationUpdated()) {
            EventAppMerchantSharedPreferences.setGCMRegistrationNeeded(true);
        }


        // Registered in onCreate, before any activity starts, so the lifecycle tracker sees every
        // activity from the first one.
        registerActivityLifecycleCallbacks(customActivityLifeCycle);

        // Set the alarm for logged in merchants
        if (EventAppMerchantSharedPreferences.isLoggedIn()) {
            // The merchant refresh flag is set only when a merchant is logged in; the alarm is
            // scheduled on every start for a logged-in merchant.
            if (UpdateManager.isApplicationUpdated()) {
                EventAppMerchantSharedPreferences.setMerchantUpdateNeeded(true);
            }
            EventAppAlarmManager eventAppAlarmManager = new EventAppAlarmManager();
            eventAppAlarmManager.setAlarm(this);
        }
    }


    public static Context getContext() {
        return context;
    }

    /**
     * Passing a null selection deletes every row under Transaction.CONTENT_URI. Before onCreate
     * has set the context, nothing is deleted.
     */
    public static void clearUserData() {
        if (context != null) {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(Transaction.CONTENT_URI, null, null);
        }
    }

    public static boolean isApplicationInForeground() {
        return customActivityLifeCycle.isApplicationInForeground();
    }

    private static AndroidLogger androidLogger;

    /**
     * Created on the first call and reused after that. It reads getContext(), so it must not be
     * called before onCreate.
     */
    public static AndroidLogger getAndroidLogger() {
        if (androidLogger == null) {
            androidLogger = AndroidLogger.getLogger(getContext(),
                    getContext().getString(R.string.log_entries_token), true);
        }
        return androidLogger;
    }

}
