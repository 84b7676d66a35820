package com.soltevio.eventapp.service.fourgsdto.oldapi;

import com.google.gson.annotations.SerializedName;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;

import java.util.ArrayList;

/**
 * Loyalty program description. Every numeric field is boxed, so any of them can be null when the
 * server leaves it out, and callers must check for null before unboxing. loyaltyType decides which
 * of the per-purchase fields has meaning.
 */
public class GetLoyaltyProgramResponse extends ResponseDTO {

    /**
     * It contains the merchant's logo
     */
    private String logo;

    /**
     * It contains the Vector Icon
     */
    private String icon;

    /**
     * The Loyalty Type: 0 if Loyalty type is PUNCH CARD (one point per purchase); 1 For loyalty points (fixed number of points per purchase); 2 for loyalty points (points proportional to purchase amount)
     */
    private Integer loyaltyType;

    /**
     * The number of purchases required to acquire one loyalty reward
     */
    private Integer numberPurchase;

    /**
     * the duration in days since the first transaction in the loyalty program, after which the loyalty points cannot be acquired anymore
     */
    private Integer validityDuration;

    /**
     * The maximum number of check-in;
     */
    private Integer maxCheckin;

    /**
     * The minimum time on seconds between check-ins.
     */
    private Integer checkinTimeout;

    /**
     * False only when the following condition is met: The loyalty program field has one gift with
     * loyaltyType set to 0 (punch card) and purchaseNumber is set to 0 (ONLY in old "Per Eur or %" Loyalty Programs).
     */
    private Boolean hasMultipleLoyaltyGifts;

    /**
     * Contains a description of the loyalty program
     */
    private String description;

    /**
     * The list of associated Loyalty Gifts (the previously known loyalty programs)
     */
    @SerializedName("offers")
    private ArrayList<LoyaltyGift> loyaltyGifts;


    /**
     * Points per purchase, used when loyaltyType is 1; it may be null for the other types.
     */
    private Integer loyaltyPointsPerPurchaseFixed;

    /**
     * Share of the purchase amount given as points, used when loyaltyType is 2; it may be null
     * otherwise.
     */
    private Double loyaltyPointsPerPurchasePercentage;

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getLoyaltyType() {
        return loyaltyType;
    }

    public void setLoyaltyType(Integer loyaltyType) {
        this.loyaltyType = loyaltyType;
    }

    public Integer getNumberPurchase() {
        return numberPurchase;
    }

    public void setNumberPurchase(Integer numberPurchase) {
        this.numberPurchase = numberPurchase;
    }

    public Integer getValidityDuration() {
        return validityDuration;
    }

    public void setValidityDuration(Integer validityDuration) {
        this.validityDuration = validityDuration;
    }

    public Integer getMaxCheckin() {
        return maxCheckin;
    }

    public void setMaxCheckin(Integer maxCheckin) {
        this.maxCheckin = maxCheckin;
    }

    public Integer getCheckinTimeout() {
        return checkinTimeout;
    }

    public void setCheckinTimeout(Integer checkinTimeout) {
        this.checkinTimeout = checkinTimeout;
    }

    public Boolean getHasMultipleLoyaltyGifts() {
        return hasMultipleLoyaltyGifts;
    }

    public void setHasMultipleLoyaltyGifts(Boolean hasMultipleLoyaltyGifts) {
        this.hasMultipleLoyaltyGifts = hasMultipleLoyaltyGifts;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the list itself, not a copy, so changes made by the caller alter this response.
     */
    public ArrayList<LoyaltyGift> getLoyaltyGifts() {
        return loyaltyGifts;
    }

    public void setLoyaltyGifts(ArrayList<LoyaltyGift> loyaltyGifts) {
        this.loyaltyGifts = loyaltyGifts;
    }

    public Integer getLoyaltyPointsPerPurchaseFixed() {
        return loyaltyPointsPerPurchaseFixed;
    }

    public void setLoyaltyPointsPerPurchaseFixed(Integer loyaltyPointsPerPurchaseFixed) {
        this.loyaltyPointsPerPurchaseFixed = loyaltyPointsPerPurchaseFixed;
    }

    public Double getLoyaltyPointsPerPurchasePercentage() {
        return loyaltyPointsPerPurchasePercentage;
    }

    public void setLoyaltyPointsPerPurchasePercentage(Double loyaltyPointsPerPurchasePercentage) {
        this.loyaltyPointsPerPurchasePercentage = loyaltyPointsPerPurchasePercentage;
    }

    @Override
    public String toString() {
        // The two per-purchase point fields are not included in this string.
        return "GetLoyaltyProgramResponse{" +
                "logo='" + logo + '\'' +
                ", icon='" + icon + '\'' +
                ", loyaltyType=" + loyaltyType +
                ", numberPurchase=" + numberPurchase +
                ", validityDuration=" + validityDuration +
                ", maxCheckin=" + maxCheckin +
                ", checkinTimeout=" + checkinTimeout +
                ", hasMultipleLoyaltyGifts=" + hasMultipleLoyaltyGifts +
                ", description='" + description + '\'' +
                ", loyaltyGifts=" + loyaltyGifts +
                '}';
    }
}
