package com.soltevio.eventapp.service.fourgsdto.request;

/**
 * Request body giving the new state of the open payment, e.g. CANCELLED.
 */
public class PatchPaymentRequest {
    /**
     * Only the state is sent; the rest of the payment is left unchanged.
     */
    private String state;

    public PatchPaymentRequest(String state) {
        this.state = state;
    }
}
