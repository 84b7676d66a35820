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
import com.soltevio.eventapp.model.Spot;

import java.util.HashMap;

/**
 * Handles the spots table for the shared content provider. URI codes 7 (whole table) and 8 (one
 * row by id) must stay unique across the providers under the same authority.
 */
public class SpotsProvider {

	private static final String TAG = "SpotsProvider";

	private static UriMatcher sUriMatcher;

	/**
	 * Identity projection map. Keys must match the spots column names in the CREATE TABLE
	 * statement exactly.
	 */
	private static HashMap<String, String> sSpotsProjectionMap = new HashMap<String, String>();

	Context mContext;

	static {
		// Spot projection map
		sSpotsProjectionMap.put("_id", "_id");
		sSpotsProjectionMap.put("spotsname",
				"spotsname");
		sSpotsProjectionMap.put("spotsstreet",
				"spotsstreet");
		sSpotsProjectionMap.put("spotsstreet_number",
				"spotsstreet_number");
		sSpotsProjectionMap.put("spotscity",
				"spotscity");
		sSpotsProjectionMap.put("spotspostal_code",
				"spotspostal_code");
		sSpotsProjectionMap.put("spotslogo",
				"spotslogo");
	}

	public SpotsProvider(Context context) {
		mContext = context;
	}

	/**
	 * Creates the spots table. Every column apart from _id is TEXT, including street number and
	 * postal code, so leading zeros are kept.
	 */
	public static void onCreateDatabaseHelper(SQLiteDatabase db) {
		if(db instanceof SQLiteDatabase) {
			SQLiteInstrumentation.execSQL(db,
					"CREATE TABLE spots ("
							+ "_id INTEGER PRIMARY KEY,"
							+ "spotsname TEXT,"
							+ "spotsstreet TEXT,"
							+ "spotsstreet_number TEXT,"
							+ "spotscity TEXT,"
							+ "spotslogo TEXT,"
							+ "spotspostal_code TEXT" + ")");
		} else {
			db.execSQL("CREATE TABLE spots ("
					+ "_id INTEGER PRIMARY KEY,"
					+ "spotsname TEXT,"
					+ "spotsstreet TEXT,"
					+ "spotsstreet_number TEXT,"
					+ "spotscity TEXT,"
					+ "spotslogo TEXT,"
					+ "spotspostal_code TEXT" + ")");
		}
	}

	/**
	 * Does nothing, so an existing spots table keeps its schema across version changes.
	 */
	public static void onUpgradeDatabaseHelper(SQLiteDatabase db,
			int oldVersion, int newVersion) {
	};

	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();

		String orderBy = " ";

		switch (getUriMatcher().match(uri)) {
		case EventAppProvider.SPOTS:
			qb.setTables("spots");
			qb.setProjectionMap(sSpotsProjectionMap);
			if (sortOrder == null || sortOrder.isEmpty()) {
				// The default order puts the highest id first when the caller gives no order.
				orderBy = "_id DESC ";
			}
			break;
		case EventAppProvider.SPOTS_ID:
			qb.setTables("spots");
			qb.setProjectionMap(sSpotsProjectionMap);
			qb.appendWhere("_id="
					+ uri.getPathSegments().get(1));
			if (sortOrder == null || sortOrder.isEmpty()) {
				orderBy = "_id DESC ";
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
	 * Only the whole-table URI (code 7) is accepted. No default column is added, so a copy with no
	 * values makes insert fail and throw.
	 */
	public Uri insert(Uri uri, ContentValues initialValues, SQLiteDatabase db) {
		// Validate the requested uri
		if (getUriMatcher().match(uri) != EventAppProvider.SPOTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);

		}

		ContentValues values;
		if (initialValues != null) {
			values = new ContentValues(initialValues);
		} else {
			values = new ContentValues();
		}

		long rowId = 0;
		// Insert the new row, will return the row number if successful
		if(db instanceof SQLiteDatabase) {
			// With a null null-column hack, SQLite can't insert an empty row, and insert returns
			// -1.
			rowId = SQLiteInstrumentation.insert(db,"spots", null, values);
		} else {
			rowId = db.insert("spots", null, values);
		}
		if (rowId > 0) {
			Uri noteUri = ContentUris.withAppendedId(Spot.CONTENT_ID_URI_BASE,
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

		case EventAppProvider.SPOTS:
			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.delete(db,"spots", where,
						whereArgs);
			} else {
				count = db.delete("spots", where, whereArgs);
			}
			break;

		// If the incoming URI matches a single row ID pattern, the method
		// deletes that row.
		case EventAppProvider.SPOTS_ID:

			// Constructs a final WHERE clause from the incoming WHERE clause
			// and the row ID.

			finalWhere = "_id = "
					+ uri.getPathSegments().get(1) +

					// If there were additional selection criteria, append them
					// to the final clause

					(where != null ? " AND (" + where + ")" : "");

			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.delete(db,"spots",
						finalWhere, whereArgs);
			} else {
				count = db.delete("spots", finalWhere, whereArgs);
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

		case EventAppProvider.SPOTS:
			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.update(db,"spots", values, where,
						whereArgs);
			} else {
				count = db.update("spots", values, where, whereArgs);
			}
			break;

		// If the incoming URI matches a single row ID pattern, the method
		// updates that row.
		case EventAppProvider.SPOTS_ID:

			// Constructs a final WHERE clause from the incoming WHERE clause
			// and the row ID.

			finalWhere = "_id = "
					+ uri.getPathSegments().get(1) +

					// If there were additional selection criteria, append them
					// to the final clause

					(where != null ? " AND (" + where + ")" : "");

			if(db instanceof SQLiteDatabase) {
				count = SQLiteInstrumentation.update(db,"spots", values,
						finalWhere, whereArgs);
			} else {
				count = db.update("spots", values, finalWhere,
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
	 * Lazily built static matcher. Its authority comes from the Context's package name.
	 */
	synchronized UriMatcher getUriMatcher() {
		if (sUriMatcher == null) {
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
			// Create and initialize URI matcher.
			sUriMatcher
					.addURI(mContext.getPackageName()
							+ ".EventAppProvider", "spots",
							EventAppProvider.SPOTS);
			sUriMatcher.addURI(mContext.getPackageName()
					+ ".EventAppProvider", "spots/#",
					EventAppProvider.SPOTS_ID);
		}

		return sUriMatcher;
	}

	/**
	 * Inserts each element on its own, with no transaction. The first failed row throws, leaving
	 * the earlier rows in place, and sends no notification. A null array throws
	 * NullPointerException.
	 */
	public int bulkInsert(Uri uri, ContentValues values[], SQLiteDatabase db) {
		if (getUriMatcher().match(uri) != EventAppProvider.SPOTS) {
			throw new IllegalArgumentException("Unknown URI " + uri);
		}
		int noOfCreatedRows = 0;

		for (ContentValues initialValues : values) {
			ContentValues localValues;
			if (initialValues != null) {
				// A null element becomes empty values, which insert rejects, so it throws.
				localValues = new ContentValues(initialValues);
			} else {
				localValues = new ContentValues();
			}

			long rowId = 0;

			if(db instanceof SQLiteDatabase) {
				// Insert the new row, will return the row number if successful
				rowId = SQLiteInstrumentation.insert(db,"spots", null, localValues);
			} else {
				// Insert the new row, will return the row number if successful
				rowId = db.insert("spots", null, localValues);
			}

			if (rowId <= 0) {
				throw new SQLException("Failed to insert row into " + uri);
			}

			noOfCreatedRows++;
		}

		// Sends one notification on Spot.CONTENT_URI after the whole batch is inserted.
		mContext.getContentResolver().notifyChange(Spot.CONTENT_URI, null);

		return noOfCreatedRows;
	}

}
