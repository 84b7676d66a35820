/*
 * Lazily builds one shared client on the first getInstance call, with a 20-second connect timeout
 * and 15-second read and write timeouts; later calls return that instance.
 */
package com.soltevio.eventapp.utils;

import com.squareup.okhttp.OkHttpClient;

import java.util.concurrent.TimeUnit;

/**
 * To avoid having multiple instances we provide it with lazy initiation here
 */
public class EventAppOkHttpClient {

    private static OkHttpClient instance;

    public static OkHttpClient getInstance() {
        if (instance == null){
            instance = new OkHttpClient();
            instance.setConnectTimeout(20, TimeUnit.SECONDS);
            instance.setReadTimeout(15, TimeUnit.SECONDS);
            instance.setWriteTimeout(15, TimeUnit.SECONDS);
            // Added only once, so every call through this client shares one log queue.
            instance.networkInterceptors().add(new EventAppInterceptor());
        }
        return instance;
    }
}
