package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

/**
 * Thrown for HTTP 401 responses.
 */
public class EventAppRestClientUnauthorizedException extends EventAppRestClientException {

    public EventAppRestClientUnauthorizedException(String string, RetrofitError error){
        super(string, error);
    }
}
