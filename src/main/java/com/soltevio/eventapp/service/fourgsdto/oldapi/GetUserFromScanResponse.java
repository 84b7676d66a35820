/*
 * Holds the customer record returned by the scan lookup: balance and unit fields, identity and
 * contact strings, loyalty counters and the transaction history, each behind a plain getter and
 * setter pair. OldLoyaltyAPIUtils reads usrId to tell known customers from unknown ones, unitCode
 * to flag community users, serialNumber for later point requests and transactionHistory to persist
 * transactions. It hands the whole object to shared preferences when the customer is known. Most
 * counters and all dates are kept as strings, so callers parse them themselves. The active flag is
 * exposed under two accessor names that share one field.
 */
package com.soltevio.eventapp.service.fourgsdto.oldapi;

import com.soltevio.eventapp.model.Transaction;
import com.soltevio.eventapp.service.fourgsdto.response.ResponseDTO;

import java.util.ArrayList;

public class GetUserFromScanResponse extends ResponseDTO {
    /**
     * A primitive double, so it reads 0.0 when the response leaves it out, unlike the Boolean and
     * Integer wrappers, which stay null.
     */
    private double         unitBalance;
    /**
     * Compared case-insensitively against "cc" by GetUserFromScan: any other non-null value marks
     * the customer as a community user, and when usrId is not positive this code is the customer
     * value stored in place of the whole record.
     */
    private String         unitCode;
    /**
     * Copied to customer preferences on every scan and later sent with each add-points request.
     */
    private String         serialNumber;
    private Boolean        isVerified;
    /**
     * Backs both getActive/setActive and getIsActive/setIsActive, so writes through either pair
     * overwrite the same value.
     */
    private Boolean        active;
    private Boolean        codeIsDigital;
    /**
     * A primitive long, so an absent id reads as 0; GetUserFromScan treats any value above 0 as a
     * customer known to the system and anything else, negatives included, as unknown.
     */
    private long           usrId;
    private String         picture;
    private Boolean        isLinked;
    private Boolean        hadFonskes;
    private int            unitId;
    /**
     * Counts such as this one, maxStamps, numberPurchase, totalPurchase and numberCheckin are
     * strings, not numbers, so a caller doing arithmetic must parse them and handle null.
     */
    private String         citycoins;
    private String         maxStamps;
    private String         city;
    private String         loyaltyType;
    private String         numberPurchase;
    private String         giftName;
    private String         giftPercentage;
    private String         firstName;
    private String         lastName;
    private String         gender;
    private String         birthday;
    private String         lastChekin;
    private String         mail;
    private String         phone;
    private String         validityDate;
    private String         lastNegativeInterest;
    private String         totalPurchase;
    private String         numberCheckin;
    /**
     * Null skips transaction saving in GetUserFromScan; a non-null list, even an empty one, is
     * passed on to ServiceUtils.saveTransactions.
     */
    private ArrayList<Transaction> transactionHistory;
    /**
     * Integer wrappers: a missing count stays null rather than 0, and unboxing a null one throws
     * NullPointerException.
     */
    private Integer                numberOfSpendies;
    private Integer                globalNumberOfSpendies;
    private Boolean                allowsDirectMarketing;
    private String                 coinsWithoutNegativeInterest;
    private String                 loyStamps;
    /**
     * Held as text like the other dates (birthday, lastChekin, validityDate, lastVisitDate); no
     * format is enforced here.
     */
    private String                 nextCoinExpirationDate;
    private String                 address;
    private String                 country;
    private String                 lastVisitDate;


    /**
     * Returns 0.0 when no balance was set, which cannot be told apart from a real zero balance.
     */
    public double getUnitBalance() {
        return unitBalance;
    }

    public void setUnitBalance(double unitBalance) {
        this.unitBalance = unitBalance;
    }

    public String getUnitCode() {
        return unitCode;
    }

    public void setUnitCode(String unitCode) {
        this.unitCode = unitCode;
    }

    public String getSerialNumber() {
        return serialNumber;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    public Boolean getIsVerified() {
        return isVerified;
    }

    public void setIsVerified(Boolean isVerified) {
        this.isVerified = isVerified;
    }

    public Boolean getActive() {
        return active;
    }

    public void setActive(Boolean active) {
        this.active = active;
    }

    public Boolean getCodeIsDigital() {
        return codeIsDigital;
    }

    public void setCodeIsDigital(Boolean codeIsDigital) {
        this.codeIsDigital = codeIsDigital;
    }

    public long getUsrId() {
        return usrId;
    }

    public void setUsrId(long usrId) {
        this.usrId = usrId;
    }

    public String getPicture() {
        return picture;
    }

    public void setPicture(String picture) {
        this.picture = picture;
    }

    public Boolean getIsLinked() {
        return isLinked;
    }

    public void setIsLinked(Boolean isLinked) {
        this.isLinked = isLinked;
    }

    public Boolean getHadFonskes() {
        return hadFonskes;
    }

    public void setHadFonskes(Boolean hadFonskes) {
        this.hadFonskes = hadFonskes;
    }

    /**
     * Alias of getActive reading the same field; both return null when no active flag was set.
     */
    public Boolean getIsActive() {
        return active;
    }

    /**
     * Writes the same field as setActive, so whichever of the two runs last wins.
     */
    public void setIsActive(Boolean isActive) {
        this.active = isActive;
    }

    public int getUnitId() {
        return unitId;
    }

    public void setUnitId(int unitId) {
        this.unitId = unitId;
    }

    public String getCitycoins() {
        return citycoins;
    }

    public void setCitycoins(String citycoins) {
        this.citycoins = citycoins;
    }

    public String getNextCoinExpirationDate() {
        return nextCoinExpirationDate;
    }

    public void setNextCoinExpirationDate(String nextCoinExpirationDate) {
        this.nextCoinExpirationDate = nextCoinExpirationDate;
    }

    public String getMaxStamps() {
        return maxStamps;
    }

    public void setMaxStamps(String maxStamps) {
        this.maxStamps = maxStamps;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLoyaltyType() {
        return loyaltyType;
    }

    public void setLoyaltyType(String loyaltyType) {
        this.loyaltyType = loyaltyType;
    }

    public String getNumberPurchase() {
        return numberPurchase;
    }

    public void setNumberPurchase(String numberPurchase) {
        this.numberPurchase = numberPurchase;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public String getGiftPercentage() {
        return giftPercentage;
    }

    public void setGiftPercentage(String giftPercentage) {
        this.giftPercentage = giftPercentage;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public String getLastChekin() {
        return lastChekin;
    }

    public void setLastChekin(String lastChekin) {
        this.lastChekin = lastChekin;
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

    public String getValidityDate() {
        return validityDate;
    }

    public void setValidityDate(String validityDate) {
        this.validityDate = validityDate;
    }

    public String getLastNegativeInterest() {
        return lastNegativeInterest;
    }

    public void setLastNegativeInterest(String lastNegativeInterest) {
        this.lastNegativeInterest = lastNegativeInterest;
    }

    public String getTotalPurchase() {
        return totalPurchase;
    }

    public void setTotalPurchase(String totalPurchase) {
        this.totalPurchase = totalPurchase;
    }

    public String getNumberCheckin() {
        return numberCheckin;
    }

    public void setNumberCheckin(String numberCheckin) {
        this.numberCheckin = numberCheckin;
    }

    /**
     * Returns the stored list itself, not a copy, so changes made by the caller show up in this
     * object.
     */
    public ArrayList<Transaction> getTransactionHistory() {
        return transactionHistory;
    }

    /**
     * Keeps the given list by reference; GetUserFromScan copies it into a fresh ArrayList only
     * when the mock service flag is on.
     */
    public void setTransactionHistory(ArrayList<Transaction> transactionHistory) {
        this.transactionHistory = transactionHistory;
    }

    public Integer getNumberOfSpendies() {
        return numberOfSpendies;
    }

    public void setNumberOfSpendies(Integer numberOfSpendies) {
        this.numberOfSpendies = numberOfSpendies;
    }

    public Integer getGlobalNumberOfSpendies() {
        return globalNumberOfSpendies;
    }

    public void setGlobalNumberOfSpendies(Integer globalNumberOfSpendies) {
        this.globalNumberOfSpendies = globalNumberOfSpendies;
    }

    public Boolean getAllowsDirectMarketing() {
        return allowsDirectMarketing;
    }

    public void setAllowsDirectMarketing(Boolean allowsDirectMarketing) {
        this.allowsDirectMarketing = allowsDirectMarketing;
    }

    public String getCoinsWithoutNegativeInterest() {
        return coinsWithoutNegativeInterest;
    }

    public void setCoinsWithoutNegativeInterest(String coinsWithoutNegativeInterest) {
        this.coinsWithoutNegativeInterest = coinsWithoutNegativeInterest;
    }

    public String getLoyStamps() {
        return loyStamps;
    }

    public void setLoyStamps(String loyStamps) {
        this.loyStamps = loyStamps;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getLastVisitDate() {
        return lastVisitDate;
    }

    public void setLastVisitDate(String lastVisitDate) {
        this.lastVisitDate = lastVisitDate;
    }

    /**
     * Labels the output "User" and prints from usrId onward, leaving out unitBalance, unitCode,
     * serialNumber, isVerified, active, codeIsDigital, hadFonskes, nextCoinExpirationDate and
     * lastVisitDate, so log lines built from it do not show those values; transactionHistory is
     * printed through the list's own toString.
     */
    @Override
    public String toString() {
        return "User{" +
                "usrId=" + usrId +
                ", picture='" + picture + '\'' +
                ", isLinked=" + isLinked +
                ", unitId=" + unitId +
                ", citycoins='" + citycoins + '\'' +
                ", maxStamps='" + maxStamps + '\'' +
                ", city='" + city + '\'' +
                ", loyaltyType='" + loyaltyType + '\'' +
                ", numberPurchase='" + numberPurchase + '\'' +
                ", giftName='" + giftName + '\'' +
                ", giftPercentage='" + giftPercentage + '\'' +
                ", firstName='" + firstName + '\'' +
                ", lastName='" + lastName + '\'' +
                ", gender='" + gender + '\'' +
                ", birthday='" + birthday + '\'' +
                ", lastChekin='" + lastChekin + '\'' +
                ", mail='" + mail + '\'' +
                ", phone='" + phone + '\'' +
                ", validityDate='" + validityDate + '\'' +
                ", lastNegativeInterest='" + lastNegativeInterest + '\'' +
                ", totalPurchase='" + totalPurchase + '\'' +
                ", numberCheckin='" + numberCheckin + '\'' +
                ", transactionHistory=" + transactionHistory +
                ", numberOfSpendies=" + numberOfSpendies +
                ", globalNumberOfSpendies=" + globalNumberOfSpendies +
                ", allowsDirectMarketing=" + allowsDirectMarketing +
                ", coinsWithoutNegativeInterest='" + coinsWithoutNegativeInterest + '\'' +
                ", loyStamps='" + loyStamps + '\'' +
                ", address='" + address + '\'' +
                ", country='" + country + '\'' +
                '}';
    }
}
