/*
 * Does the same as BaseActivityLogoutReceiver, but for list activities: on the logout-success
 * action it closes its EventAppBaseListActivity and opens the welcome screen.
 */
package com.soltevio.eventapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.Events;

class BaseListActivityLogoutReceiver extends BroadcastReceiver {
    final EventAppBaseListActivity activity;

    BaseListActivityLogoutReceiver(EventAppBaseListActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receiveIntent) {
        if (Events.LOGOUT_SUCCESS.equals(receiveIntent.getAction())) {
            // Go back to the welcome screen
            Intent intent = new Intent(EventAppApplication.getContext(), MerchantWelcomeActivity.class);
            // finish only marks the activity to close, so startActivity still works here. The
            // activity, not the application context, performs the launch.
            activity.finish();
            activity.startActivity(intent);
        }
    }
}
