/*
 * Holds a spot both as a content-provider contract and as a value object filled from three
 * sources. The static constants name the table, columns, MIME types and URIs. Gson fills the
 * private fields from the JSON keys given by @SerializedName, and the Cursor constructor fills
 * them from a stored row. The Parcel constructor and writeToParcel carry the fields between
 * components in one fixed order. Other code reads or changes the fields only through the getters
 * and setters.
 */
package com.soltevio.eventapp.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;
import com.soltevio.eventapp.Constants;

public class Spot implements Parcelable {

    public static final String TABLE_NAME = "spots";

    public static final String _ID = "_id";
    public static final String COLUMN_NAME_NAME = "spotsname";
    public static final String COLUMN_NAME_STREET = "spotsstreet";
    public static final String COLUMN_NAME_STREET_NUMBER = "spotsstreet_number";
    public static final String COLUMN_NAME_POSTAL_CODE = "spotspostal_code";
    public static final String COLUMN_NAME_CITY = "spotscity";
    public static final String COLUMN_NAME_LOGO = "spotslogo";

    /**
     * Orders rows by _id, highest first.
     */
    public static final String DEFAULT_SORT_ORDER = _ID + " DESC ";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/vnd.citylifeeventapp.spot";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/vnd.citylifeeventapp.spot";

    public static final String PATH_SPOTS = "/spots";
    public static final String PATH_SPOT_ID = "/spots/";
    /**
     * Index of the id among the path segments: for /spots/7, segment 0 is spots and segment 1 is
     * 7.
     */
    public static final int SPOT_ID_PATH_POSITION = 1;
    private static final String SCHEME = "content://";

    public static final Uri CONTENT_URI =  Uri.parse(SCHEME + Constants.AUTHORITY + PATH_SPOTS);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_SPOT_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + Constants.AUTHORITY
            + PATH_SPOT_ID + "/"+ "#");

    /**
     * The JSON key names differ from the database column names. Each field is therefore mapped
     * twice: once for Gson here, and again through the COLUMN_NAME_* constants in the Cursor
     * constructor.
     */
    @SerializedName("mercPublicId")
    private long spot_id;

    @SerializedName("mercName")
    private String name;

    @SerializedName("mercAddress")
    private String street;

    @SerializedName("mercZipcode")
    private String postal_code;

    @SerializedName("mercCity")
    private String city;

    @SerializedName("mercLogo")
    private String logo;

    /**
     * Reads the cursor's current row, so the cursor must already sit on a row. The _id column
     * fills spot_id, so the stored row id and the JSON mercPublicId land in the same field.
     */
    public Spot(Cursor cursor){
        spot_id = cursor.getLong(cursor.getColumnIndex(_ID));
        name= cursor.getString(cursor.getColumnIndex(COLUMN_NAME_NAME));
        street= cursor.getString(cursor.getColumnIndex(COLUMN_NAME_STREET));
        postal_code= cursor.getString(cursor.getColumnIndex(COLUMN_NAME_POSTAL_CODE));
        city=  cursor.getString(cursor.getColumnIndex(COLUMN_NAME_CITY));
        logo =  cursor.getString(cursor.getColumnIndex(COLUMN_NAME_LOGO));
    }

    /**
     * Android looks up this static CREATOR field by name to rebuild Spot instances, and arrays of
     * them, from a Parcel.
     */
    public static final Creator<Spot> CREATOR
            = new Creator<Spot>() {
        public Spot createFromParcel(Parcel in) {
            return new Spot(in);
        }

        public Spot[] newArray(int size) {
            return new Spot[size];
        }
    };

    /**
     * Reads in exactly the order writeToParcel writes: spot_id, name, street, postal_code, city,
     * logo. A change to one side must be made to the other, or later fields are read from the
     * wrong slots.
     */
    public Spot(Parcel in) {
        spot_id = in.readLong();
        name = in.readString();
        street = in.readString();
        postal_code = in.readString();
        city = in.readString();
        logo = in.readString();
    }


    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Each string may be null, since the Cursor and Gson paths can leave any of them unset.
     */
    @Override
    public void writeToParcel(Parcel out, int i) {
        out.writeLong(spot_id);
        out.writeString(name);
        out.writeString(street);
        out.writeString(postal_code);
        out.writeString(city);
        out.writeString(logo);
    }

    public long getSpot_id() {
        return spot_id;
    }

    public void setSpot_id(long spot_id) {
        this.spot_id = spot_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getStreet() {
        return street;
    }

    public void setStreet(String street) {
        this.street = street;
    }

    public String getPostal_code() {
        return postal_code;
    }

    public void setPostal_code(String postal_code) {
        this.postal_code = postal_code;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }
}
