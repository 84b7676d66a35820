package com.soltevio.eventapp.service.fourgsdto.request;

import com.soltevio.eventapp.service.fourgsdto.response.Unit;

/**
 * One line of a payment: sent as an amount or an offer id, and read back with its unit, which is
 * null for stamps.
 */
public class PaymentTransaction {
    /**
     * amount is 0 on offer lines, and offerId is null on amount lines.
     */
    private double amount;
    private String offerId;
    private String transactionType;
    /**
     * Neither constructor sets unit; it is only filled when the line is read back.
     */
    private Unit unit;

    public PaymentTransaction(double amount, String transactionType) {
        this.amount = amount;
        this.transactionType = transactionType;
    }

    public PaymentTransaction(String offerId, String transactionType) {
        this.offerId = offerId;
        this.transactionType = transactionType;
    }

    public double getAmount() {
        return amount;
    }

    public String getTransactionType() {
        return transactionType;
    }

    public Unit getUnit() {
        return unit;
    }
}
