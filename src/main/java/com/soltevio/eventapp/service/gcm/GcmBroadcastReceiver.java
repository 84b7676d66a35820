package com.soltevio.eventapp.service.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

/**
 * Receives the push messages: the message's extras are read into a NotificationContent, the update
 * flag of its type is raised and the screens are asked to check for updates.
 */
public class GcmBroadcastReceiver extends BroadcastReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle extras = intent.getExtras();
		EventAppLog.d("Push received: " + GCMUtils.bundle2string(extras));

		// Every extra is turned into a string, so Gson reads each field of NotificationContent
		// from text, the type included.
		JsonObject json = new JsonObject();
		for (String key : extras.keySet()) {
			json.addProperty(key, String.valueOf(extras.get(key)));
		}
		NotificationContent content = new Gson().fromJson(json, NotificationContent.class);

		// An unknown or missing type raises no flag, but the update check below is posted in every
		// case.
		if (content.type == Type.MerchantDataChanged) {
			EventAppMerchantSharedPreferences.setMerchantUpdateNeeded(true);
		} else if (content.type == Type.LoyaltyGiftChanged) {
			EventAppMerchantSharedPreferences.setLoyaltyGiftUpdateNeeded(true);
		} else if (content.type == Type.OfferChanged) {
			EventAppMerchantSharedPreferences.setOffersUpdateNeeded(true);
		}
		EventAppApplication.getEventBus().post(new BusEvents.CheckUpdatedData());
	}
}
