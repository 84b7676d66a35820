/*
 * Loyalty program settings from a response: key, current flag, creation date, a fixed and a
 * percentage stamp rate per purchase, and related links.
 */
package com.soltevio.eventapp.service.fourgsdto.response;

import com.soltevio.eventapp.service.entity.Link;

import java.util.ArrayList;

public class GetLoyaltyProgramResponse {
    private long pk;
    /**
     * The field itself is named isCurrent, so a field-based mapper uses that key, while the
     * accessors drop the prefix as isCurrent() and setCurrent().
     */
    private boolean isCurrent;
    private long creationDate;
    /**
     * Two rates are kept, a whole-number count and a fractional percentage; this class does not
     * say how they combine.
     */
    private int stampsPerPurchaseFixed;
    private double stampsPerPurchasePercentage;
    /**
     * Declared as a concrete ArrayList; null when the data carries no links.
     */
    private ArrayList<Link> links;

    public long getPk() {
        return pk;
    }

    public void setPk(long pk) {
        this.pk = pk;
    }

    public boolean isCurrent() {
        return isCurrent;
    }

    public void setCurrent(boolean current) {
        isCurrent = current;
    }

    public long getCreationDate() {
        return creationDate;
    }

    public void setCreationDate(long creationDate) {
        this.creationDate = creationDate;
    }

    public int getStampsPerPurchaseFixed() {
        return stampsPerPurchaseFixed;
    }

    public void setStampsPerPurchaseFixed(int stampsPerPurchaseFixed) {
        this.stampsPerPurchaseFixed = stampsPerPurchaseFixed;
    }

    public double getStampsPerPurchasePercentage() {
        return stampsPerPurchasePercentage;
    }

    public void setStampsPerPurchasePercentage(double stampsPerPurchasePercentage) {
        this.stampsPerPurchasePercentage = stampsPerPurchasePercentage;
    }

    public ArrayList<Link> getLinks() {
        return links;
    }

    public void setLinks(ArrayList<Link> links) {
        this.links = links;
    }
}
