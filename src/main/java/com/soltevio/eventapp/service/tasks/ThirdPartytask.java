/*
 * Loads the third-party service activations for the stored merchant id and hands the result to
 * subscribers on the application event bus rather than returning it.
 */
package com.soltevio.eventapp.service.tasks;

import android.util.Log;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyServiceResponse;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class ThirdPartytask {

    private static final String TAG = ThirdPartytask.class.getSimpleName();

    /**
     * A rest client failure is caught, logged and turned into a ThirdPartyServiceFailed event.
     * Callers learn of success or failure only from the posted event, never from an exception.
     */
    public static void getMyActivations() throws EventAppRestClientException {

        Map<String, String> params = new HashMap<String, String>();
        // The merchant id is sent in string form as the merchantId request parameter.
        params.put("merchantId", String.valueOf(EventAppMerchantSharedPreferences.getMerchantId()));

        try {
            ThirdPartyServiceResponse activations = EventAppMerchantClientStrategy.getInstance().getMyActivations(params);

            Log.d(TAG, "We got third party service activations for this merchant " + activations.getNumberOfElements());

            EventAppApplication.getEventBus().post(new BusEvents.ThirdPartyService(activations));

        } catch (EventAppRestClientException e) {
            Log.e(TAG, "Failed to load third party service for this merchant");
            EventAppApplication.getEventBus().post(new BusEvents.ThirdPartyServiceFailed());
        }

    }

}
