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
import com.soltevio.eventapp.model.Offer;

import java.util.HashMap;

/**
 * Handles the offers table for the shared content provider. URI codes 5 (whole table) and 6 (one
 * row by id) must stay unique among the providers registered under the same authority.
 */
public class OffersProvider {

	private static final String TAG = "OffersProvider";

	private static UriMatcher sUriMatcher;

	/**
	 * Every projection key maps to itself. A column left out here can't be projected through the
	 * query builder's projection map.
	 */
	private static HashMap<String, String> sOffersProjectionMap = new HashMap<String, String>();

	Context mContext;

	static {
		// Offer projection map
		sOffersProjectionMap.put("_id", "_id");
		sOffersProjectionMap.put("offerstitle",
				"offerstitle");
		sOffersProjectionMap.put("offersdescription",
				"offersdescription");
		sOffersProjectionMap.put("offersamount",
				"offersamount");
		sOffersProjectionMap.put("offersimage",
				"offersimage");
		sOffersProjectionMap.put("offerscounter",
				"offerscounter");
		sOffersProjectionMap.put("offersunit_id",
				"offersunit_id");
		sOffersProjectionMap.put("offersunit_code",
				"offersunit_code");
	}

	public OffersProvider(Context context) {
		mContext = context;
	}

	/**
	 * Creates the offers table. offersunit_id and offerscounter are stored as REAL.
	 */
	public static void onCreateDatabaseHelper(SQLiteDatabase db) {
		if(db instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(db,
					"CREATE TABLE offers ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "offerstitle TEXT,"
							+ "offersdescription TEXT, "
							+ "offersunit_id REAL, "
							+ "offersunit_code TEXT, "
							+ "offersamount REAL, "
							+ "offerscounter REAL, "
							+ "offersimage TEXT);");
		} else {
			db.execSQL("CREATE TABLE offers ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "offerstitle TEXT,"
					+ "offersdescription TEXT, "
					+ "offersunit_id REAL, "
					+ "offersunit_code TEXT, "
					+ "offersamount REAL, "
					+ "offerscounter REAL, "
					+ "offersimage TEXT);");
		}
	}

	/**
	 * Any version change drops the offers table, deleting all offer rows, and recreates it empty.
	 * Data must be fetched again after an upgrade.
	 */
	public static void onUpgradeDatabaseHelper(SQLiteDatabase db,
			int oldVersion, int newVersion) {
		if(db instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(db, "DROP TABLE IF EXISTS offers");
		} else {
			db.execSQL("DROP TABLE IF EXISTS offers");
		}
		onCreateDatabaseHelper(db);
	};

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy = " ";

		switch (getUriMatcher().match(uri)) {
			case EventAppProvider.OFFERS:
				qb.setTables("offers");
				qb.setProjectionMap(sOffersProjectionMap);
				// The default order puts the newest id first. A non-empty caller sortOrder
				// replaces it below.
				orderBy = "_id DESC ";
				break;
			case EventAppProvider.OFFER_ID:
				qb.setTables("offers");
				qb.setProjectionMap(sOffersProjectionMap);
				qb.appendWhere("_id="
						+ uri.getPathSegments().get(1));
				orderBy = "_id DESC ";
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
	 * Only the whole-table URI (code 5) is accepted. The insert works on a copy of initialValues.
	 */
	public Uri insert(Uri uri, ContentValues initialValues, SQLiteDatabase db) {
		// Validate the requested uri
		if (getUriMatcher().match(uri) != EventAppProvider.OFFERS) {
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		if (!values.containsKey("offerstitle")) {
			// A missing title falls back to the system "untitled" string. The empty-string check
			// after it never runs once that is set.
			Resources r = Resources.getSystem();
			values.put("offerstitle",
					r.getString(android.R.string.untitled));
		}
		if (!values.containsKey("offerstitle")) {
			values.put("offerstitle", "");
		}

		long rowId = 0;
		// Insert the new row, will return the row number if successful
		if(db instanceof SQLiteDatabase) {
			// offerstitle is the null-column hack, so a row with otherwise empty values can still
			// be inserted.
			rowId = SQLiteInstrumentation.insert(db,"offers",
					"offerstitle", values);
		} else {
			rowId = db.insert("offers", "offerstitle",
					values);
		}

		// insert returns -1 on failure. Only a positive id gives back a row URI.
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(Offer.CONTENT_ID_URI_BASE,
					rowId);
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

		case EventAppProvider.OFFERS:
			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.delete(db,"offers", where,
						whereArgs);
			} else {
				count = db.delete("offers", where, whereArgs);
			}
			break;

		// If the incoming URI matches a single row ID pattern, the method
		// deletes that row.
		case EventAppProvider.OFFER_ID:

			// Constructs a final WHERE clause from the incoming WHERE clause
			// and the row ID.

			finalWhere = "_id = "
					+ uri.getPathSegments().get(1) +

					// If there were additional selection criteria, append them
					// to the final clause

					(where != null ? " AND (" + where + ")" : "");

			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.delete(db,"offers",
						finalWhere, whereArgs);
			} else {
				count = db.delete("offers", finalWhere, whereArgs);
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

		case EventAppProvider.OFFERS:
			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.update(db,"offers", values,
						where, whereArgs);
			} else {
				count = db.update("offers", values, where, whereArgs);
			}
			break;

		// If the incoming URI matches a single row ID pattern, the method
		// updates that row.
		case EventAppProvider.OFFER_ID:

			// Constructs a final WHERE clause from the incoming WHERE clause
			// and the row ID.

			finalWhere = "_id = "
					+ uri.getPathSegments().get(1) +

					// If there were additional selection criteria, append them
					// to the final clause

					(where != null ? " AND (" + where + ")" : "");

			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.update(db,"offers", values,
						finalWhere, whereArgs);
			} else {
				count = db.update("offers", values, finalWhere, whereArgs);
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
	 * The authority is the package name plus ".EventAppProvider", known only once a Context
	 * exists, so the matcher is built on first call.
	 */
	synchronized UriMatcher getUriMatcher() {
		if (sUriMatcher == null) {
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// Create and initialize URI matcher.
			sUriMatcher.addURI(mContext.getPackageName()
					+ ".EventAppProvider", "offers",
					EventAppProvider.OFFERS);
			sUriMatcher.addURI(mContext.getPackageName()
					+ ".EventAppProvider", "offers/#",
					EventAppProvider.OFFER_ID);
		}

		return sUriMatcher;
	}

}
