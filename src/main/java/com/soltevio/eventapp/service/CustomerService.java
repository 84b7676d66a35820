/*
 * Retrofit interface for card, balance, transaction and user endpoints. The GET methods address
 * resources by path or query. The POST methods are action endpoints that take a request object as
 * the JSON body. Each method blocks until it returns the parsed response.
 */
package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.entity.MerchantUserResponse;
import com.soltevio.eventapp.service.entity.Transaction;
import com.soltevio.eventapp.service.entity.User;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetUserFromScanRequest;
import com.soltevio.eventapp.service.fourgsdto.oldapi.GetUserFromScanResponse;
import com.soltevio.eventapp.service.fourgsdto.request.ForgotMobileUserPasswordRequest;
import com.soltevio.eventapp.service.fourgsdto.request.LinkCardToExistingUserRequest;
import com.soltevio.eventapp.service.fourgsdto.request.LinkNewCardToNewUserRequest;
import com.soltevio.eventapp.service.fourgsdto.request.RegisterMobileUserWithoutPasswordRequest;
import com.soltevio.eventapp.service.fourgsdto.request.SendActivationMailRequest;
import com.soltevio.eventapp.service.fourgsdto.request.UpdatePhysicalIdRequest;
import com.soltevio.eventapp.service.fourgsdto.request.UpdateUserDetailsRequest;
import com.soltevio.eventapp.service.fourgsdto.response.GetBalanceResponse;
import com.soltevio.eventapp.service.fourgsdto.response.GetCardResponse;
import com.soltevio.eventapp.service.fourgsdto.response.RegisterMobileUserWithoutPasswordResponse;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;
import com.soltevio.eventapp.service.fourgsdto.response.UpdateUserDetailsResponse;

import java.util.List;

import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.Headers;
import retrofit.http.POST;
import retrofit.http.Path;
import retrofit.http.Query;

public interface CustomerService {

    /*
    ################################## GET ################################
     */

    @Headers("Accept:application/json")
    @GET("/identifiers/{code}")
    GetCardResponse getCard(@Path("code") String code) throws EventAppRestClientException;

    /**
     * One user can have several balances, so a list comes back.
     */
    @Headers("Accept:application/json")
    @GET("/users/{user}/user-balances")
    List<GetBalanceResponse> getBalances(@Path("user") long user) throws EventAppRestClientException;

    /**
     * Here the caller sets page_size, while other paged calls in these interfaces fix it in the
     * path.
     */
    @GET("/transactions")
    @Headers("Accept:application/json")
    TransactionListResponse getTransactions(@Query("unitId") long unitId, @Query("page") long pageNumber, @Query("page_size") long pageSize) throws EventAppRestClientException;

    @GET("/users/me")
    @Headers("Accept:application/json")
    User getMyUser() throws EventAppRestClientException;


    /*
    ################################## POST ###############################
     */
    @POST("/physicalIds/update")
    ResponseDTO updatePhysicalId(@Body UpdatePhysicalIdRequest physicalIdRequest) throws EventAppRestClientException;

    /**
     * Two linking calls exist, one for a new card with a new user and one for linking a card to an
     * existing user; callers choose by which request they build.
     */
    @POST("/physicalIds/linkNewCardToNewUser")
    ResponseDTO linkNewCardToNewUser(@Body LinkNewCardToNewUserRequest linkCardRequest) throws EventAppRestClientException;

    @POST("/physicalIds/linkCardToExistingUser")
    ResponseDTO linkCardToExistingUser(@Body LinkCardToExistingUserRequest linkCardRequest) throws EventAppRestClientException;

    @POST("/user/getUserFromScan")
    GetUserFromScanResponse getUserFromScan(@Body GetUserFromScanRequest getUserFromScanRequest) throws EventAppRestClientException;

    @POST("/user/registerWithoutPassword")
    RegisterMobileUserWithoutPasswordResponse registerMobileUserWithoutPassword(@Body RegisterMobileUserWithoutPasswordRequest registerRequest) throws EventAppRestClientException;

    @POST("/user/updateDetails")
    UpdateUserDetailsResponse updateUserDetails(@Body UpdateUserDetailsRequest updateRequest) throws EventAppRestClientException;

    /**
     * Returns the raw Response, unlike the other POST calls here, which return ResponseDTO or a
     * typed response.
     */
    @POST("/user/forgotPassword")
    Response forgotPassword(@Body ForgotMobileUserPasswordRequest forgotPasswordRequest) throws EventAppRestClientException;

    @POST("/user/sendActivationMail")
    ResponseDTO sendMailActivation(@Body SendActivationMailRequest mailRequest) throws EventAppRestClientException;

    /**
     * No checked exception is declared, so callers are not made to catch
     * EventAppRestClientException here.
     */
    @GET("/customers")
    @Headers("Accept:application/json")
    MerchantUserResponse getMerchantUser(@Query("merchant_id") long merchantId, @Query("user_id") long userId);

    /**
     * Only content is declared, so the transactions are the only part of a page that callers can
     * read.
     */
    class TransactionListResponse {
        public List<Transaction> content;
    }
}
