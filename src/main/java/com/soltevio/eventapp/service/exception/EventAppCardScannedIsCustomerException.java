/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.soltevio.eventapp.service.exception;

public class EventAppCardScannedIsCustomerException extends  Exception {
    public EventAppCardScannedIsCustomerException(String message) {
        super(message);
    }
}
