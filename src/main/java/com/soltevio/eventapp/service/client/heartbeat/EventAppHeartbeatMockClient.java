/*
 * Answers every heartbeat call with freshly built fixed objects and ignores all arguments, so the
 * app runs without a server when USE_MOCK_SERVICE is set. Unlike the REST client, it writes
 * nothing to shared preferences, so code reading cached heartbeat settings or frequency sees
 * nothing stored by these calls.
 */
package com.soltevio.eventapp.service.client.heartbeat;

import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.entity.HeartbeatRecord;
import com.soltevio.eventapp.service.entity.HeartbeatSettingsResponse;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientInternalServerErrorException;

public class EventAppHeartbeatMockClient implements EventAppHeartbeatClientInterface {

	@Override
	public HeartbeatDeviceResponse getHeartBeatDevice(String androidId)
			throws EventAppRestClientInternalServerErrorException {
		// All three device methods return the same values: pk 1010, androidId "test" whatever id
		// was passed in, and frequency 1.
		HeartbeatDeviceResponse response = new HeartbeatDeviceResponse();
		response.pk = 1010L;
		response.androidId = "test";
		response.gcmRegistrationId = "1337";
		response.frequency = 1;
		return response;
	}

	@Override
	public HeartbeatDeviceResponse postHeartBeatDevice(String androidId)
			throws EventAppRestClientInternalServerErrorException {
		HeartbeatDeviceResponse response = new HeartbeatDeviceResponse();
		response.pk = 1010L;
		response.androidId = "test";
		response.gcmRegistrationId = "1337";
		response.frequency = 1;
		return response;
	}

	@Override
	public HeartbeatSettingsResponse postHeatBeatRecord(HeartbeatRecord data) throws EventAppRestClientException {
		// Settings come back with frequency 1 and a fixed appStoreVersion whatever record was
		// sent.
		HeartbeatSettingsResponse settings = new HeartbeatSettingsResponse();
		settings.appStoreVersion = "1337";
		settings.frequency = 1;
		return settings;
	}

	@Override
	public HeartbeatDeviceResponse putAndroidId(String androidId, long heartBeatId)
			throws EventAppRestClientException {
		HeartbeatDeviceResponse response = new HeartbeatDeviceResponse();
		response.pk = 1010L;
		response.androidId = "test";
		response.gcmRegistrationId = "1337";
		response.frequency = 1;
		return response;
	}

}
