/*
 * Subtype of EventAppRestClientException that lets callers catch this case apart, keeping the
 * RetrofitError's details.
 */
package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

public class EventAppRestClientBadRequestException extends EventAppRestClientException {

    public EventAppRestClientBadRequestException(String message, RetrofitError error){
        super(message, error);
    }
}
