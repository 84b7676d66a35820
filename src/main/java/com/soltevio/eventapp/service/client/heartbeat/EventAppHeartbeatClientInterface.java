/*
 * Declares the heartbeat calls that callers obtain through EventAppHeartbeatClientStrategy. It is
 * implemented by a canned mock and by a REST client, and the REST client also caches device
 * responses in heartbeat shared preferences.
 */
package com.soltevio.eventapp.service.client.heartbeat;

import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.entity.HeartbeatRecord;
import com.soltevio.eventapp.service.entity.HeartbeatSettingsResponse;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.exception.EventAppRestClientInternalServerErrorException;

public interface EventAppHeartbeatClientInterface {

	/**
	 * In the REST implementation, returns the server device whose androidId matches
	 * case-insensitively, or null when none does.
	 */
	HeartbeatDeviceResponse getHeartBeatDevice(String androidId)
			throws EventAppRestClientInternalServerErrorException;

	HeartbeatDeviceResponse postHeartBeatDevice(String androidId)
			throws EventAppRestClientInternalServerErrorException;

	HeartbeatSettingsResponse postHeatBeatRecord(HeartbeatRecord data)
			throws EventAppRestClientException;

	HeartbeatDeviceResponse putAndroidId(String androidId,
			long heartBeatId)
			throws EventAppRestClientException;

}
