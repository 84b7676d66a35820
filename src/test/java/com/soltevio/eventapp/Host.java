package com.soltevio.eventapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.Result;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.BarcodeView;
import com.journeyapps.barcodescanner.CompoundBarcodeView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The host's and the camera's part of a run under Robolectric: it launches the activities that the
 * app starts, runs the services that it starts, hands scanned codes to the screen's scanner callback
 * and reads what the screen shows. Used by the start command and by the tests.
 */
public final class Host {

    /** Every activity launched so far, oldest first. */
    public static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    /** The activities started for a result that are still open, with their caller and intent. */
    private static final Map<Activity, Request> forResult = new HashMap<>();

    private Host() {
    }

    /**
     * Resolves the launcher activity through the package manager and launches it. The package gets
     * an install time, as on a device.
     */
    public static Activity start() {
        // The lists are static, so a new start drops the activities of an earlier run.
        launched.clear();
        forResult.clear();
        PackageInfo installed = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(RuntimeEnvironment.getApplication().getPackageName());
        // The package gets the current time as install and update time, as a device sets at
        // install.
        installed.firstInstallTime = installed.lastUpdateTime = System.currentTimeMillis();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // The first launcher activity of the package is taken; without one, get(0) throws.
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return launch(main);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup takes the activity through create, start and resume, and makes it visible.
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent).setup();
            launched.add(controller);
            idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the started services and launches the started activities until nothing more is started,
     * then returns the newest activity that is still open.
     */
    @SuppressWarnings("unchecked")
    public static Activity settle() {
        // Passes repeat until one starts nothing: no result returned, no service run and no
        // activity launched.
        boolean busy = true;
        while (busy) {
            busy = false;
            idle();
            // Results go back first, so a caller has resumed before the intents it starts are
            // handled.
            busy = returnResults();
            // The system closes a finished activity: it pauses (leaving the bus), stops and is destroyed.
            for (ActivityController<? extends Activity> controller : new ArrayList<>(launched)) {
                if (controller.get().isFinishing() && !controller.get().isDestroyed()) {
                    controller.close();
                }
            }
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
                    // The service's work runs synchronously on this thread, one started intent at
                    // a time.
                    Robolectric.buildIntentService(cls, service).create().handleIntent();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                idle();
                busy = true;
            }
            Intent activity;
            while ((activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                // Intents without a component, such as those meant for other apps, are consumed
                // and dropped.
                if (activity.getComponent() != null) {
                    // The caller must be looked up before launching, since afterwards current() is
                    // the new activity.
                    ActivityController<? extends Activity> caller = callerForResult(activity);
                    ActivityController<? extends Activity> task = openSingleTask(activity);
                    // An open single-task instance is reused even when the intent was started for
                    // a result.
                    if (task != null) {
                        bringBack(task, activity);
                    } else if (caller == null) {
                        launch(activity);
                    } else {
                        // Lifecycle order as on a device: the caller pauses, the new activity
                        // comes up, then the caller stops.
                        caller.pause();
                        forResult.put(launch(activity), new Request(caller, activity));
                        caller.stop();
                    }
                    busy = true;
                }
            }
        }
        return current();
    }

    /**
     * The controller of the open activity that started this intent for a result (request code 0 or
     * more), or null.
     */
    private static ActivityController<? extends Activity> callerForResult(Intent intent) {
        // The caller is taken to be the current activity; only its requests are searched.
        Activity caller = current();
        if (caller == null) {
            return null;
        }
        ShadowActivity.IntentForResult started;
        // Requests before the match are consumed and discarded; matching is by identity, so both
        // records must hold the same Intent object.
        while ((started = shadowOf(caller).getNextStartedActivityForResult()) != null) {
            if (started.intent == intent) {
                // A negative request code means no result is expected, so the start is treated as
                // a plain launch.
                return started.requestCode >= 0 ? controllerOf(caller) : null;
            }
        }
        return null;
    }

    /** The open instance of a single-task activity that this intent names, or null. */
    private static ActivityController<? extends Activity> openSingleTask(Intent intent) {
        try {
            // The launch mode comes from the manifest entry of the named activity.
            if (RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0).launchMode
                    != ActivityInfo.LAUNCH_SINGLE_TASK) {
                return null;
            }
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
        for (ActivityController<? extends Activity> controller : launched) {
            Activity activity = controller.get();
            if (activity.getClass().getName().equals(intent.getComponent().getClassName()) && !activity.isFinishing() && !activity.isDestroyed()) {
                return controller;
            }
        }
        return null;
    }

    /**
     * Brings an open single-task activity back to the front as the system does: the activities
     * above it finish and it receives the intent through onNewIntent.
     */
    private static void bringBack(ActivityController<? extends Activity> task, Intent intent) {
        // The activities above finish now; a later settle pass closes them.
        for (int i = launched.indexOf(task) + 1; i < launched.size(); i++) {
            launched.get(i).get().finish();
        }
        // Activities above that were started for a result hand their results back before the task
        // resumes.
        returnResults();
        task.pause().newIntent(intent).resume();
        idle();
    }

    private static ActivityController<? extends Activity> controllerOf(Activity activity) {
        for (ActivityController<? extends Activity> controller : launched) {
            if (controller.get() == activity) {
                return controller;
            }
        }
        // Only activities in launched can be found; any other activity is an error.
        throw new IllegalStateException(activity + " was not launched by the host");
    }

    /** Returns the results of the finished activities that were started for one; true if any. */
    private static boolean returnResults() {
        boolean any = false;
        // Entries are removed through the iterator while the map is walked.
        for (Iterator<Map.Entry<Activity, Request>> it = forResult.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Activity, Request> entry = it.next();
            if (entry.getKey().isFinishing()) {
                it.remove();
                returnResult(entry.getKey(), entry.getValue());
                any = true;
            }
        }
        return any;
    }

    /**
     * Closes a finished activity and hands its result to its caller as the system does: the caller
     * is started again, receives the result and resumes.
     */
    private static void returnResult(Activity finished, Request request) {
        ActivityController<? extends Activity> controller = controllerOf(finished);
        // Order as on a device: the finished activity pauses, the caller restarts, gets
        // onActivityResult before onResume, then the finished activity stops and is destroyed.
        controller.pause();
        request.caller.restart();
        shadowOf(request.caller.get()).receiveResult(request.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        request.caller.resume();
        controller.stop().destroy();
        idle();
    }

    private static final class Request {
        final ActivityController<? extends Activity> caller;
        final Intent intent;

        Request(ActivityController<? extends Activity> caller, Intent intent) {
            this.caller = caller;
            this.intent = intent;
        }
    }

    /** The newest launched activity that is not finishing. */
    public static Activity current() {
        // Searches newest first, skipping finishing and destroyed activities.
        for (int i = launched.size() - 1; i >= 0; i--) {
            Activity activity = launched.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public static void idle() {
        // Runs the main looper tasks that are due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a code to the callback that the screen's scanner decodes into, as the camera would. */
    public static void scan(Activity activity, String code) {
        BarcodeCallback callback = scannerCallback(activity.getWindow().getDecorView());
        if (callback == null) {
            throw new IllegalStateException("no scanner is decoding on " + activity.getClass().getSimpleName());
        }
        // The code reaches the callback as a QR code result with no raw bytes or result points.
        callback.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    private static BarcodeCallback scannerCallback(View view) {
        // Only a shown scanner counts; a null callback means it is not decoding, and the search
        // goes on into its children.
        if (view instanceof CompoundBarcodeView && view.isShown()) {
            try {
                Field field = BarcodeView.class.getDeclaredField("callback");
                field.setAccessible(true);
                BarcodeCallback callback = (BarcodeCallback) field.get(((CompoundBarcodeView) view).getBarcodeView());
                if (callback != null) {
                    return callback;
                }
            } catch (ReflectiveOperationException e) {
                throw new IllegalStateException(e);
            }
        }
        // Depth first in child order; the first callback found wins.
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                BarcodeCallback callback = scannerCallback(group.getChildAt(i));
                if (callback != null) {
                    return callback;
                }
            }
        }
        return null;
    }

    /** The texts that the screen shows, one visible text view a line. */
    public static String screen(Activity activity) {
        StringBuilder out = new StringBuilder("[" + activity.getClass().getSimpleName() + "]\n");
        texts(activity.getWindow().getDecorView(), out);
        // Only the latest dialog is read, and only while it shows, after the activity's texts.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        // A hidden view hides its whole subtree.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            // Line breaks inside a text become spaces, so each text view stays on one line.
            out.append("  ").append(((TextView) view).getText().toString().replace('\n', ' ')).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                texts(group.getChildAt(i), out);
            }
        }
    }
}
