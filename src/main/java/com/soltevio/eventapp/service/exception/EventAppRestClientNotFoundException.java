package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

/**
 * Thrown for HTTP 404.
 */
public class EventAppRestClientNotFoundException extends EventAppRestClientException {

    public EventAppRestClientNotFoundException(String message, RetrofitError error){
        super(message, error);
    }

}
