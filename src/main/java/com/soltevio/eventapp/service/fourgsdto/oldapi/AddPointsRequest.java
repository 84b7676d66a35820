/*
 * Request body for adding points: user, unit, merchant and submerchant identifiers, an amount held
 * as text, a citycoins count and a code. Every field is set by the constructor and has a getter
 * and setter, with no checks for null or empty values.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

public class AddPointsRequest {
    private String usrId;
    private String unitId;
    private String mercFgsId;
    private String amount;
    /**
     * Boxed, so it may hold null, unlike a primitive int.
     */
    private Integer citycoins;
    private String submerchantId;
    private String code;

    /**
     * The userId argument is stored in usrId; getUsrId and setUsrId use that field name, not
     * userId.
     */
    public AddPointsRequest(String userId, String unitId, String mercFgsId, String amount, Integer citycoins, String submerchantId, String code) {
        this.usrId = userId;
        this.unitId = unitId;
        this.mercFgsId = mercFgsId;
        // The amount is kept as a string exactly as passed, with no parsing or number check.
        this.amount = amount;
        this.citycoins = citycoins;
        this.submerchantId = submerchantId;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getUnitId() {
        return unitId;
    }

    public void setUnitId(String unitId) {
        this.unitId = unitId;
    }

    public String getMercFgsId() {
        return mercFgsId;
    }

    public void setMercFgsId(String mercFgsId) {
        this.mercFgsId = mercFgsId;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public Integer getCitycoins() {
        return citycoins;
    }

    public void setCitycoins(Integer citycoins) {
        this.citycoins = citycoins;
    }

    public String getSubmerchantId() {
        return submerchantId;

    }

    public void setSubmerchantId(String submerchantId) {
        this.submerchantId = submerchantId;
    }
}
