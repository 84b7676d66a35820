/*
 * Represents a loyalty gift three ways: as a Gson object, as a content-provider row and as a
 * Parcelable. The Cursor constructor reads a row of the loyaltyGifts table. writeToParcel and the
 * Parcel constructor carry the same fields between components, and the getters and setters expose
 * them. The gift kind is kept as a raw int, which LoyaltyGiftType.parse maps to FREE_PRODUCT (1)
 * or PERCENTAGE (2). Column names are written out in full with the table name as prefix.
 */
package com.soltevio.eventapp.model;

import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.soltevio.eventapp.Constants;

public class LoyaltyGift implements Parcelable {

    /**
     * Codes 1 and 2 are the values held in giftType and in the gift_type column.
     */
    public enum LoyaltyGiftType {
        FREE_PRODUCT(1),
        PERCENTAGE(2);

        int value;

        private LoyaltyGiftType(int value) {
            this.value = value;
        }

        public int value() {
            return value;
        }

        /**
         * Linear search over the constants. An unknown code such as 3 returns null rather than
         * throwing, so callers must check the result.
         */
        public static LoyaltyGiftType parse(int value) {
            LoyaltyGiftType type = null;
            for (LoyaltyGiftType t : LoyaltyGiftType.values()) {
                if (value == t.value()) {
                    type = t;
                    break;
                }
            }
            return type;
        }
    }

    private static final String PATH_LOYALTY_GIFT = "/loyaltyGifts";
    private static final String PATH_LOYALTY_GIFT_ID = "/loyaltyGifts/";

    private static final String SCHEME = "content://";

    public static final Uri CONTENT_URI = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_LOYALTY_GIFT);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_LOYALTY_GIFT_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_LOYALTY_GIFT_ID + "/#");

    public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.citylifeeventapp.loyaltyGift";
    public static final String CONTENT_ITEM_TYPE = "vnd.android.cursor.item/vnd.citylifeeventapp.loyaltyGift";

    /**
     * Sorts by gift cost, most expensive first. It uses the full prefixed name, the same string as
     * COLUMN_NAME_GIFT_COST.
     */
    public static final String DEFAULT_SORT_ORDER = "loyaltyGiftsgift_cost DESC ";

    public static final String TABLE_NAME = "loyaltyGifts";

    // Columns in loyaltyGifts
    public static final String _ID = "_id";
    /**
     * These names are spelled out rather than built from TABLE_NAME, so changing TABLE_NAME leaves
     * them as they are.
     */
    public static final String COLUMN_NAME_GIFT_TYPE = "loyaltyGiftsgift_type";
    public static final String COLUMN_NAME_GIFT_NAME = "loyaltyGiftsgift_name";
    public static final String COLUMN_NAME_GIFT_COST = "loyaltyGiftsgift_cost";
    public static final String COLUMN_NAME_GIFT_IMAGE = "loyaltyGiftsgift_image";
    public static final String COLUMN_NAME_DISCOUNT_PERCENTAGE = "loyaltyGiftsdiscount_percentage";
    public static final String COLUMN_NAME_GIFT_ID_PROGRAM = "loyaltyGiftsid_program";
    public static final String COLUMN_NAME_GIFT_OFFER_ID = "loyaltyGiftsofr_id";
    public static final String COLUMN_NAME_GIFT_DESCRIPTION = "loyaltyGiftsgift_description";

    private int giftId;
    private int giftType;
    private String giftName;
    private Integer giftCost;
    private String giftImage;
    /**
     * Gson reads and writes this field under the key "discountPourcentage"; the other fields use
     * their own names as keys.
     */
    @SerializedName("discountPourcentage")
    private Double discountPercentage;
    private String description;
    private Integer idProgram;
    private Integer ofrId;

    public static final int LOYALTY_GIFT_ID_PATH_POSITION = 1;

    /**
     * Reads the row the cursor is positioned on, so every column named here must be in the
     * cursor's projection.
     */
    public LoyaltyGift(Cursor cursor) {
        giftId = cursor.getInt(cursor.getColumnIndex(_ID));
        giftType = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GIFT_TYPE));
        giftName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GIFT_NAME));
        giftCost = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GIFT_COST));
        giftImage = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GIFT_IMAGE));
        discountPercentage = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_DISCOUNT_PERCENTAGE));
        idProgram = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GIFT_ID_PROGRAM));
        ofrId = cursor.getInt(cursor.getColumnIndex(COLUMN_NAME_GIFT_OFFER_ID));
        description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_GIFT_DESCRIPTION));
    }

    @Override
    public String toString() {
        return "LoyaltyGift{" +
                "giftId=" + giftId +
                ", giftType=" + giftType +
                ", giftName='" + giftName + '\'' +
                ", giftCost=" + giftCost +
                ", giftImage='" + giftImage + '\'' +
                ", discountPercentage=" + discountPercentage +
                ", description='" + description + '\'' +
                ", idProgram=" + idProgram +
                ", ofrId=" + ofrId +
                '}';
    }

    /**
     * Reads in exactly the order writeToParcel writes: id, type, name, cost, image, discount,
     * program id, offer id, description. Changing one side without the other shifts every later
     * field.
     */
    public LoyaltyGift(Parcel parcel) {
        giftId = parcel.readInt();
        giftType = parcel.readInt();
        giftName = parcel.readString();
        giftCost = parcel.readInt();
        giftImage = parcel.readString();
        discountPercentage = parcel.readDouble();
        idProgram = parcel.readInt();
        ofrId = parcel.readInt();
        description = parcel.readString();
    }

    @Override
    public int describeContents() {
        // Returning 0 declares that the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeInt(giftId);
        parcel.writeInt(giftType);
        parcel.writeString(giftName);
        parcel.writeInt(giftCost);
        parcel.writeString(giftImage);
        parcel.writeDouble(discountPercentage);
        parcel.writeInt(idProgram);
        parcel.writeInt(ofrId);
        parcel.writeString(description);
    }

    /**
     * Lets Android rebuild a LoyaltyGift through the Parcel constructor, e.g. when one is passed
     * in a Bundle or Intent extra.
     */
    public static final Creator<LoyaltyGift> CREATOR = new Creator<LoyaltyGift>() {
        @Override
        public LoyaltyGift createFromParcel(Parcel parcel) {
            return new LoyaltyGift(parcel);
        }

        @Override
        public LoyaltyGift[] newArray(int i) {
            return new LoyaltyGift[i];
        }
    };

    public int getGiftId() {
        return giftId;
    }

    public void setGiftId(int giftId) {
        this.giftId = giftId;
    }

    /**
     * Returns the raw code. Pass it to LoyaltyGiftType.parse for the enum, which returns null for
     * codes other than 1 and 2.
     */
    public int getGiftType() {
        return giftType;
    }

    public void setGiftType(int giftType) {
        this.giftType = giftType;
    }

    public String getGiftName() {
        return giftName;
    }

    public void setGiftName(String giftName) {
        this.giftName = giftName;
    }

    public Integer getGiftCost() {
        return giftCost;
    }

    public void setGiftCost(Integer giftCost) {
        this.giftCost = giftCost;
    }

    public String getGiftImage() {
        return giftImage;
    }

    public void setGiftImage(String giftImage) {
        this.giftImage = giftImage;
    }

    /**
     * Holds the value read from the discount_percentage column, from the "discountPourcentage"
     * JSON key or from the parcel.
     */
    public Double getDiscountPercentage() {
        return discountPercentage;
    }

    public void setDiscountPercentage(Double discountPercentage) {
        this.discountPercentage = discountPercentage;
    }

    public Integer getIdProgram() {
        return idProgram;
    }

    public void setIdProgram(Integer idProgram) {
        this.idProgram = idProgram;
    }

    public Integer getOfrId() {
        return ofrId;
    }

    public void setOfrId(Integer ofrId) {
        this.ofrId = ofrId;
    }

    /**
     * description is the last field written to and read from the parcel.
     */
    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
