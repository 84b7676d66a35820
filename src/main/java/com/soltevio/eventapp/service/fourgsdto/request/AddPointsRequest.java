package com.soltevio.eventapp.service.fourgsdto.request;

/**
 * Request to credit stamps at a shop. stamps and paidAmount are boxed, so only the one that was
 * set is sent.
 */
public class AddPointsRequest {
    private String merchantId;
    private String userId;
    private Double stamps;
    private Double paidAmount;
    /**
     * unitId is primitive, so it is always sent, as 0 when never set.
     */
    private long unitId;

    public AddPointsRequest(String merchantId, String userId) {
        this.merchantId = merchantId;
        this.userId = userId;
    }

    /**
     * Boxing here is what marks stamps as set; paidAmount stays null unless its setter is called.
     */
    public void setStamps(double stamps) {
        this.stamps = stamps;
    }

    public void setPaidAmount(double paidAmount) {
        this.paidAmount = paidAmount;
    }

    public void setUnitId(long unitId) {
        this.unitId = unitId;
    }
}
