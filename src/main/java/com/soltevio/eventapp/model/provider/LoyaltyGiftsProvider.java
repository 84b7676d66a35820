package com.soltevio.eventapp.model.provider;

import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import com.newrelic.agent.android.instrumentation.SQLiteInstrumentation;
import com.soltevio.eventapp.model.LoyaltyGift;

import java.util.HashMap;

/**
 * Handles the loyaltyGifts table for a shared content provider that passes in its database. URI
 * codes 13 (whole table) and 14 (one row by id) must not collide with the codes other table
 * providers register under the same authority.
 */
public class LoyaltyGiftsProvider {

	private static final String TAG = "LoyaltyGiftsProvider";

	private static UriMatcher sUriMatcher;

	/**
	 * Maps each column name a caller may project onto the real column. Every key maps to itself,
	 * so a new column must be added both here and in the CREATE TABLE statement below.
	 */
	private static HashMap<String, String> sLoyaltyGiftsProjectionMap = new HashMap<String, String>();

	Context mContext;

	static {
		// Loyalty gift projection map
		sLoyaltyGiftsProjectionMap.put("_id", "_id");
		sLoyaltyGiftsProjectionMap.put("loyaltyGiftsgift_type",
				"loyaltyGiftsgift_type");
		sLoyaltyGiftsProjectionMap.put("loyaltyGiftsofr_id",
				"loyaltyGiftsofr_id");
		sLoyaltyGiftsProjectionMap.put(
				"loyaltyGiftsdiscount_percentage",
				"loyaltyGiftsdiscount_percentage");
		sLoyaltyGiftsProjectionMap.put("loyaltyGiftsgift_cost",
				"loyaltyGiftsgift_cost");
		sLoyaltyGiftsProjectionMap.put("loyaltyGiftsgift_description",
				"loyaltyGiftsgift_description");
		sLoyaltyGiftsProjectionMap.put("loyaltyGiftsid_program",
				"loyaltyGiftsid_program");
		sLoyaltyGiftsProjectionMap.put("loyaltyGiftsgift_image",
				"loyaltyGiftsgift_image");
		sLoyaltyGiftsProjectionMap.put("loyaltyGiftsgift_name",
				"loyaltyGiftsgift_name");
	}

	public LoyaltyGiftsProvider(Context context) {
		mContext = context;
	}

	/**
	 * Creates the loyaltyGifts table. Both branches run the same SQL; the first goes through the
	 * New Relic wrapper so the statement is recorded.
	 */
	public static void onCreateDatabaseHelper(SQLiteDatabase db) {
		if(db instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(db,
					"CREATE TABLE loyaltyGifts ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "loyaltyGiftsgift_type INTEGER,"
							+ "loyaltyGiftsofr_id INTEGER, "
							+ "loyaltyGiftsdiscount_percentage DOUBLE, "
							+ "loyaltyGiftsgift_cost INTEGER, "
							+ "loyaltyGiftsgift_description TEXT, "
							+ "loyaltyGiftsid_program INTEGER, "
							+ "loyaltyGiftsgift_image TEXT, "
							+ "loyaltyGiftsgift_name TEXT);"
					);
		} else {
			db.execSQL("CREATE TABLE loyaltyGifts ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "loyaltyGiftsgift_type INTEGER,"
					+ "loyaltyGiftsofr_id INTEGER, "
					+ "loyaltyGiftsdiscount_percentage DOUBLE, "
					+ "loyaltyGiftsgift_cost INTEGER, "
					+ "loyaltyGiftsgift_description TEXT, "
					+ "loyaltyGiftsid_program INTEGER, "
					+ "loyaltyGiftsgift_image TEXT, "
					+ "loyaltyGiftsgift_name TEXT);"
			);
		}
	}

	/**
	 * Does nothing, so an existing loyaltyGifts table keeps its old schema after a database
	 * version bump. Any column change needs code added here.
	 */
	public static void onUpgradeDatabaseHelper(SQLiteDatabase db,
			int oldVersion, int newVersion) {
	};

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		// Stays as a blank string only if no case sets it. Every matched case, or a non-empty
		// caller sort order, replaces it.
		String orderBy = " ";

		switch (getUriMatcher().match(uri)) {
		case EventAppProvider.LOYALTY_GIFTS:
			qb.setTables("loyaltyGifts");
			qb.setProjectionMap(sLoyaltyGiftsProjectionMap);
			if (sortOrder == null || sortOrder.isEmpty()) {
				// Default order puts the most costly gift first.
				orderBy = "loyaltyGiftsgift_cost DESC ";
			}
			break;
		case EventAppProvider.LOYALTY_GIFT_ID:
			qb.setTables("loyaltyGifts");
			qb.setProjectionMap(sLoyaltyGiftsProjectionMap);
			// Path segment 1 is the row id. UriMatcher's "#" wildcard only matches digits, so it
			// is always numeric here.
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			if (sortOrder == null || sortOrder.isEmpty()) {
				orderBy = "loyaltyGiftsgift_cost DESC ";
			}

			break;
		default:
			throw new IllegalArgumentException("Unknown URI " + uri);
		}

		// A sort order given by the caller replaces the default one
		if (sortOrder != null && !sortOrder.isEmpty()) {
			orderBy = sortOrder;
		}

		// Run the query on the given database
		Cursor c = qb.query(db, projection, selection, selectionArgs, null,
				null, orderBy);

		// Tell the cursor what uri to watch, so it knows when its source data
		// changes
		c.setNotificationUri(mContext.getContentResolver(), uri);
		return c;
	}

	/**
	 * Only the whole-table URI (code 13) is accepted. Returns the new row's URI built on
	 * LoyaltyGift.CONTENT_ID_URI_BASE and notifies observers of that URI.
	 */
	public Uri insert(Uri uri, ContentValues initialValues, SQLiteDatabase db) {
		// Validate the requested uri
		if (getUriMatcher().match(uri) != EventAppProvider.LOYALTY_GIFTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		ContentValues values;
		if (initialValues != null) {
			// Copies the values so that adding the default name does not change the caller's
			// object.
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		if (!values.containsKey("loyaltyGiftsgift_name")) {
			// A missing name falls back to the system "untitled" string. After that, the
			// empty-string check below cannot apply.
			Resources r = Resources.getSystem();
			values.put("loyaltyGiftsgift_name",
					r.getString(android.R.string.untitled));
		}
		if (!values.containsKey("loyaltyGiftsgift_name")) {
			values.put("loyaltyGiftsgift_name", "");
		}

		long rowId = 0;
		// Insert the new row, will return the row number if successful

		if(db instanceof SQLiteDatabase) {
			// Passing the name column as the null-column hack lets SQLite insert a row even when
			// values is otherwise empty.
			rowId = SQLiteInstrumentation.insert(db,"loyaltyGifts",
					"loyaltyGiftsgift_name", values);
		} else {
			rowId = db.insert("loyaltyGifts",
					"loyaltyGiftsgift_name", values);
		}

		// insert returns -1 on failure. Any row id above zero is treated as success.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(
					LoyaltyGift.CONTENT_ID_URI_BASE, rowId);
			mContext.getContentResolver().notifyChange(noteUri, null);
			return noteUri;
		}

		throw new SQLException("Failed to insert row into " + uri);
	}

	public int delete(Uri uri, String where, String[] whereArgs,
			SQLiteDatabase db) {

		int count = 0;
		String finalWhere;

		switch (getUriMatcher().match(uri)) {
		// If the incoming URI matches the general pattern, delete the rows
		// matching the passed-in parameters.

		case EventAppProvider.LOYALTY_GIFTS:
			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.delete(db,"loyaltyGifts", where,
						whereArgs);
			} else {
				count = db.delete("loyaltyGifts", where,
						whereArgs);
			}
			break;

		// If the incoming URI matches a single row ID pattern, the method
		// deletes that row.
		case EventAppProvider.LOYALTY_GIFT_ID:

			// Constructs a final WHERE clause from the incoming WHERE clause
			// and the row ID.

			finalWhere = "_id = "
					+ uri.getPathSegments().get(1) +

					// If there were additional selection criteria, append them
					// to the final clause

					(where != null ? " AND (" + where + ")" : "");

			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.delete(db,"loyaltyGifts",
						finalWhere, whereArgs);
			} else {
				count = db.delete("loyaltyGifts", finalWhere,
						whereArgs);
			}
			break;
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}

		/* Gets a handle to the content resolver object for the current context, and notifies it that the incoming URI changed */
		mContext.getContentResolver().notifyChange(uri, null);

		// Returns the number of rows deleted.
		return count;
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs, SQLiteDatabase db) {
		int count = 0;
		String finalWhere;

		switch (getUriMatcher().match(uri)) {
		// If the incoming URI matches the general pattern, update the rows
		// matching the passed-in parameters.

		case EventAppProvider.LOYALTY_GIFTS:
			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.update(db,"loyaltyGifts", values, where,
						whereArgs);
			} else {
				count = db.update("loyaltyGifts", values, where,
						whereArgs);
			}
			break;

		// If the incoming URI matches a single row ID pattern, the method
		// updates that row.
		case EventAppProvider.LOYALTY_GIFT_ID:

			// Constructs a final WHERE clause from the incoming WHERE clause
			// and the row ID.

			finalWhere = "_id = "
					+ uri.getPathSegments().get(1) +

					// If there were additional selection criteria, append them
					// to the final clause

					(where != null ? " AND (" + where + ")" : "");

			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.update(db,"loyaltyGifts", values, finalWhere,
						whereArgs);
			} else {
				count = db.update("loyaltyGifts", values, finalWhere,
						whereArgs);
			}
			break;
		default: {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		}
		// Gets a handle to the content resolver object for the current context,
		// and notifies it that the incoming URI changed.
		mContext.getContentResolver().notifyChange(uri, null);

		// Returns the number of rows updated.
		return count;
	}

	/**
	 * Built lazily on first use because the authority depends on the package name from the
	 * Context. It is static and synchronized on this instance, so two instances could race on the
	 * first build.
	 */
	synchronized UriMatcher getUriMatcher() {
		if (sUriMatcher == null) {
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// Create and initialize URI matcher.
			sUriMatcher.addURI(mContext.getPackageName()
					+ ".EventAppProvider", "loyaltyGifts",
					EventAppProvider.LOYALTY_GIFTS);
			sUriMatcher.addURI(mContext.getPackageName()
					+ ".EventAppProvider", "loyaltyGifts/#",
					EventAppProvider.LOYALTY_GIFT_ID);
		}

		return sUriMatcher;
	}

	/**
	 * Inserts rows one at a time, with no transaction. A failure throws partway through, so
	 * earlier rows stay in the table and no notification is sent. A null array throws
	 * NullPointerException, and a null element inserts a row of defaults.
	 */
	public int bulkInsert(Uri uri, ContentValues values[], SQLiteDatabase db) {
		if (getUriMatcher().match(uri) != EventAppProvider.LOYALTY_GIFTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int noOfCreatedRows = 0;

		for (ContentValues initialValues : values) {
			ContentValues localValues;
			if (initialValues != null) {
				localValues = new ContentValues(initialValues);
			} else {
				localValues = new ContentValues();
			}

			long rowId = 0;

			if(db instanceof SQLiteDatabase) {
				// Insert the new row, will return the row number if successful
				rowId = SQLiteInstrumentation.insert(db,"loyaltyGifts", null, localValues);
			} else {
				// Insert the new row, will return the row number if successful
				rowId = db.insert("loyaltyGifts", null, localValues);
			}

			if (rowId <= 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			noOfCreatedRows++;
		}

		// Sends a single change notification for the whole batch, after all rows are in.
		mContext.getContentResolver().notifyChange(
				LoyaltyGift.CONTENT_URI, null);

		return noOfCreatedRows;
	}
}
