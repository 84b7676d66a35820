package com.soltevio.eventapp.service.entity;

/**
 * One gift of a loyalty program; cost is in stamps and state is ACTIVE for gifts on offer.
 */
public class LoyaltyGiftResponse {
    /**
     * No setters; values come only from the parsed payload.
     */
    private long pk;
    private String title;
    private String description;
    private String image;
    private int cost;
    /**
     * Gifts with any state other than ACTIVE are not on offer.
     */
    private String state;

    public long getPk() {
        return pk;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getImage() {
        return image;
    }

    public int getCost() {
        return cost;
    }

    public String getState() {
        return state;
    }
}
