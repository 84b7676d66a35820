/*
 * Backs the users table of the app's content provider. Each method resolves the request URI
 * through a static UriMatcher to the whole table or one row by id, runs SQL on the SQLiteDatabase
 * it is given, and notifies the ContentResolver. Insert on a single-user URI doubles as an upsert:
 * it falls back to update when the insert yields no row. The static create and upgrade hooks serve
 * the database helper.
 */
package com.soltevio.eventapp.model.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.soltevio.eventapp.model.User;

import java.util.HashMap;

/**
 * Performs CRUD actions on the users table for a content provider
 */
@Deprecated
public class UsersProvider
{

    private static final String TAG = "UsersProvider";

    /**
     * Maps each column name to itself for SQLiteQueryBuilder, so a null projection selects these
     * four columns.
     */
    private static HashMap<String, String> sUsersProjectionMap;

    private static UriMatcher sUriMatcher;


    Context mContext;

    static {
        sUsersProjectionMap = new HashMap<String, String>();
        sUsersProjectionMap.put("_id", "_id");
        sUsersProjectionMap.put("userspicture", "userspicture");
        sUsersProjectionMap.put("userslast_connection", "userslast_connection");
        sUsersProjectionMap.put("usersemail", "usersemail");
    }
    public UsersProvider(Context c)
    {
        this.mContext = c;
    }

    /**
     * Creates the users table. As an INTEGER PRIMARY KEY, _id is SQLite's rowid and is assigned on
     * insert when absent.
     */
    public static void onCreateDatabaseHelper(SQLiteDatabase db)
    {

        if(!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE users ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "usersemail TEXT,"
                    + "userslast_connection INTEGER,"
                    + "userspicture TEXT);");
        } else {
            SQLiteInstrumentation.execSQL(db, "CREATE TABLE users ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "usersemail TEXT,"
                    + "userslast_connection INTEGER,"
                    + "userspicture TEXT);");
        }
    }

    /**
     * Does nothing for any version pair, so the existing table is kept as created.
     */
    public static void onUpgradeDatabaseHelper(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,  SQLiteDatabase db)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // Placeholder order that each matched case replaces with "_id DESC " when no sort order
        // was passed, so results default to the highest id first.
        String orderBy = " ";
        switch (getUriMatcher().match(uri)) {
            // all users
            case EventAppProvider.USERS:
                qb.setTables("users");
                qb.setProjectionMap(sUsersProjectionMap);
                if (sortOrder == null || sortOrder.isEmpty() ) {
                    orderBy = "_id DESC ";
                }
                break;

            // single user by id
            case EventAppProvider.USERS_ID:
                qb.setTables("users");
                qb.setProjectionMap(sUsersProjectionMap);
                // Segment 1 is the id, so users/7 limits the query to _id=7.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                if (sortOrder == null || sortOrder.isEmpty()) {
                    orderBy = "_id DESC ";
                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null or empty sortOrder takes the default chosen above, and a caller's order is used
        // unchanged.
        if (sortOrder == null || sortOrder.isEmpty()) {
            sortOrder = orderBy;
        }

        // Run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);


        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(mContext.getContentResolver(), uri);
        return c;
    }

    /**
     * Accepts both the list URI and the single-user URI. On the single-user URI, a failed insert
     * (-1), such as a clash on an existing _id, is retried as an update of the row named in the
     * path.
     */
    public Uri insert(Uri uri, ContentValues initialValues, SQLiteDatabase db)
    {
        ContentValues values;

        // Validate the requested uri
        if (getUriMatcher().match(uri) != EventAppProvider.USERS && getUriMatcher().match(uri) != EventAppProvider.USERS_ID) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (initialValues != null) {
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        long rowId = 0;
        if(!(db instanceof SQLiteDatabase)) {
            rowId = db.insert("users", null, values);
        } else {
            rowId = SQLiteInstrumentation.insert(db, "users", null, values);

        }

        // Fall back to updating the row when inserting on a single-user URI gave no row (-1)
        if (getUriMatcher().match(uri) == EventAppProvider.USERS_ID && rowId == -1 && this.update(uri, values, null, null, db) > 0) {
            // Example: an insert on users/7 with values holding _id 7 while row 7 exists makes
            // insert return -1. The update on "_id = 7" then changes 1 row, and rowId becomes 7
            // from the URI's last segment. The update has already notified on users/7 before the
            // notification below.
            rowId = ContentUris.parseId(uri);
        }

        if (rowId > 0) {
            // The returned and notified URI is User.CONTENT_ID_URI_BASE plus the row id, whether
            // the row was inserted or updated.
            Uri noteUri = ContentUris.withAppendedId(User.CONTENT_ID_URI_BASE, rowId);
            mContext.getContentResolver().notifyChange(noteUri, null);
            return noteUri;

        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deletes every matching user, or the one named in the path, notifies on the request URI even
     * when nothing was removed, and returns the count.
     */
    public int delete(Uri uri, String where, String[] whereArgs, SQLiteDatabase db)
    {
        int count = 0;
        switch (getUriMatcher().match(uri)) {
            case EventAppProvider.USERS:
                if(!(db instanceof SQLiteDatabase)) {
                    count = db.delete("users", where, whereArgs);
                } else {
                    count = SQLiteInstrumentation.delete(db, "users", where, whereArgs);
                }

                break;

            case EventAppProvider.USERS_ID:
                String finalWhere;

                // The path id is always ANDed ahead of the caller's where. Example: "_id = 7 AND
                // (usersemail = ?)". whereArgs bind only to the caller's placeholders.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }

                if(!(db instanceof SQLiteDatabase)) {
                    count = db.delete("users", finalWhere, whereArgs);
                } else {
                    count = SQLiteInstrumentation.delete(db, "users", finalWhere, whereArgs);
                }

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        mContext.getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Mirrors delete's URI handling. Insert also calls it for the single-user fallback, and this
     * method sends its own notification.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs,  SQLiteDatabase db)
    {
        int count = 0;

        switch (getUriMatcher().match(uri)) {
            case EventAppProvider.USERS:

                if(!(db instanceof SQLiteDatabase)) {
                    count = db.update("users", values, where, whereArgs);
                } else {
                    count = SQLiteInstrumentation.update(db, "users", values, where, whereArgs);
                }

                break;

            case EventAppProvider.USERS_ID:

                String finalWhere;

                // The path id is ANDed before the caller's where. For example, users/7 with where
                // "usersemail = ?" updates row 7 only if its email matches the bound argument.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }

                if(!(db instanceof SQLiteDatabase)) {
                    count = db.update("users", values, finalWhere, whereArgs);
                } else {
                    count = SQLiteInstrumentation.update(db, "users", values, finalWhere, whereArgs);
                }

                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        mContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Initialise and get the UriMatcher (for matching URIs to the correct action)
     */
    synchronized UriMatcher getUriMatcher()
    {
        // Built on the first call and kept in the static field. The authority is the package name
        // plus ".EventAppProvider", and # matches numeric ids only.
        if (sUriMatcher == null) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(mContext.getPackageName()+".EventAppProvider", "users", EventAppProvider.USERS);
            sUriMatcher.addURI(mContext.getPackageName()+".EventAppProvider", "users/#", EventAppProvider.USERS_ID);
        }

        return sUriMatcher;
    }
}
