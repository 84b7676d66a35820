/*
 * A broadcast receiver bound to one EventAppBaseActivity; on the logout-success action it closes
 * that activity and opens the merchant welcome screen, and it ignores every other action.
 */
package com.soltevio.eventapp.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.Events;

class BaseActivityLogoutReceiver extends BroadcastReceiver {

    final EventAppBaseActivity activity;

    BaseActivityLogoutReceiver(EventAppBaseActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent receiveIntent) {
        if (Events.LOGOUT_SUCCESS.equals(receiveIntent.getAction())) {
            // Go back to the welcome screen
            Intent intent = new Intent(EventAppApplication.getContext(), MerchantWelcomeActivity.class);
            // finish only marks the activity to close, so it can still start the welcome screen.
            // Launching through the activity rather than the application context means no new-task
            // flag is needed.
            activity.finish();
            activity.startActivity(intent);
        }
    }
}
