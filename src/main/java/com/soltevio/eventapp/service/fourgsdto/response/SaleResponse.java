/*
 * Sale result holding a key, an external identifier and a QR code string, with plain accessors.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

public class SaleResponse {


    private long pk;
    private String externalId;
    /**
     * Kept as a string; this class does not parse or render it.
     */
    private String qrCode;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getExternalId() {
        return externalId;
    }

    public void setExternalId(String externalId) {
        this.externalId = externalId;
    }

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
