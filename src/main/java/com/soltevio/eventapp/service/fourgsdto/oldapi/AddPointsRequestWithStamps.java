/*
 * Adds a stamps count to the points request; the constructor passes the other fields to the parent
 * and leaves stamps at 0.0 until setStamps is called.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

public class AddPointsRequestWithStamps extends AddPointsRequest{

    private double stamps;

    public AddPointsRequestWithStamps(String userId, String unitId, String mercFgsId, String amount, Integer citycoins, String submerchantId, String code) {
        super(userId, unitId, mercFgsId, amount, citycoins, submerchantId, code);
    }

    public double getStamps() {
        return stamps;
    }

    public void setStamps(double stamps) {
        this.stamps = stamps;
    }
}
