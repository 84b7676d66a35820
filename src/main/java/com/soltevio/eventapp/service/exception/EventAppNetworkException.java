/*
 * Unchecked exception holding only a message, so no throws clause is needed.
 */
package com.soltevio.eventapp.service.exception;

public class EventAppNetworkException extends RuntimeException {
    public EventAppNetworkException(String message) {
        super(message);
    }
}
