/*
 * Describes an offer both as a content-provider contract and as a value object. The static table,
 * column, MIME-type and URI constants tell a provider and its callers where offers live and what
 * they are named. An instance is filled either from the current row of a Cursor or from a Parcel.
 * writeToParcel and the Parcel constructor keep the same field order, so an Offer can be passed
 * between Android components and rebuilt intact.
 */
package com.soltevio.eventapp.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.soltevio.eventapp.Constants;

public class Offer implements Parcelable {

    public static final String TABLE_NAME = "offers";

    public static final String _ID = "_id";
    public static final String COLUMN_NAME_NAME = "offerstitle";
    public static final String COLUMN_NAME_SUBTITLE = "offersdescription";
    public static final String COLUMN_NAME_AMOUNT = "offersamount";
    public static final String COLUMN_NAME_IMAGE = "offersimage";
    public static final String COLUMN_NAME_UNIT_ID = "offersunit_id";
    public static final String COLUMN_NAME_UNIT_CODE = "offersunit_code";
    public static final String COLUMN_NAME_COUNTER = "offerscounter";

    /**
     * Orders rows by _id, highest first.
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " DESC ";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/vnd.citylifeeventapp.offer";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/vnd.citylifeeventapp.offer";

    private static final String PATH_OFFERS = "/offers";
    private static final String PATH_OFFER_ID = "/offers/";
    /**
     * Index of the id among the URI's path segments: for /offers/42, segment 0 is offers and
     * segment 1 is 42.
     */
    public static final int OFFER_ID_PATH_POSITION = 1;
    private static final String SCHEME = "content://";

    public static final Uri CONTENT_URI =  Uri.parse(SCHEME + Constants.AUTHORITY + PATH_OFFERS);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_OFFER_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + Constants.AUTHORITY
            + PATH_OFFER_ID + "/"+ "#");

    public long pk;
    public String title;
    public String description;
    public double value;
    public String image;
    public long unitId;
    public long counter;
    public String unitCode;


    /**
     * Reads the cursor's current row, so the caller must move the cursor onto a row first. The
     * cursor must also expose every column named here, because getColumnIndex gives -1 for a
     * column it lacks.
     */
    public Offer(Cursor cursor){
        pk = cursor.getLong(cursor.getColumnIndex(_ID));
        title = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
        description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_SUBTITLE));
        value = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_AMOUNT));
        image = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_IMAGE));
        unitId = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_UNIT_ID));
        counter= cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_COUNTER));
        unitCode =  cursor.getString(cursor.getColumnIndex(COLUMN_NAME_UNIT_CODE));
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int i) {
        // The field order here is a contract with the Parcel constructor below: value, image,
        // description, title, pk, counter, unitId, unitCode. Adding or reordering a field means
        // changing both in step, or later fields are read from the wrong slots.
        out.writeDouble(value);
        out.writeString(image);
        out.writeString(description);
        out.writeString(title);
        out.writeLong(pk);
        out.writeLong(counter);
        out.writeLong(unitId);
        out.writeString(unitCode);
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Offers, and arrays of them,
     * from a Parcel.
     */
    public static final Parcelable.Creator<Offer> CREATOR
            = new Parcelable.Creator<Offer>() {
        public Offer createFromParcel(Parcel in) {
            return new Offer(in);
        }

        public Offer[] newArray(int size) {
            return new Offer[size];
        }
    };

    public Offer(Parcel in) {
        value = in.readDouble();
        image = in.readString();
        description = in.readString();
        title = in.readString();
        pk = in.readLong();
        counter= in.readLong();
        unitId = in.readLong();
        unitCode = in.readString();
    }

}
