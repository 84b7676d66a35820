/*
 * Talks to the heartbeat endpoints through a HeartbeatService created from the inherited
 * getHeartBeatAdapterInstance() on every call. Lookup, registration and update serialize the
 * device response to JSON and store it with
 * EventAppHeartbeatSharedPreferences.setHeartbeatSettings, overwriting what was cached before.
 * Registration and update also store the returned frequency. Records are posted without touching
 * preferences. The POST and PUT payloads are built from merchant shared preferences (selected spot
 * id, GCM registration id) plus HeartBeatUtils.getDeviceName().
 */
package com.soltevio.eventapp.service.client.heartbeat;

import com.google.gson.Gson;
import com.newrelic.agent.android.instrumentation.GsonInstrumentation;
import com.soltevio.eventapp.service.HeartbeatService;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantRestClient;
import com.soltevio.eventapp.service.entity.HeartbeatDevice;
import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.entity.HeartbeatRecord;
import com.soltevio.eventapp.service.entity.HeartbeatSettingsResponse;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientInternalServerErrorException;
import com.soltevio.eventapp.utils.EventAppHeartbeatSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import com.soltevio.eventapp.utils.HeartBeatUtils;

import java.util.List;

public class EventAppHeartbeatRestClient extends EventAppMerchantRestClient implements EventAppHeartbeatClientInterface {

	public EventAppHeartbeatRestClient() {
		super();

	}

	@Override
	public HeartbeatDeviceResponse getHeartBeatDevice(String androidId) throws EventAppRestClientInternalServerErrorException {
		// The server answers with a list, so the matching device is picked out locally below.
		HeartbeatService heartbeatService = getHeartBeatAdapterInstance().create(HeartbeatService.class);
		List<HeartbeatDeviceResponse> callBackHeartbeatDeviceResponse = heartbeatService.getHeatBeatDevice(androidId);
		boolean found = false;
		int count = 0;

		// Linear scan that stops at the first entry whose androidId equals the argument ignoring
		// case. For entries ["abc", "XYZ"] and argument "xyz", count stops at 1. An empty list
		// never enters the loop and leaves found false.
		while (!found && count < callBackHeartbeatDeviceResponse.size()) {
			if (callBackHeartbeatDeviceResponse.get(count).androidId.equalsIgnoreCase(androidId)) {
				found = true;
			} else {
				count++;
			}
		}
		HeartbeatDeviceResponse heartbeatDeviceResponse;
		// Only a match is cached; with no match the stored settings stay as they were. The
		// frequency preference is not updated by this method in either case.
		if (found) {
			Gson gson = new Gson();
			if (!(gson instanceof Gson)) {
					EventAppHeartbeatSharedPreferences.setHeartbeatSettings(gson.toJson(callBackHeartbeatDeviceResponse.get(count)));
				} else {
					EventAppHeartbeatSharedPreferences.setHeartbeatSettings(GsonInstrumentation.toJson(gson, callBackHeartbeatDeviceResponse.get(count)));
				}
			
			heartbeatDeviceResponse = callBackHeartbeatDeviceResponse.get(count);
		}else{
			heartbeatDeviceResponse = null;
		}
		

		return heartbeatDeviceResponse;
	}
	
	

	@Override
	public HeartbeatDeviceResponse postHeartBeatDevice(String androidId) throws EventAppRestClientInternalServerErrorException {
		HeartbeatService heartbeatService = getHeartBeatAdapterInstance().create(HeartbeatService.class);
		HeartbeatDevice heartbeatDevice = new HeartbeatDevice();
		
		// The shop id comes from the merchant spot currently selected in preferences and the GCM
		// id from the stored registration, so both reflect state saved before this call.
		heartbeatDevice.shop.mercId = EventAppMerchantSharedPreferences.getMerchantSelectedSpotId();
		heartbeatDevice.androidId = androidId;
		heartbeatDevice.deviceType =  HeartBeatUtils.getDeviceName();
		heartbeatDevice.gcmRegistrationId = EventAppMerchantSharedPreferences.getGCMPropertyRegId(); 
		
		HeartbeatDeviceResponse callBackHeartbeatDeviceResponse = heartbeatService.postAndroidId(heartbeatDevice);
		Gson gson = new Gson();
		if (!(gson instanceof Gson)) {
			EventAppHeartbeatSharedPreferences.setHeartbeatSettings(gson.toJson(callBackHeartbeatDeviceResponse));
		} else {
			EventAppHeartbeatSharedPreferences.setHeartbeatSettings(GsonInstrumentation.toJson(gson, callBackHeartbeatDeviceResponse));
		}
		// Stored apart from the settings JSON, so the frequency preference holds the server's
		// value after each registration that returns.
		EventAppHeartbeatSharedPreferences.setHeartbeatFrequency(callBackHeartbeatDeviceResponse.frequency);
		
		return callBackHeartbeatDeviceResponse;
	}
	
	@Override
	public HeartbeatSettingsResponse postHeatBeatRecord(HeartbeatRecord data) throws EventAppRestClientException {
		HeartbeatService heartbeatService = getHeartBeatAdapterInstance().create(HeartbeatService.class);
		
		// Returned as-is; unlike the device methods, nothing from the settings response is cached.
		return heartbeatService.postHeartbeatRecord(data);

	}

	@Override
	public HeartbeatDeviceResponse putAndroidId(String androidId, long heartBeatId) throws EventAppRestClientException {
		// Same payload as postHeartBeatDevice, but sent as an update to the server record
		// identified by heartBeatId, with the same caching of settings and frequency afterwards.
		HeartbeatDevice heartbeatDevice = new HeartbeatDevice();
		heartbeatDevice.shop.mercId = EventAppMerchantSharedPreferences.getMerchantSelectedSpotId();
		heartbeatDevice.androidId = androidId;
		heartbeatDevice.deviceType =  HeartBeatUtils.getDeviceName();
		heartbeatDevice.gcmRegistrationId = EventAppMerchantSharedPreferences.getGCMPropertyRegId(); 
		HeartbeatService heartbeatService = getHeartBeatAdapterInstance().create(HeartbeatService.class);
		HeartbeatDeviceResponse callBackHeartbeatDeviceResponse = heartbeatService.putAndroidId(heartBeatId, heartbeatDevice);
		Gson gson = new Gson();
		if (!(gson instanceof Gson)) {
			EventAppHeartbeatSharedPreferences.setHeartbeatSettings(gson.toJson(callBackHeartbeatDeviceResponse));
		} else {
			EventAppHeartbeatSharedPreferences.setHeartbeatSettings(GsonInstrumentation.toJson(gson, callBackHeartbeatDeviceResponse));
		}
		EventAppHeartbeatSharedPreferences.setHeartbeatFrequency(callBackHeartbeatDeviceResponse.frequency);
		return callBackHeartbeatDeviceResponse;
	}

}
