/*
 * Static helpers that call EventAppMerchantClientStrategy for community-deal offers. The two query
 * methods build a string parameter map from the stored user id and the selected merchant spot,
 * then fetch offers. Instead of returning data, they post a success or failure event on the
 * application event bus, so callers learn results only by subscribing. A caught
 * EventAppRestClientException becomes the failure event. redeemOffer instead lets client
 * exceptions reach the caller, and refreshes the user only after a successful redemption.
 */
package com.soltevio.eventapp.service.tasks;

import android.util.Log;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.service.BusEvents;
import com.soltevio.eventapp.service.ServiceUtils;
import com.soltevio.eventapp.service.client.merchant.EventAppMerchantClientStrategy;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.request.RedeemOfferRequest;
import com.soltevio.eventapp.service.fourgsdto.response.OfferResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OffersForUserResponse;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import java.util.HashMap;
import java.util.Map;

public class CommunityTask {
	private static final String TAG = CommunityTask.class.getSimpleName();

	public static void getRedeemedOffers(int id) throws EventAppRestClientException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ofrValueUnitId", String.valueOf(id));
		params.put("direction", "EARNING");
		params.put("offerType", "COMMUNITY_DEAL");
		// A page size of 10000 asks for the redeemed offers in one page; getOffersForUnitId below
		// asks for at most 100.
		params.put("page_size", "10000");
		params.put("userId", String.valueOf(EventAppCustomerSharedPreferences.getUserId()));
		params.put("merchantId", String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()));

		try {
			OffersForUserResponse offersForUserResponse = EventAppMerchantClientStrategy.getInstance().getRedeemedUserOffers(params);
			// Only EventAppRestClientException is caught; any other exception from the client
			// reaches the caller with no event posted.
			Log.d(TAG, "We got offers for user " + offersForUserResponse.getNumberOfElements());
			EventAppApplication.getEventBus().post(new BusEvents.RedeemedOffersUser(offersForUserResponse));

		} catch (EventAppRestClientException e) {
			Log.e(TAG, "Failed to load offers for user");
			EventAppApplication.getEventBus().post(new BusEvents.RedeemedOffersUserFailed());
		}
	}

	public static void getOffersForUnitId(int ofrValueUnitId) throws EventAppRestClientException {
		Map<String, String> params = new HashMap<String, String>();
		params.put("ofrValueUnitId", String.valueOf(ofrValueUnitId));
		params.put("direction", "EARNING");
		params.put("offerState", "ONLINE");
		params.put("offerType", "COMMUNITY_DEAL");
		params.put("isRedeemable", "true");
		params.put("page_size", "100");
		params.put("merchantId", String.valueOf(EventAppMerchantSharedPreferences.getMerchantSelectedSpotId()));

		try {
			OfferResponse offerResponse = EventAppMerchantClientStrategy.getInstance().getOffersForUnitId(params);
			Log.d(TAG, "We got offers that are redeemable" + offerResponse.getNumberOfElements());
			EventAppApplication.getEventBus().post(new BusEvents.RedeemableOffers(offerResponse));

		} catch (EventAppRestClientException e) {
			Log.e(TAG, "Failed to load redeemable offers");
			EventAppApplication.getEventBus().post(new BusEvents.RedeemableOfferFail());
		}
	}

	public static void redeemOffer(long offerId) throws EventAppRestClientException {
		RedeemOfferRequest redeemOfferRequest = new RedeemOfferRequest();
		redeemOfferRequest.offerId = offerId;
		redeemOfferRequest.userId = EventAppCustomerSharedPreferences.getUserId();
		EventAppMerchantClientStrategy.getInstance().redeemOffer(redeemOfferRequest);
		// save old balance into sharedpreferences
		EventAppCustomerSharedPreferences.setOldBalance();
		ServiceUtils.updateUser(EventAppApplication.getContext());
	}

}
