/*
 * Backs the transactions table of the app's content provider. The caller passes each request's URI
 * and an open SQLiteDatabase. Each method sends the URI through a shared UriMatcher to reach
 * either the whole table or one row by id. The static create and upgrade hooks serve the database
 * helper, while query, insert, bulkInsert, update and delete run SQL and then notify the
 * ContentResolver so observing cursors reload. A Context must be given at construction, since the
 * matcher's authority and the resolver both come from it.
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
import android.text.TextUtils;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.soltevio.eventapp.model.Transaction;

import java.util.HashMap;

/**
 * Performs CRUD actions on the transactions table for a content provider
 */
public class TransactionsProvider
{

    private static final String TAG = "TransactionsProvider";

    /**
     * Maps each exposed column name to the same table column. SQLiteQueryBuilder rewrites
     * requested columns through it, and a null projection expands to all of its values.
     */
    private static HashMap<String, String> sTransactionsProjectionMap;

    /**
     * Built lazily by getUriMatcher and, being static, shared by every instance.
     */
    private static UriMatcher sUriMatcher;


    /**
     * Supplies the ContentResolver for change notifications and, on the first getUriMatcher call,
     * the package name that forms the URI authority.
     */
    Context mContext;
    
    static {
        sTransactionsProjectionMap = new HashMap<String, String>();
        sTransactionsProjectionMap.put("_id", "_id");
        sTransactionsProjectionMap.put("transactionsdate", "transactionsdate");
        sTransactionsProjectionMap.put("transactionsdescription", "transactionsdescription");
        sTransactionsProjectionMap.put("transactionsamount", "transactionsamount");
        sTransactionsProjectionMap.put("transactionstype","transactionstype");
        sTransactionsProjectionMap.put("transactionsmerchantName","transactionsmerchantName");
    }
    public TransactionsProvider(Context c)
    {
        this.mContext = c;
    }

    /**
     * Creates the transactions table. Because _id is an INTEGER PRIMARY KEY, it is SQLite's rowid,
     * so inserts without an _id get the next id automatically.
     */
    public static void onCreateDatabaseHelper(SQLiteDatabase db)
    {
        if(!(db instanceof SQLiteDatabase)) {
            db.execSQL("CREATE TABLE transactions ("
                    + "_id INTEGER PRIMARY KEY,"
                    + "transactionstype TEXT,"
                    + "transactionsdate TEXT,"
                    + "transactionsdescription TEXT, "
                    + "transactionsamount INTEGER, "
                    + "transactionsmerchantName)");
        } else {
            SQLiteInstrumentation.execSQL(db,
                    "CREATE TABLE transactions ("
                            + "_id INTEGER PRIMARY KEY,"
                            + "transactionstype TEXT,"
                            + "transactionsdate TEXT,"
                            + "transactionsdescription TEXT, "
                            + "transactionsamount INTEGER, "
                            + "transactionsmerchantName)");
        }
    }

    /**
     * Does nothing for any old/new version pair, so an existing table keeps the columns it was
     * created with.
     */
    public static void onUpgradeDatabaseHelper(SQLiteDatabase db, int oldVersion, int newVersion)
    {
    }

    /**
     * Builds the SELECT from the URI. The list URI returns distinct rows, and the id URI adds a
     * WHERE on the path id. Either is sorted by date descending unless the caller passes a sort
     * order.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder,  SQLiteDatabase db)
    {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

        switch (getUriMatcher().match(uri)) {
            // all transactions
            case EventAppProvider.TRANSACTIONS:
                qb.setTables("transactions");
                qb.setProjectionMap(sTransactionsProjectionMap);
                // DISTINCT compares the whole projected row, so it drops only rows that are
                // identical across every requested column.
                qb.setDistinct(true);
                break;

            // single transaction by id
            case EventAppProvider.TRANSACTION_ID:
                qb.setTables("transactions");
                qb.setProjectionMap(sTransactionsProjectionMap);
                // Path segment 1 is the numeric id from "transactions/#". For a URI ending
                // transactions/42 the segments are [transactions, 42], so the query is limited to
                // _id=42.
                qb.appendWhere("_id=" + uri.getPathSegments().get(1));
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        String orderBy;
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the default order.
        if (!TextUtils.isEmpty(sortOrder)) {
            orderBy = sortOrder;
        } else {
            orderBy = "transactionsdate DESC";
        }

        // Run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);

        // Tells the Cursor what URI to watch, so it knows when its source data changes
        c.setNotificationUri(mContext.getContentResolver(), uri);
        // The cursor is returned open, and closing it is left to the caller.
        return c;
    }

    /**
     * Inserts one row for the list URI only and rejects the id URI. Returns the new row's item
     * URI, or throws if SQLite reports no row.
     */
    public Uri insert(Uri uri, ContentValues initialValues, SQLiteDatabase db)
    {
        ContentValues values;

        // Validate the requested uri
        if (getUriMatcher().match(uri) != EventAppProvider.TRANSACTIONS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        if (initialValues != null) {
            // Copies the caller's values, so the object handed to the database is not the caller's
            // own.
            values = new ContentValues(initialValues);
        } else {
            values = new ContentValues();
        }

        long rowId = 0;

        if(!(db instanceof SQLiteDatabase)) {
            // transactionsdescription is the null-column hack. When values is empty, SQLite still
            // gets one column to set to NULL, so an empty insert creates a row.
            rowId = db.insert("transactions", "transactionsdescription", values);
        } else {
            rowId = SQLiteInstrumentation.insert(db, "transactions", "transactionsdescription", values);

        }

        // SQLiteDatabase.insert returns -1 on failure, so any non-positive id is handled as an
        // error.
        if (rowId > 0) {

            // The notification and the return value use the new row's item URI, for example
            // Transaction.CONTENT_ID_URI_BASE with /12 appended for row id 12.
            Uri noteUri = ContentUris.withAppendedId(Transaction.CONTENT_ID_URI_BASE, rowId);
            mContext.getContentResolver().notifyChange(noteUri, null);
            return noteUri;

        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    /**
     * Deletes every matching row for the list URI, or the one path row for the id URI, and returns
     * how many were removed.
     */
    public int delete(Uri uri, String where, String[] whereArgs, SQLiteDatabase db)
    {
        int count = 0;
        switch (getUriMatcher().match(uri)) {
            case EventAppProvider.TRANSACTIONS:
                if(!(db instanceof SQLiteDatabase)) {
                    count = db.delete("transactions", where, whereArgs);
                } else {
                    count = SQLiteInstrumentation.delete(db, "transactions", where, whereArgs);
                }

                break;

            case EventAppProvider.TRANSACTION_ID:
                String finalWhere;

                // The id from the path is always ANDed in front of the caller's where, so a
                // caller's where can only narrow the delete to that one row. Example: "_id = 5 AND
                // (transactionsamount > 0)".
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }
                if(!(db instanceof SQLiteDatabase)) {
                    count = db.delete("transactions", finalWhere, whereArgs);
                } else {
                    count = SQLiteInstrumentation.delete(db, "transactions", finalWhere, whereArgs);
                }


                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Observers are notified on the request URI even when count is 0.
        mContext.getContentResolver().notifyChange(uri, null);

        return count;
    }

    /**
     * Inserts each element in array order, with the same copy and null-column rules as insert, and
     * counts the successes. The first failed row throws, which skips the notification and leaves
     * earlier rows in place, since no transaction is opened here.
     */
    public int bulkInsert(Uri uri, ContentValues[] valuesArray, SQLiteDatabase db)
    {
        ContentValues values;
        int count;

        // Validate the requested uri
        if (getUriMatcher().match(uri) != EventAppProvider.TRANSACTIONS) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        } else {
            count = 0;
            for(ContentValues initialValues:valuesArray)
            {
                if (initialValues != null) {
                    values = new ContentValues(initialValues);
                } else {
                    values = new ContentValues();
                }

                long rowId = 0;
                if(!(db instanceof SQLiteDatabase)) {
                    rowId = db.insert("transactions", "transactionsdescription", values);
                } else {
                    rowId = SQLiteInstrumentation.insert(db, "transactions", "transactionsdescription", values);
                }
                if (rowId > 0) {
                    count++;
                } else {
                    throw new SQLException("Failed to insert row into " + uri);
                }
            }
        }
        // One notification on the whole-table URI covers every inserted row. An empty array
        // returns 0 and still notifies.
        mContext.getContentResolver().notifyChange(Transaction.CONTENT_URI, null);
        return count;
    }

    /**
     * Updates matching rows with the same URI rules and id scoping as delete, and returns the
     * number of rows changed.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs,  SQLiteDatabase db)
    {
        int count = 0;

        switch (getUriMatcher().match(uri)) {
            case EventAppProvider.TRANSACTIONS:

                if(!(db instanceof SQLiteDatabase)) {
                    count = db.update("transactions", values, where, whereArgs);
                } else {
                    count = SQLiteInstrumentation.update(db, "transactions", values, where, whereArgs);
                }

                break;

            case EventAppProvider.TRANSACTION_ID:

                String finalWhere;

                // The path id is ANDed ahead of the caller's where, so a where can only narrow the
                // change within that one row. For example, transactions/5 with where
                // "transactionsamount > 0" updates row 5 only if its amount is positive.
                finalWhere = "_id = " + uri.getPathSegments().get(1);
                if (where != null) {
                    finalWhere = finalWhere + " AND (" + where + ")";
                }
                if(!(db instanceof SQLiteDatabase)) {
                    count = db.update("transactions", values, finalWhere, whereArgs);
                } else {
                    count = SQLiteInstrumentation.update(db, "transactions", values, finalWhere, whereArgs);
                }


                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // As in delete, the notification fires on the request URI regardless of count.
        mContext.getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Initialise and get the UriMatcher (for matching URIs to the correct action)
     */
    synchronized UriMatcher getUriMatcher()
    {
        // Registers the item and list patterns under the authority made of the package name plus
        // ".EventAppProvider". Because # matches only a numeric segment, transactions/abc gets
        // NO_MATCH and every caller throws.
        if (sUriMatcher == null) {
            sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
            sUriMatcher.addURI(mContext.getPackageName()+".EventAppProvider", "transactions/#", EventAppProvider.TRANSACTION_ID);
            sUriMatcher.addURI(mContext.getPackageName()+".EventAppProvider", "transactions", EventAppProvider.TRANSACTIONS);
        }

        return sUriMatcher;
    }
}
