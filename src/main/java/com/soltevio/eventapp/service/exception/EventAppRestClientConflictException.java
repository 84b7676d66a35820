/*
 * Has two constructors: one copies details from a RetrofitError; the message-only one leaves
 * status 0 and reason, URL and body null.
 */
package com.soltevio.eventapp.service.exception;

import retrofit.RetrofitError;

public class EventAppRestClientConflictException extends EventAppRestClientException {

    public EventAppRestClientConflictException(String message, RetrofitError error){
        super(message, error);
    }

    public EventAppRestClientConflictException(String message){
        super(message);
    }
}
