/*
 * Pairs a heartbeat device identifier with a point-of-sale identifier as a request body; both are
 * primitive longs, so an unset value is 0 rather than null.
 */
package com.soltevio.eventapp.service.fourgsdto.request;

public class PointOfSaleActivationsRequest {
    private long heartBeatDeviceId;
    private long pointOfSaleId;

    /**
     * No no-argument constructor is declared, so both identifiers must be supplied up front.
     */
    public PointOfSaleActivationsRequest(long heartBeatDeviceId, long pointOfSaleId) {
        this.heartBeatDeviceId = heartBeatDeviceId;
        this.pointOfSaleId = pointOfSaleId;
    }


    public long getHeartBeatDeviceId() {
        return heartBeatDeviceId;
    }

    public void setHeartBeatDeviceId(long heartBeatDeviceId) {
        this.heartBeatDeviceId = heartBeatDeviceId;
    }

    public long getPointOfSaleId() {
        return pointOfSaleId;
    }

    public void setPointOfSaleId(long pointOfSaleId) {
        this.pointOfSaleId = pointOfSaleId;
    }
}
