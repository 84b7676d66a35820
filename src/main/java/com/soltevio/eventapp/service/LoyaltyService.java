/*
 * Retrofit interface for loyalty gifts and points. Newer endpoints return raw responses or typed
 * pages. Older endpoints take request classes from the oldapi package that share simple names with
 * the imported ones.
 */
package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsResponse;
import com.soltevio.eventapp.service.fourgsdto.request.AddPointsRequest;
import com.soltevio.eventapp.service.fourgsdto.request.BuyGiftRequest;
import com.soltevio.eventapp.service.fourgsdto.response.BuyGiftResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyGiftsResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface LoyaltyService {

    /*
    ################################## POST ################################
     */
    @Headers("Accept:application/json")
    @POST("/buy-loyalty-gift-requests")
    Response buyGift(@Body BuyGiftRequest buyGiftRequest) throws EventAppRestClientException;

    /**
     * Returns the raw Response, so success has to be judged from its status.
     */
    @Headers("Accept:application/json")
    @POST("/loyalty-with-reward-requests")
    Response addPoints(@Body AddPointsRequest addPointsRequest) throws EventAppRestClientException;

    /*
    ################################## GET ################################
     */
    @GET("/loyalty-programs/{id}/loyalty-gifts?page_size=20")
    @Headers("Accept:application/json")
    GetLoyaltyGiftsResponse getLoyaltyGift(@Path("id") long loyaltyProgramId, @Query("page") long pageNumber);

    /*
    ################################## OLD API ###############################
     */
    @POST("/loyalty/buyGift/")
    BuyGiftResponse buyGiftOldAPI(@Body com.soltevio.eventapp.service.fourgsdto.oldapi.BuyGiftRequest buyGiftRequest) throws EventAppRestClientException;

    /**
     * The fully qualified name picks the oldapi AddPointsRequest, not the imported class of the
     * same simple name.
     */
    @POST("/loyalty/addPoints/")
    AddPointsResponse addPointsOldAPI(@Body com.soltevio.eventapp.service.fourgsdto.oldapi.AddPointsRequest addPointsRequest) throws EventAppRestClientException;

}
