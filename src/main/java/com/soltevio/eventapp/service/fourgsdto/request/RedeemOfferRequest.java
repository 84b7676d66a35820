/*
 * Holds the offer and user identifiers for redeeming an offer; the public fields default to 0.
 */
package com.soltevio.eventapp.service.fourgsdto.request;

public class RedeemOfferRequest {

    public long offerId;
    public long userId;
}
