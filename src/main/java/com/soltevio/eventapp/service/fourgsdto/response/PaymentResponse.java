package com.soltevio.eventapp.service.fourgsdto.response;

import com.soltevio.eventapp.service.fourgsdto.request.PaymentTransaction;

import java.util.List;

/**
 * A payment and its state (NEW, PENDING, COMPLETED, ...); the transactions are filled once it is
 * completed.
 */
public class PaymentResponse {
    private long paymentId;
    private String state;
    private List<PaymentTransaction> transactions;

    public long getPaymentId() {
        return paymentId;
    }

    public String getState() {
        return state;
    }

    /**
     * Read the state first: the transactions are only filled once the payment is completed.
     */
    public List<PaymentTransaction> getTransactions() {
        return transactions;
    }
}
