/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.soltevio.eventapp.service.exception;

public class EventAppCardScannedIsMerchantException extends  Exception {

    public EventAppCardScannedIsMerchantException(String message) {
        super(message);
    }
}
