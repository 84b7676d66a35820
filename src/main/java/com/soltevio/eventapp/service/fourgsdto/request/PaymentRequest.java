/*
 * Builds a payment body that holds a location identifier and a list of transactions, always
 * starting with one CRONOS transaction for the given amount.
 */
package com.soltevio.eventapp.service.fourgsdto.request;

import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PaymentRequest {
    private List<PaymentTransaction> transactions = new ArrayList<>();
    private String type = "CRONOS";
    private String externalLocationId;

    public PaymentRequest(String externalLocationId,double amount) {
        this.externalLocationId = externalLocationId;
        transactions.add(new PaymentTransaction(amount, "CRONOS"));
        // Community users get a second OFFER transaction carrying the selected offer from shared
        // preferences, passed as a string, so the list holds one or two entries.
        if(EventAppCustomerSharedPreferences.isCommunityUser())
        transactions.add(new PaymentTransaction(String.valueOf(EventAppCustomerSharedPreferences.getOfferSelected()), "OFFER"));
    }
}
