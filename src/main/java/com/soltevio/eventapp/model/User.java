/*
 * Extends the service-layer user with a local database mapping. The static constants describe the
 * users table and its provider URIs. The Cursor constructor rebuilds a user from a stored row, and
 * getValues or getValuesWithoutLastConnection turn a user back into ContentValues for an insert or
 * update. Id, email and picture live in the inherited fields, reached through setPk, setEmail,
 * setImage and their getters; only lastConnection is held in this class.
 */
package com.soltevio.eventapp.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.annotations.SerializedName;
import com.soltevio.eventapp.Constants;

public class User extends com.soltevio.eventapp.service.entity.User {

    public static final String TABLE_NAME = "users";

    public static final String _ID = "_id";
    public static final String COLUMN_NAME_EMAIL = "usersemail";
    public static final String COLUMN_NAME_PICTURE = "userspicture";
    public static final String COLUMN_NAME_LAST_CONNECTION = "userslast_connection";

    public static final String DEFAULT_SORT_ORDER = _ID + " DESC ";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/vnd.citylifeeventapp.users";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/vnd.citylifeeventapp.users";

    private static final String PATH_USERS = "/users";
    private static final String PATH_USERS_ID = "/users/";
    public static final int USERS_ID_PATH_POSITION = 1;
    private static final String SCHEME = "content://";

    public static final Uri CONTENT_URI =  Uri.parse(SCHEME + Constants.AUTHORITY + PATH_USERS);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_USERS_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + Constants.AUTHORITY
            + PATH_USERS_ID + "/"+ "#");


    /**
     * Gson fills this from the JSON key last_connection. In the database it is stored under
     * COLUMN_NAME_LAST_CONNECTION.
     */
    @SerializedName("last_connection")
    public long lastConnection;

    /**
     * Reads the cursor's current row, so the cursor must already sit on a row. The picture column
     * goes through setImage, so the column and the inherited property carry different names.
     */
    public User(Cursor cursor){
        setPk(cursor.getLong(cursor.getColumnIndex(_ID)));
        setEmail(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_EMAIL)));
        setImage(cursor.getString(cursor.getColumnIndex(COLUMN_NAME_PICTURE)));
        lastConnection = cursor.getLong(cursor.getColumnIndex(COLUMN_NAME_LAST_CONNECTION));
    }

    /**
     * @return The {@link ContentValues} for storing the user in the database
     */
    public ContentValues getValues(){
        // Puts all four columns, _id included, so the values suit an insert of a full row.
        final ContentValues cv = new ContentValues();
        cv.put(_ID, getPk());
        cv.put(COLUMN_NAME_EMAIL, getEmail());
        cv.put(COLUMN_NAME_PICTURE, getImage());
        cv.put(COLUMN_NAME_LAST_CONNECTION, lastConnection);
        return cv;
    }

    /**
     * @return The {@link ContentValues} of the user without the last connection time
     */
    public ContentValues getValuesWithoutLastConnection(){
        // Leaves out the last-connection key, so an update with these values keeps whatever
        // last-connection time the row already holds.
        final ContentValues cv = new ContentValues();
        cv.put(_ID, getPk());
        cv.put(COLUMN_NAME_EMAIL, getEmail());
        cv.put(COLUMN_NAME_PICTURE, getImage());
        return cv;
    }

    public User(){

    }

    /**
     * Prints lastConnection first, then the inherited fields through super.toString().
     */
    @Override
    public String toString() {
        return "User{" +
                "lastConnection=" + lastConnection +
                "} " + super.toString();
    }
}
