package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

/**
 * Thrown for HTTP 422 responses.
 */
public class EventAppRestClientUnprocessableEntityErrorException extends EventAppRestClientException {

    public EventAppRestClientUnprocessableEntityErrorException(String message, RetrofitError error){
        super(message, error);
    }

}
