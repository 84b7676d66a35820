/*
 * Retrofit interface for the heartbeat endpoints. It looks up a device by android-id, creates or
 * updates a device, and posts heartbeat records. A posted record returns a settings response whose
 * frequency and appStoreVersion AlarmIntentService stores.
 */
package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.entity.HeartbeatDevice;
import com.soltevio.eventapp.service.entity.HeartbeatDeviceResponse;
import com.soltevio.eventapp.service.entity.HeartbeatRecord;
import com.soltevio.eventapp.service.entity.HeartbeatSettingsResponse;

import java.util.List;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;

public interface HeartbeatService {

    /**
     * The lookup returns a list, so no match gives an empty list rather than an error.
     */
    @Headers("Accept:application/json")
    @GET("/heartBeatDevices/")
    List<HeartbeatDeviceResponse> getHeatBeatDevice(@Query("android-id") String idDevices);

    @Headers("Accept:application/json")
    @POST("/heartBeatDevices/")
    HeartbeatDeviceResponse postAndroidId(@Body HeartbeatDevice heartbeatDevice);

    /**
     * Updates the device whose server id is in the path; the body carries the new values.
     */
    @Headers("Accept:application/json")
    @PUT("/heartBeatDevices/{id}")
    HeartbeatDeviceResponse putAndroidId(@Path("id") long id,
                                         @Body HeartbeatDevice heartbeatDevice);

    @Headers("Accept:application/json")
    @POST("/heartBeatRecords/")
    HeartbeatSettingsResponse postHeartbeatRecord(@Body HeartbeatRecord heartBeatRecord);
}
