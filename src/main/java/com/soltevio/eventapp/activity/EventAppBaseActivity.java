package com.soltevio.eventapp.activity;

import android.app.Activity;
import android.content.Context;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.soltevio.eventapp.Events;

/**
 * Base of the application's screens: the screen is closed on logout while it lives, and its window
 * keeps the system bars hidden whenever it has focus.
 */
public class EventAppBaseActivity extends Activity {

    private BaseActivityLogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logoutReceiver = new BaseActivityLogoutReceiver(this);
        IntentFilter filter = new IntentFilter(Events.LOGOUT_SUCCESS);
        // The logout broadcast is sent by the application itself, so the receiver need not be
        // exported.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(logoutReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(logoutReceiver, filter);
        }
    }

    /**
     * Hides the system bars again each time the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
