/*
 * Logs out by wiping customer preferences, and merchant preferences when asked. It then cancels
 * the alarm, deletes all rows of six content tables and broadcasts Events.LOGOUT_SUCCESS. The
 * no-argument execute keeps merchant preferences.
 */
package com.soltevio.eventapp.service.tasks;

import android.content.ContentResolver;
import android.content.Intent;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.Events;
import com.soltevio.eventapp.model.Heartbeat;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.model.Offer;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.model.Transaction;
import com.soltevio.eventapp.model.User;
import com.soltevio.eventapp.service.alarm.EventAppAlarmManager;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class LogoutTask {

    public void execute() {
        execute(false);
    }

    public void execute(boolean loggedOutFromMerchantAppContext) {
        EventAppCustomerSharedPreferences.clearAllPreferences();
        if (loggedOutFromMerchantAppContext) {
            EventAppMerchantSharedPreferences.clearAllPreferences();
        }

        // Clear alarm
        EventAppAlarmManager.cancelAlarm(EventAppApplication.getContext());

        // Delete all database user data
        ContentResolver contentResolver = EventAppApplication.getContext().getContentResolver();
        // A null selection and null arguments delete every row under each URI. The logout
        // broadcast is sent only after all six deletes return.
        contentResolver.delete(Transaction.CONTENT_URI, null, null);
        contentResolver.delete(Heartbeat.CONTENT_URI, null, null);
        contentResolver.delete(Offer.CONTENT_URI, null, null);
        contentResolver.delete(Spot.CONTENT_URI, null, null);
        contentResolver.delete(User.CONTENT_URI, null, null);
        contentResolver.delete(LoyaltyGift.CONTENT_URI, null, null);

        Intent i = new Intent();
        i.setAction(Events.LOGOUT_SUCCESS);
        EventAppApplication.getContext().sendBroadcast(i);

    }

}
