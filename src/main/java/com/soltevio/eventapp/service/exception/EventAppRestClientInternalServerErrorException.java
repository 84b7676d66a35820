package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

/**
 * Thrown for HTTP 500 responses.
 */
public class EventAppRestClientInternalServerErrorException extends EventAppRestClientException {

    public EventAppRestClientInternalServerErrorException(String message, RetrofitError error){
        super(message, error);
    }

}
