package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;

import retrofit.http.POST;
import retrofit.http.Query;

/**
 * Both calls post to /token and send every value as a query parameter. They differ only in
 * grant_type and in the credentials they carry.
 */
public interface LoginService {

    @POST("/token")
    AuthTokenResponse getToken(@Query("grant_type") String grantType,
                               @Query("username") String username,
                               @Query("password") String password,
                               @Query("client_id") String clientId,
                               @Query("client_secret") String clientSecret,
                               @Query("scope") String scope) throws EventAppRestClientException;

    /**
     * Sends a refresh token instead of a username and password.
     */
    @POST("/token")
    AuthTokenResponse refreshToken(@Query("grant_type") String grantType,
                               @Query("client_id") String clientId,
                               @Query("client_secret") String clientSecret,
                               @Query("refresh_token") String refreshToken,
                               @Query("scope") String scope) throws EventAppRestClientException;

}
