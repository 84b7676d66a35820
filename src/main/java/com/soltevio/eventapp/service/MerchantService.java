/*
 * Retrofit interface for merchant data, mixing older POST endpoints that take an EmptyRequest body
 * with newer GET endpoints. getShops, getMyMerchant and getLoyaltyProgram each exist in both forms
 * as overloads. The argument types decide which endpoint a call reaches, for example getShops(id,
 * page) reaches the GET sub-merchant list. Each method blocks until it returns the parsed
 * response.
 */
package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.entity.Merchant;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.EmptyRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetLoyaltyProgramResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetParametersResponse;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsRequestParam;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetShopsResponse;
import com.soltevio.eventapp.service.fourgsdto.request.SendInfoMailRequest;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;
import com.soltevio.eventapp.service.fourgsdto.response.ThirdPartyServiceResponse;

import java.util.Map;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public interface MerchantService {
    /*
    ################################## OLD API CALL ################################
     */
    @POST("/merchant/getParameters/")
    GetParametersResponse getParameters(@Body EmptyRequest emptyRequest) throws EventAppRestClientException;

    @POST("/merchant/sendInfoEmail")
    ResponseDTO sendInfoMail(@Body SendInfoMailRequest infoRequest) throws EventAppRestClientException;

    /**
     * Declares no checked exception, unlike the other old API calls here.
     */
    @POST("/merchant/getShops/")
    GetShopsResponse getShops(@Body GetShopsRequestParam getShopsRequestParam);

    /*
    ################################## GET ################################
     */

    @GET("/merchants/{id}/sub-merchants?page_size=10")
    @Headers("Accept:application/json")
    com.soltevio.eventapp.service.fourgsdto.response.GetShopsResponse getShops(@Path("id") long id, @Query("page") long pageNumber);

    /**
     * Fetches any merchant by id, while getMyMerchant fetches the merchant tied to the current
     * login.
     */
    @GET("/merchants/{id}")
    @Headers("Accept:application/json")
    Merchant getMerchant(@Path("id") long mid) throws EventAppRestClientException;

    @GET("/merchants/me")
    @Headers("Accept:application/json")
    Merchant getMyMerchant() throws EventAppRestClientException;

    /**
     * The EmptyRequest body is what separates this overload from the GET version that takes a
     * loyalty program id.
     */
    @POST("/loyalty/getProgram/")
    GetLoyaltyProgramResponse getLoyaltyProgram(@Body EmptyRequest emptyRequest) throws EventAppRestClientException;

    @GET("/loyalty-programs/{id}")
    @Headers("Accept:application/json")
    com.soltevio.eventapp.service.fourgsdto.response.GetLoyaltyProgramResponse getLoyaltyProgram(@Path("id") long loyaltyProgramId) throws EventAppRestClientException;


    /*
    ################################## OLD API ########################
     */
    @POST("/merchant/merchant")
    com.soltevio.eventapp.service.fourgsdto.oldapi.Merchant getMyMerchant(@Body EmptyRequest emptyRequest) throws EventAppRestClientException;

    /**
     * Query filters come from the map, one parameter per entry.
     */
    @GET("/third-party-service-activations")
    ThirdPartyServiceResponse getMyActivations(@QueryMap Map<String,String> query) throws EventAppRestClientException;


}
