package com.soltevio.eventapp.service.fourgsdto.request;

/**
 * Request to buy a loyalty gift at a shop; all identifiers are carried as strings.
 */
public class BuyGiftRequest {
    private String userId;
    private String merchantId;
    private String loyaltyGiftId;

    /**
     * Argument order is user, merchant, gift, unlike AddPointsRequest's merchant, user.
     */
    public BuyGiftRequest(String userId, String merchantId, String loyaltyGiftId) {
        this.userId = userId;
        this.merchantId = merchantId;
        this.loyaltyGiftId = loyaltyGiftId;
    }
}
