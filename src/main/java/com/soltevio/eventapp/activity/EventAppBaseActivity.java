package com.soltevio.eventapp.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.soltevio.eventapp.Events;

/**
 * Base of the application's screens: the screen is closed on logout while it lives, and its window
 * keeps the system bars hidden whenever it has focus.
 */
public class EventAppBaseActivity extends Activity {

    /**
     * Set in onCreate and unregistered in onDestroy, so it is non-null for the whole life of the
     * screen.
     */
    private BaseActivityLogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The receiver stays registered while the screen lives, even in the background, so a
        // logout closes screens lower in the stack too.
        logoutReceiver = new BaseActivityLogoutReceiver(this);
        registerLogoutReceiver(this, logoutReceiver);
    }

    /**
     * The logout broadcast is sent by the application itself, so the receiver need not be exported.
     */
    static void registerLogoutReceiver(Context context, BroadcastReceiver receiver) {
        IntentFilter filter = new IntentFilter(Events.LOGOUT_SUCCESS);
        // RECEIVER_NOT_EXPORTED only exists from API 33; older versions take the two-argument
        // call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            context.registerReceiver(receiver, filter);
        }
    }

    /**
     * Hides the system bars again each time the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            hideSystemBars(getWindow());
        }
    }

    /**
     * The LAYOUT_* flags lay the content out as if the bars were hidden, so it does not jump when
     * they show. IMMERSIVE_STICKY lets a swipe reveal them briefly before they hide again.
     */
    static void hideSystemBars(Window window) {
        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that is not registered throws, so this must stay paired with
        // the one registration in onCreate.
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
