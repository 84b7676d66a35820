package com.soltevio.eventapp.utils;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Counts the started activities of the application; the application is in the foreground while at
 * least one of them is started.
 */
public class CustomActivityLifeCycle implements Application.ActivityLifecycleCallbacks {

    /**
     * Must be registered before any activity starts, or stopping an uncounted activity drives the
     * count below zero.
     */
    private int startedActivities;

    public boolean isApplicationInForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
        // Starts and stops are counted, not resumes, so the count stays above zero while one
        // activity hands over to the next.
        startedActivities++;
    }

    @Override
    public void onActivityResumed(Activity activity) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
        startedActivities--;
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
