package com.soltevio.eventapp.service;

import com.soltevio.eventapp.service.entity.AuthTokenResponse;
import com.soltevio.eventapp.service.exception.EventAppRestClientException;

import retrofit.http.Field;
import retrofit.http.FormUrlEncoded;
import retrofit.http.POST;

/**
 * Both calls post to /token and send every value as a form field in the body, so no credential
 * travels in the URL. They differ only in grant_type and in the credentials they carry.
 */
public interface LoginService {

    @FormUrlEncoded
    @POST("/token")
    AuthTokenResponse getToken(@Field("grant_type") String grantType,
                               @Field("username") String username,
                               @Field("password") String password,
                               @Field("client_id") String clientId,
                               @Field("client_secret") String clientSecret,
                               @Field("scope") String scope) throws EventAppRestClientException;

    /**
     * Sends a refresh token instead of a username and password.
     */
    @FormUrlEncoded
    @POST("/token")
    AuthTokenResponse refreshToken(@Field("grant_type") String grantType,
                               @Field("client_id") String clientId,
                               @Field("client_secret") String clientSecret,
                               @Field("refresh_token") String refreshToken,
                               @Field("scope") String scope) throws EventAppRestClientException;

}
