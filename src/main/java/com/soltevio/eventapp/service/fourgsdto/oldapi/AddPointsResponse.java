package com.soltevio.eventapp.service.fourgsdto.oldapi;

import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;

/**
 * Result of adding points. Coins is a boxed Double and can be null when the server leaves it out,
 * while the two int fields default to 0.
 */
public class AddPointsResponse extends ResponseDTO{
    /**
     * The number of loyalty points of the associated loyalty programe to which the user has benefitted  from this purchase
     */
    private int loyaltyPoints;
    /**
     * The number of Citycoins earned by the user.
     */
    private Double coins;
    /**
     * The identifier of the associated CityCoins unit.
     */
    private int coinsUnitId;

    /**
     * The response is normally filled by deserialization, but this constructor lets callers build
     * one directly.
     */
    public AddPointsResponse(int loyaltyPoints, Double coins, int coinsUnitId) {
        this.loyaltyPoints = loyaltyPoints;
        this.coins = coins;
        this.coinsUnitId = coinsUnitId;
    }

    public int getLoyaltyPoints() {
        return loyaltyPoints;
    }

    public void setLoyaltyPoints(int loyaltyPoints) {
        this.loyaltyPoints = loyaltyPoints;
    }

    public Double getCoins() {
        return coins;
    }

    public void setCoins(Double coins) {
        this.coins = coins;
    }

    public int getCoinsUnitId() {
        return coinsUnitId;
    }

    public void setCoinsUnitId(int coinsUnitId) {
        this.coinsUnitId = coinsUnitId;
    }

    @Override
    public String toString() {
        return "AddPointsResponse{" +
                "loyaltyPoints=" + loyaltyPoints +
                ", coins=" + coins +
                ", coinsUnitId=" + coinsUnitId +
                '}';
    }
}
