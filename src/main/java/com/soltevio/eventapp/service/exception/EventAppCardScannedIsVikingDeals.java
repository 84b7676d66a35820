/*
 * Checked exception holding only a message; callers must catch or declare it.
 */
package com.soltevio.eventapp.service.exception;

public class EventAppCardScannedIsVikingDeals extends Exception{
    public EventAppCardScannedIsVikingDeals(String message){
        super(message);
    }
}
