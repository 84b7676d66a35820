/*
 * Retrofit interface for the offer endpoints. Each method returns its result directly instead of
 * taking a callback, so every call blocks the calling thread until the server answers.
 */
package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.request.RedeemOfferRequest;
import com.soltevio.eventapp.service.fourgsdto.response.GetOffersResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OfferResponse;
import com.soltevio.eventapp.service.fourgsdto.response.OffersForUserResponse;

import java.util.Map;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface CommunityDealsService {

    /**
     * Page size 10 and the redeemable filter are fixed in the path; the caller supplies only the
     * merchant and the page number.
     */
    @GET("/offers?page_size=10&isRedeemable=true")
    @Headers("Accept:application/json")
    GetOffersResponse getOffers(@Query("merchantId") long merchantId, @Query("page") long pageNumber) throws EventAppRestClientException;

    /**
     * All filters come from the map, each entry becoming one query parameter.
     */
    @GET("/offers")
    OfferResponse getOffersForUnitId(@QueryMap Map<String, String> query) throws EventAppRestClientException;


    @GET("/mobileuser-offers")
    OffersForUserResponse getRedeemedUserOffers(@QueryMap Map<String,String> query) throws EventAppRestClientException;

    /**
     * Returns the raw Response, so the caller has to read the status and the body itself.
     */
    @POST("/offer-redeem-requests")
    @Headers("Accept:application/json")
    Response redeemOffer(@Body RedeemOfferRequest transactionRequest) throws EventAppRestClientException;
}
