package com.soltevio.eventapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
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
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * The host's and the camera's part of a run under Robolectric: it launches the activities that the
 * app starts, runs the services that it starts, hands scanned codes to the screen's scanner callback
 * and reads what the screen shows. Used by the start command and by the tests.
 */
public final class Host {

    /** Every activity launched so far, oldest first. */
    public static final List<ActivityController<? extends Activity>> launched = new ArrayList<>();

    private Host() {
    }

    /** Resolves the launcher activity through the package manager and launches it. */
    public static Activity start() {
        launched.clear();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        ResolveInfo info = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0).get(0);
        main.setClassName(info.activityInfo.packageName, info.activityInfo.name);
        return launch(main);
    }

    @SuppressWarnings("unchecked")
    public static Activity launch(Intent intent) {
        try {
            Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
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
        boolean busy = true;
        while (busy) {
            busy = false;
            idle();
            Intent service;
            while ((service = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                try {
                    Class<? extends IntentService> cls = (Class<? extends IntentService>) Class.forName(service.getComponent().getClassName());
                    Robolectric.buildIntentService(cls, service).create().handleIntent();
                } catch (ClassNotFoundException e) {
                    throw new IllegalStateException(e);
                }
                idle();
                busy = true;
            }
            Intent activity;
            while ((activity = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                if (activity.getComponent() != null) {
                    launch(activity);
                    busy = true;
                }
            }
        }
        return current();
    }

    /** The newest launched activity that is not finishing. */
    public static Activity current() {
        for (int i = launched.size() - 1; i >= 0; i--) {
            Activity activity = launched.get(i).get();
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                return activity;
            }
        }
        return null;
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Hands a code to the callback that the screen's scanner decodes into, as the camera would. */
    public static void scan(Activity activity, String code) {
        BarcodeCallback callback = scannerCallback(activity.getWindow().getDecorView());
        if (callback == null) {
            throw new IllegalStateException("no scanner is decoding on " + activity.getClass().getSimpleName());
        }
        callback.barcodeResult(new BarcodeResult(new Result(code, null, null, BarcodeFormat.QR_CODE), null));
    }

    private static BarcodeCallback scannerCallback(View view) {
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
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            out.append("[dialog]\n");
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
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
