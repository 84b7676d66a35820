/*
 * Declares the remote payment and point-of-sale calls as a Retrofit interface, so each method maps
 * to one HTTP request and returns once the response is converted into the declared return type.
 * Every call asks for JSON through an Accept header. The activation, point-of-sale lookup, payment
 * creation, payment lookup and patch calls share no state, and the caller chooses their order, for
 * example creating a payment and later reading or patching it.
 */
package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.entity.PointsOfSaleActivations;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.request.PatchPaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PaymentRequest;
import com.soltevio.eventapp.service.fourgsdto.request.PointOfSaleActivationsRequest;
import com.soltevio.eventapp.service.fourgsdto.response.PaymentResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSaleActivationsResponse;
import com.soltevio.eventapp.service.fourgsdto.response.PointOfSalesResponse;
import com.soltevio.eventapp.service.fourgsdto.response.SaleResponse;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.PATCH;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface PaymentService {
    @Headers("Accept:application/json")
    @POST("/point-of-sale-activations")
    PointsOfSaleActivations postPointOfSaleActivations(@Body PointOfSaleActivationsRequest reqBody) throws EventAppRestClientException;

    @GET("/point-of-sale-activations")
    @Headers("Accept:application/json")
    PointOfSaleActivationsResponse getPointOfSaleActivations(@Query("heartBeatDeviceId") long heartBeatDeviceId) throws EventAppRestClientException;

    @GET("/point-of-sales")
    @Headers("Accept:application/json")
    PointOfSalesResponse getPointOfSales(@Query("hasActivation") boolean hasActivation,
                                         @Query("shopId") long shopId) throws EventAppRestClientException;

    @GET("/point-of-sales/{id}/")
    @Headers("Accept:application/json")
    SaleResponse getPointOfSale(@Path("id") long posId) throws EventAppRestClientException;

    @POST("/payments")
    @Headers("Accept:application/json")
    PaymentResponse createPaymentTransaction(@Body PaymentRequest request) throws EventAppRestClientException;

    @GET("/payments/{id}/")
    @Headers("Accept:application/json")
    PaymentResponse getPaymentTransaction(@Path("id") long paymentId) throws EventAppRestClientException;

    @PATCH("/payments")
    @Headers("Accept:application/json")
    Response patchPaymentTransaction(@Query("externalLocationId") String pointOfSaleExternalId, @Body PatchPaymentRequest request) throws EventAppRestClientException;
}
