/*
 * Carries the three values of a scan lookup (the scanned code, the merchant identifier as text and
 * a check-in flag), which OldLoyaltyAPIUtils builds with check-in set to true and sends to the
 * customer client's getUserFromScan.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

public class GetUserFromScanRequest {

    String code;
    String mercFgsId;
    Boolean checkin;

    @Override
    public String toString() {
        return "GetUserFromScanRequest{" +
                "code='" + code + '\'' +
                ", mercFgsId='" + mercFgsId + '\'' +
                ", checkin=" + checkin +
                '}';
    }

    /**
     * Every field is set here; checkin is a Boolean wrapper, so null is accepted and toString
     * prints it as null.
     */
    public GetUserFromScanRequest(String code, String mercFgsId, Boolean checkin) {
        this.code = code;
        this.mercFgsId = mercFgsId;
        this.checkin = checkin;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getMercFgsId() {
        return mercFgsId;
    }

    public void setMercFgsId(String mercFgsId) {
        this.mercFgsId = mercFgsId;
    }

    public Boolean getCheckin() {
        return checkin;
    }

    public void setCheckin(Boolean checkin) {
        this.checkin = checkin;
    }
}
