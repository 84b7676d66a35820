package com.soltevio.eventapp.service.fourgsdto.response;

/**
 * Currency unit of a card, balance or offer; code "cc" is the regular unit, any other code a
 * community deal.
 */
public class Unit {
    private long pk;
    /**
     * Compare with "cc" to tell the regular unit from a community deal.
     */
    private String code;
    private String description;

    public long getPk() {
        return pk;
    }

    public String getCode() {
        return code;
    }

    public String getDescription() {
        return description;
    }
}
