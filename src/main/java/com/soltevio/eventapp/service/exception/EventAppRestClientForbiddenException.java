package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

/**
 * Thrown for HTTP 403.
 */
public class EventAppRestClientForbiddenException extends EventAppRestClientException {

    public EventAppRestClientForbiddenException(String message, RetrofitError error){
        super(message, error);
    }
}
