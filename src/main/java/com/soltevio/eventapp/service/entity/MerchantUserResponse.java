package com.soltevio.eventapp.service.entity;

/**
 * A user's standing at one shop: the stamp total and the last visit in epoch milliseconds.
 */
public class MerchantUserResponse {
    private int stamps;
    /**
     * Epoch milliseconds, so it can be passed to Date directly.
     */
    private long lastVisited;

    public int getStamps() {
        return stamps;
    }

    public long getLastVisited() {
        return lastVisited;
    }
}
