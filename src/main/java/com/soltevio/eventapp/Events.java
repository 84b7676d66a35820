/*
 * Holds the intent action that logout receivers match to return to the welcome screen.
 */
package com.soltevio.eventapp;

public class Events {

    public final static String LOGOUT_SUCCESS = "com.soltevio.eventapp.LOGOUT_SUCCESS";

}
