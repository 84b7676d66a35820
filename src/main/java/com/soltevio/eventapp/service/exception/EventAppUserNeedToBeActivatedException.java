package com.soltevio.eventapp.service.exception;

/**
 * Checked signal that the user account has to be activated before use.
 */
public class EventAppUserNeedToBeActivatedException extends Exception{

    public EventAppUserNeedToBeActivatedException(String message) {
        super(message);
    }

}
