package com.soltevio.eventapp.service.entity;

/**
 * A transaction of the user as the API sends it; date is in epoch milliseconds.
 */
public class Transaction {
    private long pk;
    private String description;
    /**
     * Epoch milliseconds.
     */
    private long date;
    private double amount;
    /**
     * The merchant name is sent directly, so no link lookup is needed.
     */
    private String merchantName;

    public long getPk() {
        return pk;
    }

    public String getDescription() {
        return description;
    }

    public long getDate() {
        return date;
    }

    public double getAmount() {
        return amount;
    }

    public String getMerchantName() {
        return merchantName;
    }
}
