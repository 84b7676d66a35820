/*
 * Holds a shop settings reply: name, mail, phone, logo and currency, a checkin timeout, flat and
 * percentage fees for promotion, loyalty and gift cards, and five on/off flags. Each flag has two
 * readers, an isHasX getter and a hasX method, both returning the same field; the setters sit
 * beside the hasX form. The boxed fee and timeout fields may be null, while the primitive flags
 * start as false and cannot be null. toString lists every field.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

public class GetParametersResponse {
    /**
     * Contains the Shop's name
     */
    private String name;
    /**
     * Contains the shop's email
     */
    private String mail;
    /**
     * Contains the shop's phone
     */
    private String phone;
    /**
     * Contains the shop's logo (URL)
     */
    private String logo;
    /**
     * The currency code (e.g. EUR, USD, JPY etc)
     */
    private String currency;
    /**
     * The timeout of the checkin
     */
    private Integer checkinTimeout;

    /**
     * The fee of Promotion
     */
    private Integer promotionFlatFee;
    /**
     * The fee of Loyalty
     */
    private Integer loyaltyFlatFee;
    /**
     * The fee of Loyalty
     */
    private Double loyaltyPercentageFee;
    /**
     * The fee of Gift
     */
    private Integer giftCardFlatFee;
    /**
     * The fee of Gift
     */
    private Double giftCardPercentageFee;

    /**
     * Primitive flags: unlike the boxed fields above they never hold null, and a new instance
     * starts with all five false.
     */
    private boolean hasLoyalty;
    private boolean hasGiftCard;
    private boolean hasPromotion;
    private boolean hasCoupon;
    private boolean hasCoinsReward;


    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getMail() {
        return mail;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    /**
     * Follows the JavaBeans is-prefix form for a field named hasLoyalty; hasLoyalty() further down
     * returns the same value, so either reader gives the same answer.
     */
    public boolean isHasLoyalty() {
        return hasLoyalty;
    }

    /**
     * Same value as hasGiftCard().
     */
    public boolean isHasGiftCard() {
        return hasGiftCard;
    }

    /**
     * Same value as hasPromotion().
     */
    public boolean isHasPromotion() {
        return hasPromotion;
    }

    /**
     * Same value as hasCoupon().
     */
    public boolean isHasCoupon() {
        return hasCoupon;
    }

    /**
     * Same value as hasCoinsReward().
     */
    public boolean isHasCoinsReward() {
        return hasCoinsReward;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    /**
     * Returned as stored; no check is made that the text is a known currency code.
     */
    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    /**
     * Returns Integer, so a missing value comes back as null, and unboxing it to int throws
     * NullPointerException.
     */
    public Integer getCheckinTimeout() {
        return checkinTimeout;
    }

    public void setCheckinTimeout(Integer checkinTimeout) {
        this.checkinTimeout = checkinTimeout;
    }

    /**
     * The flat fees are Integer and the percentage fees Double; any of them may be null, so check
     * before doing arithmetic.
     */
    public Integer getPromotionFlatFee() {
        return promotionFlatFee;
    }

    public void setPromotionFlatFee(Integer promotionFlatFee) {
        this.promotionFlatFee = promotionFlatFee;
    }

    public Integer getLoyaltyFlatFee() {
        return loyaltyFlatFee;
    }

    public void setLoyaltyFlatFee(Integer loyaltyFlatFee) {
        this.loyaltyFlatFee = loyaltyFlatFee;
    }

    /**
     * A Double that may be null; nothing here fixes its scale or range, so it is passed on as
     * stored.
     */
    public Double getLoyaltyPercentageFee() {
        return loyaltyPercentageFee;
    }

    public void setLoyaltyPercentageFee(Double loyaltyPercentageFee) {
        this.loyaltyPercentageFee = loyaltyPercentageFee;
    }

    public Integer getGiftCardFlatFee() {
        return giftCardFlatFee;
    }

    public void setGiftCardFlatFee(Integer giftCardFlatFee) {
        this.giftCardFlatFee = giftCardFlatFee;
    }

    public Double getGiftCardPercentageFee() {
        return giftCardPercentageFee;
    }

    public void setGiftCardPercentageFee(Double giftCardPercentageFee) {
        this.giftCardPercentageFee = giftCardPercentageFee;
    }

    /**
     * Reads the same field as isHasLoyalty; within this class setHasLoyalty is the only method
     * that writes it.
     */
    public boolean hasLoyalty() {
        return hasLoyalty;
    }

    /**
     * Changes what both isHasLoyalty and hasLoyalty return.
     */
    public void setHasLoyalty(boolean hasLoyalty) {
        this.hasLoyalty = hasLoyalty;
    }

    public boolean hasGiftCard() {
        return hasGiftCard;
    }

    /**
     * Changes what both isHasGiftCard and hasGiftCard return.
     */
    public void setHasGiftCard(boolean hasGiftCard) {
        this.hasGiftCard = hasGiftCard;
    }

    public boolean hasPromotion() {
        return hasPromotion;
    }

    /**
     * Changes what both isHasPromotion and hasPromotion return.
     */
    public void setHasPromotion(boolean hasPromotion) {
        this.hasPromotion = hasPromotion;
    }

    public boolean hasCoupon() {
        return hasCoupon;
    }

    /**
     * Changes what both isHasCoupon and hasCoupon return.
     */
    public void setHasCoupon(boolean hasCoupon) {
        this.hasCoupon = hasCoupon;
    }

    public boolean hasCoinsReward() {
        return hasCoinsReward;
    }

    /**
     * Changes what both isHasCoinsReward and hasCoinsReward return.
     */
    public void setHasCoinsReward(boolean hasCoinsReward) {
        this.hasCoinsReward = hasCoinsReward;
    }

    @Override
    public String toString() {
        // Each flag appears once here though it has two getters; a null boxed field prints as the
        // text null.
        return "GetParametersResponse{" +
                "name='" + name + '\'' +
                ", mail='" + mail + '\'' +
                ", phone='" + phone + '\'' +
                ", logo='" + logo + '\'' +
                ", currency='" + currency + '\'' +
                ", checkinTimeout=" + checkinTimeout +
                ", promotionFlatFee=" + promotionFlatFee +
                ", loyaltyFlatFee=" + loyaltyFlatFee +
                ", loyaltyPercentageFee=" + loyaltyPercentageFee +
                ", giftCardFlatFee=" + giftCardFlatFee +
                ", giftCardPercentageFee=" + giftCardPercentageFee +
                ", hasLoyalty=" + hasLoyalty +
                ", hasGiftCard=" + hasGiftCard +
                ", hasPromotion=" + hasPromotion +
                ", hasCoupon=" + hasCoupon +
                ", hasCoinsReward=" + hasCoinsReward +
                '}';
    }
}
