package com.soltevio.eventapp.activity;

import android.app.ListActivity;
import android.os.Bundle;

/**
 * List-based counterpart of EventAppBaseActivity: closed on logout, system bars hidden whenever the
 * window has focus. The layout holds a ListView with the id android:id/list.
 */
public class EventAppBaseListActivity extends ListActivity {

    private BaseListActivityLogoutReceiver logoutReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers through EventAppBaseActivity, so list screens get the same filter and
        // non-exported flag.
        logoutReceiver = new BaseListActivityLogoutReceiver(this);
        EventAppBaseActivity.registerLogoutReceiver(this, logoutReceiver);
    }

    /**
     * Hides the system bars again each time the window gains focus.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus) {
            EventAppBaseActivity.hideSystemBars(getWindow());
        }
    }

    @Override
    protected void onDestroy() {
        // Must pair with the registration in onCreate; a second unregister throws.
        unregisterReceiver(logoutReceiver);
        super.onDestroy();
    }
}
