/*
 * Holds a balance record for a unit: the current balance, a second balance figure without negative
 * interest, the previous and next expiration times, and a primary key, all behind plain getters
 * and setters.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

public class GetBalanceResponse {

    private Unit unit;
    /**
     * If the source data omits a field, these primitives stay at 0, so a real 0 cannot be told
     * apart from a missing value.
     */
    private double balance;
    private long timeOfPreviousExpiration;
    private long timeOfNextExpiration;
    private long pk;
    /**
     * Kept separately from balance; this class does no arithmetic between the two.
     */
    private double balanceWithoutNegativeInterest;

    public Unit getUnit() {
        return unit;
    }

    public void setUnit(Unit unit) {
        this.unit = unit;
    }

    public double getBalance() {
        return balance;
    }

    public void setBalance(double balance) {
        this.balance = balance;
    }

    public long getTimeOfPreviousExpiration() {
        return timeOfPreviousExpiration;
    }

    public void setTimeOfPreviousExpiration(long timeOfPreviousExpiration) {
        this.timeOfPreviousExpiration = timeOfPreviousExpiration;
    }

    public long getTimeOfNextExpiration() {
        return timeOfNextExpiration;
    }

    public void setTimeOfNextExpiration(long timeOfNextExpiration) {
        this.timeOfNextExpiration = timeOfNextExpiration;
    }

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public double getBalanceWithoutNegativeInterest() {
        return balanceWithoutNegativeInterest;
    }

    public void setBalanceWithoutNegativeInterest(double balanceWithoutNegativeInterest) {
        this.balanceWithoutNegativeInterest = balanceWithoutNegativeInterest;
    }
}
