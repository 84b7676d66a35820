package com.soltevio.eventapp.model.provider;

import android.content.ContentResolver;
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
import com.soltevio.eventapp.model.Heartbeat;

import java.util.HashMap;

/**
 * Query, insert, update and delete for the heartbeat table. EventAppProvider calls these methods
 * and passes in the database it opened.
 */
public class HeartbeatProvider {
	
	private static final String TAG = "HeartbeatProvider";
	Context mContext;
	
	private static UriMatcher sUriMatcher;
	
	/**
	 * Projection map used to select columns from the heartbeat table
	 */
	private static HashMap<String, String> sHeartbeatsProjectionMap;
	
	public HeartbeatProvider(Context context){
		mContext = context;
	}
	
	/**
	 * Every column name except _id carries the "heartbeat" prefix. The projection map and callers
	 * must use these exact names.
	 */
	public static void onCreateDatabaseHelper(SQLiteDatabase db) {
		final String CREATE_TABLE_HEARTBEAT = "CREATE TABLE " + "heartbeat" + " ("
			+ "_id" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "heartbeatactive"
			+ " INTEGER," + "heartbeatandroid_version" + " TEXT,"
			+ "heartbeatavailable_external_memory_size" + " INTEGER,"
			+ "heartbeatavailable_internal_memory_size" + " INTEGER,"
			+ "heartbeatbattery_level" + " INTEGER,"
			+ "heartbeatelapsed_realtime" + " INTEGER,"
			+ "heartbeattotal_external_memory_size" + " INTEGER,"
			+ "heartbeattotal_internal_memory_size" + " INTEGER,"
			+ "heartbeatram_available" + " INTEGER,"
			+ "heartbeatram_total" + " INTEGER,"
			+ "heartbeatrunning_activities" + " TEXT,"
			+ "heartbeatrunning" + " INTEGER,"
			+ "heartbeatstatus" + " TEXT,"
			+ "heartbeatversion_name" + " TEXT,"
			+ "heartbeatlocalisation" + " TEXT,"
			+ "heartbeatdate" + " INTEGER,"
			+ "heartbeatuptime_millis" + " INTEGER"
			+ ");";

		// Any non-null SQLiteDatabase passes this test. So the statement always goes through the
		// New Relic instrumentation wrapper, and the plain execSQL branch is only reached for a
		// null db.
		if (db instanceof SQLiteDatabase){
			SQLiteInstrumentation.execSQL(db, CREATE_TABLE_HEARTBEAT);
		}
		else{
			db.execSQL(CREATE_TABLE_HEARTBEAT);
		}
		
	}

	/**
	 * This is empty, so an upgrade leaves the heartbeat table and its rows as they are.
	 */
	public static void onUpgradeDatabaseHelper(SQLiteDatabase db, int oldVersion, int newVersion) {

	}
	
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder, SQLiteDatabase db) {
		
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        // If the caller gives no sort order, the result is ordered by _id descending. This means
        // the newest inserted rows come first.
        String orderBy = " ";
        switch (getUriMatcher().match(uri)){
        	case EventAppProvider.HEARTBEAT:
        		qb.setTables("heartbeat");
        		qb.setProjectionMap(sHeartbeatsProjectionMap);
                if(sortOrder==null||sortOrder.isEmpty())
                	orderBy =  "_id" + " DESC ";
                break;
        	case EventAppProvider.HEARTBEAT_ID:
        		qb.setTables("heartbeat");
                qb.setProjectionMap(sHeartbeatsProjectionMap);
                // Path segment 1 is the row id. For example, heartbeat/42 adds "_id=42". The "#"
                // pattern guarantees the segment is digits.
                qb.appendWhere("_id" + "=" + uri.getPathSegments().get(1));
                if(sortOrder==null||sortOrder.isEmpty())
                	orderBy =  "_id" + " DESC ";
                break;
        	default:
        		throw new IllegalArgumentException("Unknown URI " + uri);
        	
        }
 
        // A non-empty sortOrder from the caller always overrides the default.
        if (sortOrder!=null&&!sortOrder.isEmpty())
            orderBy = sortOrder;

        // Run the query
        Cursor c = qb.query(db, projection, selection, selectionArgs,
                 null, null, orderBy);

        // Tell the cursor what uri to watch, so it knows when its source data changes
        c.setNotificationUri(mContext.getContentResolver(), uri);
        return c;

	}

	public Uri insert(Uri uri, ContentValues initialValues, SQLiteDatabase db) {

        long rowId;

        // Validates the incoming URI. Only the full provider URI is allowed to have rows inserted
        switch (getUriMatcher().match(uri)){
        	case EventAppProvider.HEARTBEAT:
        		break;
        	default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
 
        ContentValues values;
        // If the incoming values map is not null, use it for the new values.
        if (initialValues != null) {
            // The caller's map is copied, so adding to values does not change initialValues.
            values = new ContentValues(initialValues);

        } else {

            // Otherwise, create a new value map
            values = new ContentValues();
        }

        if (db instanceof SQLiteDatabase){
            // The nullColumnHack is null. With empty values, SQLite rejects the insert, insert
            // returns -1, and the SQLException below is thrown.
            rowId = SQLiteInstrumentation.insert(db, "heartbeat", null, values);
         }
         else
        	 rowId = db.insert(
            		"heartbeat",    // The table name to insert into.
                    null,  // A hack, SQLite sets this column value to null
                       // if values is empty.
                    values  // A map of column names, and the values to insert
                       // into the columns.
            );
        
 

        // If the insert succeeded, then the rowId is > 0

        if (rowId > 0) {

            // Notifies observers registered against this provider that the data changed

            Uri contentUri = ContentUris.withAppendedId(Heartbeat.CONTENT_ID_URI_BASE, rowId);
            // Observers are notified with the new row's URI, built from
            // Heartbeat.CONTENT_ID_URI_BASE and the rowId. For example, rowId 7 gives ".../7".
            mContext.getContentResolver().notifyChange(contentUri, null);


            return contentUri;

        }

        // If the insert didn't succeed, then the rowID is <= 0. Throws an exception.
        throw new SQLException("Failed to insert row into " + uri);

	}

	public int delete(Uri uri, String where, String[] whereArgs, SQLiteDatabase db) {

        int count;
        String finalWhere;
        switch (getUriMatcher().match(uri)){
        
        	// A null where deletes every heartbeat row, and count is the number of rows removed.
        	case EventAppProvider.HEARTBEAT:
        		if (db instanceof SQLiteDatabase){
        			count = SQLiteInstrumentation.delete(db, "heartbeat", where, whereArgs);
                }
                else
            		count = db.delete("heartbeat", where, whereArgs);
        		
        		break;
        	case EventAppProvider.HEARTBEAT_ID:
        		 // Constructs the WHERE clause based on the incoming ID
        		finalWhere = "_id" +  " = " + uri.getPathSegments().get(1);
        		
                // If there were additional selection criteria, append them to the final WHERE clause 
    			if (where !=null) {
    				// The caller's clause is ANDed onto the id. For example, "_id = 5 AND
    				// (heartbeatstatus=?)". The id is inlined rather than bound, so whereArgs fill
    				// only the caller's own placeholders.
    				finalWhere = finalWhere + " AND (" + where + ")";
    			}
 
    			if (db instanceof SQLiteDatabase){
            		count = SQLiteInstrumentation.delete(db, "heartbeat", finalWhere, whereArgs);
                }
                else
                	count = db.delete("heartbeat", finalWhere, whereArgs);
    			 
    			break;
        	default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        		
        }

        // Gets a handle to the content resolver object for the current context
        ContentResolver resolver = mContext.getContentResolver();
        // Notifies observers registered against this provider that the data changed
        resolver.notifyChange(uri, null);
        
        return count;
		
	}

	public int update(Uri uri, ContentValues values, String where,
			String[] whereArgs, SQLiteDatabase db) {

    	String finalWhere;
        int count;

        // Does the update based on the incoming URI pattern
        switch (getUriMatcher().match(uri)){

        	case EventAppProvider.HEARTBEAT:
        		// If the incoming pattern matches the general pattern for heartbeats, do the update
        		  
        		  if (db instanceof SQLiteDatabase){
        				count = SQLiteInstrumentation.update(db, "heartbeat", values, where, whereArgs);
                   }
                   else
                	   count = db.update("heartbeat", values, where, whereArgs);
        				
        		break;
        	// If the incoming pattern is for a single row, do the update  
			case EventAppProvider.HEARTBEAT_ID:

				
    			// Constructs the WHERE clause based on the incoming ID
    			finalWhere = "_id" +  " = " + uri.getPathSegments().get(1);
				
    			// If there were additional selection criteria, append them to the final WHERE clause
    			if (where !=null) {
    				// This is the same composition as in delete. The id condition always applies,
    				// and the caller's filter can only narrow it.
    				finalWhere = finalWhere + " AND (" + where + ")";
    			}

    			 if (db instanceof SQLiteDatabase){
     				count = SQLiteInstrumentation.update(db, "heartbeat", values, finalWhere, whereArgs);
                 }
                 else
                	 count = db.update("heartbeat", values, finalWhere, whereArgs);
 

    			break;			
        	// If the pattern is illegal, throw an exception
    		default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        	
        }

        // Gets a handle to the content resolver object for the current context
        ContentResolver resolver = mContext.getContentResolver();
        // Notifies observers registered against this provider that the data changed
        resolver.notifyChange(uri, null);

        // Returns the number of rows updated.
        return count;

	}

	/**
	 * This matcher is separate from the one in EventAppProvider but uses the same authority. Only
	 * the two heartbeat patterns are registered, so any other URI is NO_MATCH and throws in the
	 * callers.
	 */
	synchronized UriMatcher getUriMatcher()
	{
		
		if (sUriMatcher == null)
		{
			sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	        sUriMatcher.addURI(mContext.getPackageName() + "." + "EventAppProvider", "heartbeat", EventAppProvider.HEARTBEAT);
	        sUriMatcher.addURI(mContext.getPackageName() + "." + "EventAppProvider", "heartbeat" + "/#", EventAppProvider.HEARTBEAT_ID);

		}

		return sUriMatcher;
	}

	static{
		// Query results only expose columns present in this map. A projection naming any other
		// column makes SQLiteQueryBuilder reject the query. Each key maps to the column of the
		// same name.
		sHeartbeatsProjectionMap = new HashMap<String, String>();
        sHeartbeatsProjectionMap.put("_id", "_id");
        sHeartbeatsProjectionMap.put("heartbeatactive", "heartbeatactive");
        sHeartbeatsProjectionMap.put("heartbeatandroid_version", "heartbeatandroid_version");
        sHeartbeatsProjectionMap.put("heartbeatavailable_external_memory_size", "heartbeatavailable_external_memory_size");
        sHeartbeatsProjectionMap.put("heartbeatavailable_internal_memory_size", "heartbeatavailable_internal_memory_size");
        sHeartbeatsProjectionMap.put("heartbeatbattery_level", "heartbeatbattery_level");
        sHeartbeatsProjectionMap.put("heartbeatelapsed_realtime", "heartbeatelapsed_realtime");
        sHeartbeatsProjectionMap.put("heartbeatlocalisation", "heartbeatlocalisation");
        sHeartbeatsProjectionMap.put("heartbeattotal_external_memory_size", "heartbeattotal_external_memory_size");
        sHeartbeatsProjectionMap.put("heartbeattotal_internal_memory_size", "heartbeattotal_internal_memory_size");
        sHeartbeatsProjectionMap.put("heartbeatram_available", "heartbeatram_available");
        sHeartbeatsProjectionMap.put("heartbeatram_total", "heartbeatram_total");
        sHeartbeatsProjectionMap.put("heartbeatrunning_activities", "heartbeatrunning_activities");
        sHeartbeatsProjectionMap.put("heartbeatrunning", "heartbeatrunning");
        sHeartbeatsProjectionMap.put("heartbeatstatus", "heartbeatstatus");
        sHeartbeatsProjectionMap.put("heartbeatversion_name", "heartbeatversion_name");
        sHeartbeatsProjectionMap.put("heartbeatlocalisation", "heartbeatlocalisation");
        sHeartbeatsProjectionMap.put("heartbeatuptime_millis", "heartbeatuptime_millis");
        sHeartbeatsProjectionMap.put("heartbeatdate", "heartbeatdate");
	}

}
