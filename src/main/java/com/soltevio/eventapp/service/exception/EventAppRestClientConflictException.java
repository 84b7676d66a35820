package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

/**
 * Thrown for HTTP 409; the message-only form carries no status, URL or body.
 */
public class EventAppRestClientConflictException extends EventAppRestClientException {

    public EventAppRestClientConflictException(String string, RetrofitError error){
        super(string, error);
    }

    public EventAppRestClientConflictException(String string){
        super(string);
    }
}
