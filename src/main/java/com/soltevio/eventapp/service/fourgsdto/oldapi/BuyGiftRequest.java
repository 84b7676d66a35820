/*
 * Request body for buying a gift, naming the user, merchant, submerchant and gift by string
 * identifiers. All four are set in the constructor and can be replaced by setters, with no null or
 * empty checks.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

public class BuyGiftRequest {
    private String userId;
    private String mercFgsId;
    private String submerchantId;
    private String giftsId;

    /**
     * All four arguments are strings, so two swapped arguments still compile; the order is userId,
     * mercFgsId, submerchantId, giftsId.
     */
    public BuyGiftRequest(String userId, String mercFgsId, String submerchantId, String giftsId) {
        this.userId = userId;
        this.mercFgsId = mercFgsId;
        this.submerchantId = submerchantId;
        this.giftsId = giftsId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getMercFgsId() {
        return mercFgsId;
    }

    public void setMercFgsId(String mercFgsId) {
        this.mercFgsId = mercFgsId;
    }

    public String getSubmerchantId() {
        return submerchantId;
    }

    public void setSubmerchantId(String submerchantId) {
        this.submerchantId = submerchantId;
    }

    public String getGiftsId() {
        return giftsId;
    }

    public void setGiftsId(String giftsId) {
        this.giftsId = giftsId;
    }

}
