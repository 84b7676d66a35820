package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

/**
 * Thrown for HTTP 401 responses.
 */
public class EventAppRestClientUnauthorizedException extends EventAppRestClientException {

    public EventAppRestClientUnauthorizedException(String message, RetrofitError error){
        super(message, error);
    }
}
