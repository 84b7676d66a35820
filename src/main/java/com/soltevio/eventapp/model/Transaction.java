/*
 * Maps a transaction between the API entity, a local content-provider table and a Cursor row. The
 * static constants give the table, its column names, MIME types and URIs, while _ID comes from
 * BaseColumns. An instance is built in one of three ways: from an API Transaction for storage,
 * from a Cursor row when reading back, or empty through the no-argument constructor and then
 * filled with the setters. The date is held as formatted text in every case.
 */
package com.soltevio.eventapp.model;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.soltevio.eventapp.Constants;

import java.util.Date;

public class Transaction implements BaseColumns {

    public static final String TABLE_NAME = "transactions";

    public static final String COLUMN_NAME_AMOUNT = "transactionsamount";
    public static final String COLUMN_NAME_DESCRIPTION = "transactionsdescription";
    public static final String COLUMN_NAME_TYPE = "transactionstype";
    public static final String COLUMN_NAME_DATE = "transactionsdate";
    public static final String COLUMN_NAME_MERCHANT_NAME = "transactionsmerchantName";

    /**
     * Sorts on the date column, which holds text formatted by Constants.DATE_FORMAT, so rows
     * follow the descending order of that text.
     */
    public static final String DEFAULT_SORT_ORDER = COLUMN_NAME_DATE + " DESC";

    public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +
            "/vnd.citylifeeventapp.transaction";
    public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +
            "/vnd.citylife.transaction";

    private static final String PATH_TRANSACTIONS = "/transactions";
    private static final String PATH_TRANSACTION_ID = "/transactions/";
    /**
     * Index of the id among the path segments: for /transactions/15, segment 0 is transactions and
     * segment 1 is 15.
     */
    public static final int TRANSACTION_ID_PATH_POSITION = 1;
    private static final String SCHEME = "content://";

    public static final Uri CONTENT_URI =  Uri.parse(SCHEME + Constants.AUTHORITY + PATH_TRANSACTIONS);
    public static final Uri CONTENT_ID_URI_BASE = Uri.parse(SCHEME + Constants.AUTHORITY + PATH_TRANSACTION_ID);
    public static final Uri CONTENT_ID_URI_PATTERN = Uri.parse(SCHEME + Constants.AUTHORITY
            + PATH_TRANSACTION_ID + "/"+ "#");

    private long id;
    private String description;
    private String type;
    private String date;
    private double amount;
    private String merchantName;

    /**
     * Constructor is used to instantiate the object from the API request
     * @param transaction the {@link com.soltevio.eventapp.service.entity.Transaction} from the API
     */
    public Transaction(com.soltevio.eventapp.service.entity.Transaction transaction){
        this.id = transaction.getPk();
        this.description = transaction.getDescription();
        // Every transaction built from the API gets the type CITYCOINS, whatever the API entity
        // holds.
        this.type = "CITYCOINS";
        // Converts the API date to a Date and then to text with Constants.DATE_FORMAT. The field
        // then matches the string form stored under COLUMN_NAME_DATE and read back by the Cursor
        // constructor.
        final Date date = new Date(transaction.getDate());
        this.date = Constants.DATE_FORMAT.format(date);
        this.amount = transaction.getAmount();
        this.merchantName = transaction.getMerchantName();
    }

    /**
     * Leaves every field at its default (0, 0.0 or null) for callers that fill it through the
     * setters.
     */
    public Transaction(){

    }

    /**
     * Reads the cursor's current row, so the caller must position the cursor first. The date comes
     * back as the stored formatted string, not as a Date, and type is whatever was stored rather
     * than a fixed value.
     */
    public Transaction(Cursor cursor){
        this.id = cursor.getLong(cursor.getColumnIndex(_ID));
        this.description = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DESCRIPTION));
        this.type= cursor.getString(cursor.getColumnIndex(COLUMN_NAME_TYPE));
        this.date = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_DATE));
        this.amount = cursor.getDouble(cursor.getColumnIndex(COLUMN_NAME_AMOUNT));
        this.merchantName = cursor.getString(cursor.getColumnIndex(COLUMN_NAME_MERCHANT_NAME));
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }
}
