/*
 * Card details from a response: unit, key, serial number, state string, link date and a virtual
 * flag, each behind a getter and setter.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import com.google.gson.annotations.SerializedName;

public class GetCardResponse {


    private Unit unit;
    private long pk;
    private String serialNumber;
    /**
     * State is a free-form string; no set of allowed values is enforced here.
     */
    private String state;
    private long linkDate;

    /**
     * Gson reads and writes this field under the JSON name isVirtual, so renaming the Java field
     * keeps that mapping.
     */
    @SerializedName("isVirtual")
    private boolean virtual;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public boolean isVirtual() {
        return virtual;
    }

    public void setVirtual(boolean virtual) {
        this.virtual = virtual;
    }

    public long getLinkDate() {
        return linkDate;
    }

    public void setLinkDate(long linkDate) {
        this.linkDate = linkDate;
    }

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }
}
