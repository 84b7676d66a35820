/*
 * Result of buying a gift, holding loyalty points and coins alongside the error field inherited
 * from ResponseDTO.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

public class BuyGiftResponse extends ResponseDTO {

    private int loyaltyPoints;
    /**
     * Boxed Double, so it can be null when no coin value is given, unlike the int points field.
     */
    private Double coins;

    /**
     * No no-argument constructor is declared, so both values must be given here.
     */
    public BuyGiftResponse(int loyaltyPoints, Double coins) {
        this.loyaltyPoints = loyaltyPoints;
        this.coins = coins;
    }

    /**
     * Get loyalty points from response
     *
     * @return loyaltyPoints
     */
    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(int loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    /**
     * Get coins from response
     *
     * @return coins
     */
    public Double getCoins() {
        return coins;
    }

    public void setCoins(Double coins) {
        this.coins = coins;
    }


    @Override
    public String toString() {
        // The printed text leaves out the inherited error field.
        return "AddPointsResponse{" +
                "loyaltyPoints=" + loyaltyPoints +
                ", coins=" + coins +
                '}';
    }
}
