/*
 * Routes content URIs under an authority made of the app's package name plus ".EventAppProvider"
 * to six per-table delegates, each handling one collection path and its numeric-id form. Every
 * public operation asks the lazily built UriMatcher for a code, opens the shared SQLite database
 * readable or writable, and hands the request and the database to the matching delegate, which
 * runs the SQL. Unmatched URIs end in IllegalArgumentException, except in bulkInsert, which falls
 * back to the platform's per-row insert. The nested open helper creates and upgrades the schema by
 * calling each delegate's static create and upgrade hooks in a fixed order.
 */
package com.soltevio.eventapp.model.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.util.Log;

public class EventAppProvider
  extends ContentProvider
{
  private static final String TAG = "EventAppProvider";
  /**
   * Match codes returned by getUriMatcher. The delegates switch on these same constants;
   * HeartbeatProvider, for example, compares against HEARTBEAT and HEARTBEAT_ID. A changed value
   * must stay distinct from every other code and from UriMatcher.NO_MATCH (-1).
   */
  static final int TRANSACTIONS = 1;
  static final int TRANSACTION_ID = 2;
  static final int OFFERS = 5;
  static final int OFFER_ID = 6;
  static final int SPOTS = 7;
  static final int SPOTS_ID = 8;
  public static final int HEARTBEAT = 9;
  public static final int HEARTBEAT_ID = 10;
  public static final int USERS = 11;
  public static final int USERS_ID = 12;
  static final int LOYALTY_GIFTS = 13;
  static final int LOYALTY_GIFT_ID = 14;
  private static final String DATABASE_NAME = "eventapp.db";
  static final int DATABASE_VERSION = 18;
  /**
   * Built once on first use and then kept for the process, so every provider instance shares the
   * authority of whichever context built it.
   */
  private static UriMatcher sUriMatcher;
  /**
   * Static so that getOpenHelperForTest can reach it. It is reassigned on each onCreate and is
   * null before the first one.
   */
  private static DatabaseHelper mOpenHelper;
  private TransactionsProvider transactionsProvider;
  private OffersProvider offersProvider;
  private SpotsProvider spotsProvider;
  private HeartbeatProvider heartbeatProvider;
  private UsersProvider usersProvider;
  private LoyaltyGiftsProvider loyaltyGiftsProvider;
  
  public boolean onCreate()
  {
    // Constructing the helper does not touch the file; the database is only opened or created when
    // a later call asks for a readable or writable database.
    mOpenHelper = new DatabaseHelper(getContext());
    
    // Each delegate keeps the context for its own URI matcher and change notifications, as
    // HeartbeatProvider shows.
    this.transactionsProvider = new TransactionsProvider(getContext());
    this.offersProvider = new OffersProvider(getContext());
    this.spotsProvider = new SpotsProvider(getContext());
    this.heartbeatProvider = new HeartbeatProvider(getContext());
    this.usersProvider = new UsersProvider(getContext());
    this.loyaltyGiftsProvider = new LoyaltyGiftsProvider(getContext());
    return true;
  }
  
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder)
  {
    // The database is opened before matching, so an unknown URI still opens it before the
    // exception below is thrown.
    SQLiteDatabase db = mOpenHelper.getReadableDatabase();
    // Each pair (TRANSACTIONS/TRANSACTION_ID, ... LOYALTY_GIFTS/LOYALTY_GIFT_ID) is a collection URI
    // and its single-row "/#" form, and both go to the same delegate.
    switch (getUriMatcher().match(uri))
    {
    case TRANSACTIONS: 
    case TRANSACTION_ID: 
      return this.transactionsProvider.query(uri, projection, selection, selectionArgs, sortOrder, db);
    case OFFERS: 
    case OFFER_ID: 
      return this.offersProvider.query(uri, projection, selection, selectionArgs, sortOrder, db);
    case SPOTS: 
    case SPOTS_ID: 
      return this.spotsProvider.query(uri, projection, selection, selectionArgs, sortOrder, db);
    case HEARTBEAT: 
    case HEARTBEAT_ID: 
      return this.heartbeatProvider.query(uri, projection, selection, selectionArgs, sortOrder, db);
    case USERS: 
    case USERS_ID: 
      return this.usersProvider.query(uri, projection, selection, selectionArgs, sortOrder, db);
    case LOYALTY_GIFTS: 
    case LOYALTY_GIFT_ID: 
      return this.loyaltyGiftsProvider.query(uri, projection, selection, selectionArgs, sortOrder, db);
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }
  
  public String getType(Uri uri)
  {
    // Collection codes map to vnd.android.cursor.dir types and id codes map to
    // vnd.android.cursor.item types, which tells a resolver whether to expect many rows or one.
    switch (getUriMatcher().match(uri))
    {
    case TRANSACTIONS: 
      return "vnd.android.cursor.dir/vnd.citylifeeventapp.transaction";
    case TRANSACTION_ID: 
      return "vnd.android.cursor.item/vnd.citylife.transaction";
    case OFFERS: 
      return "vnd.android.cursor.dir/vnd.citylifeeventapp.offer";
    case OFFER_ID: 
      return "vnd.android.cursor.item/vnd.citylifeeventapp.offer";
    case SPOTS: 
      return "vnd.android.cursor.dir/vnd.citylifeeventapp.spot";
    case SPOTS_ID: 
      return "vnd.android.cursor.item/vnd.citylifeeventapp.spot";
    case HEARTBEAT: 
      return "vnd.android.cursor.dir/vnd.citylifeeventapp.heartbeat";
    case HEARTBEAT_ID: 
      return "vnd.android.cursor.item/vnd.citylifeeventapp.heartbeat";
    case USERS: 
      return "vnd.android.cursor.dir/vnd.citylifeeventapp.users";
    case USERS_ID: 
      return "vnd.android.cursor.item/vnd.citylifeeventapp.users";
    case LOYALTY_GIFTS: 
      return "vnd.android.cursor.dir/vnd.citylifeeventapp.loyaltyGift";
    case LOYALTY_GIFT_ID: 
      return "vnd.android.cursor.item/vnd.citylifeeventapp.loyaltyGift";
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }
  
  public String[] getStreamTypes(Uri uri, String mimeTypeFilter)
  {
    // Returning null for every known URI tells callers that no stream types are offered, whatever
    // mimeTypeFilter asks for. An unknown URI still throws, so callers can tell the two cases
    // apart.
    switch (getUriMatcher().match(uri))
    {
    case TRANSACTIONS: 
    case TRANSACTION_ID: 
    case OFFERS: 
    case OFFER_ID: 
    case SPOTS: 
    case SPOTS_ID: 
    case HEARTBEAT: 
    case HEARTBEAT_ID: 
    case USERS: 
    case USERS_ID: 
    case LOYALTY_GIFTS: 
    case LOYALTY_GIFT_ID: 
      return null;
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }
  
  public Uri insert(Uri uri, ContentValues initialValues)
  {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    // Only the six collection codes can insert. An id URI such as .../offers/7 fails every check
    // and reaches the exception below. The matcher is consulted again for each check and gives the
    // same code each time.
    if (getUriMatcher().match(uri) == TRANSACTIONS) {
      return this.transactionsProvider.insert(uri, initialValues, db);
    }
    if (getUriMatcher().match(uri) == OFFERS) {
      return this.offersProvider.insert(uri, initialValues, db);
    }
    if (getUriMatcher().match(uri) == SPOTS) {
      return this.spotsProvider.insert(uri, initialValues, db);
    }
    if (getUriMatcher().match(uri) == HEARTBEAT) {
      return this.heartbeatProvider.insert(uri, initialValues, db);
    }
    if (getUriMatcher().match(uri) == USERS) {
      return this.usersProvider.insert(uri, initialValues, db);
    }
    if (getUriMatcher().match(uri) == LOYALTY_GIFTS) {
      return this.loyaltyGiftsProvider.insert(uri, initialValues, db);
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }
  
  public int delete(Uri uri, String where, String[] whereArgs)
  {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    // Nothing is notified here; notification is left to the delegate, as HeartbeatProvider.delete
    // does for the request URI.
    switch (getUriMatcher().match(uri))
    {
    case TRANSACTIONS: 
    case TRANSACTION_ID: 
      return this.transactionsProvider.delete(uri, where, whereArgs, db);
    case OFFERS: 
    case OFFER_ID: 
      return this.offersProvider.delete(uri, where, whereArgs, db);
    case SPOTS: 
    case SPOTS_ID: 
      return this.spotsProvider.delete(uri, where, whereArgs, db);
    case HEARTBEAT: 
    case HEARTBEAT_ID: 
      return this.heartbeatProvider.delete(uri, where, whereArgs, db);
    case USERS: 
    case USERS_ID: 
      return this.usersProvider.delete(uri, where, whereArgs, db);
    case LOYALTY_GIFTS: 
    case LOYALTY_GIFT_ID: 
      return this.loyaltyGiftsProvider.delete(uri, where, whereArgs, db);
    }
    throw new IllegalArgumentException("Unknown URI " + uri);
  }
  
  public int update(Uri uri, ContentValues values, String where, String[] whereArgs)
  {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    int count;
    // All twelve codes reach a delegate. The default branch throws before notifyChange, so a bad
    // URI notifies nobody.
    switch (getUriMatcher().match(uri))
    {
    case TRANSACTIONS: 
    case TRANSACTION_ID: 
      count = this.transactionsProvider.update(uri, values, where, whereArgs, db);
      break;
    case OFFERS: 
    case OFFER_ID: 
      count = this.offersProvider.update(uri, values, where, whereArgs, db);
      break;
    case SPOTS: 
    case SPOTS_ID: 
      count = this.spotsProvider.update(uri, values, where, whereArgs, db);
      break;
    case HEARTBEAT: 
    case HEARTBEAT_ID: 
      count = this.heartbeatProvider.update(uri, values, where, whereArgs, db);
      break;
    case USERS: 
    case USERS_ID: 
      count = this.usersProvider.update(uri, values, where, whereArgs, db);
      break;
    case LOYALTY_GIFTS: 
    case LOYALTY_GIFT_ID: 
      count = this.loyaltyGiftsProvider.update(uri, values, where, whereArgs, db);
      break;
    default: 
      throw new IllegalArgumentException("Unknown URI " + uri);
    }
    
    // Sent for the request URI after the delegate returns, even when count is zero. A null
    // observer means no registered observer is skipped.
    getContext().getContentResolver().notifyChange(uri, null);
    
    return count;
  }
  
  public int bulkInsert(Uri uri, ContentValues[] values)
  {
    SQLiteDatabase db = mOpenHelper.getWritableDatabase();
    // Only transactions, spots and loyalty gifts have a dedicated bulk path, and each is given the
    // same writable database.
    if (getUriMatcher().match(uri) == TRANSACTIONS) {
      return this.transactionsProvider.bulkInsert(uri, values, db);
    }
    if (getUriMatcher().match(uri) == SPOTS) {
      return this.spotsProvider.bulkInsert(uri, values, db);
    }
    if (getUriMatcher().match(uri) == LOYALTY_GIFTS) {
      return this.loyaltyGiftsProvider.bulkInsert(uri, values, db);
    }
    // The default ContentProvider.bulkInsert calls insert once per ContentValues and returns the
    // count. Offers, heartbeat and users therefore still work row by row. With a non-empty array,
    // an id or unknown URI throws from insert on the first row.
    return super.bulkInsert(uri, values);
  }
  
  public static DatabaseHelper getOpenHelperForTest()
  {
    // Returns null until onCreate has run in this process.
    return mOpenHelper;
  }
  
  synchronized UriMatcher getUriMatcher()
  {
    // The check and the build both run under this instance's lock, so the matcher is filled
    // completely before it is returned.
    if (sUriMatcher == null)
    {
      Log.v(TAG, getContext().getPackageName());
      sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "transactions", 
        TRANSACTIONS);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "transactions/#", 
        TRANSACTION_ID);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "offers/#", 
        OFFER_ID);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "offers", 
        OFFERS);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "spots/#", 
        SPOTS_ID);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "spots", 
        SPOTS);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "heartbeat/#", 
        HEARTBEAT_ID);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "heartbeat", 
        HEARTBEAT);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "users/#", 
        USERS_ID);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "users", 
        USERS);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "loyaltyGifts/#", 
        LOYALTY_GIFT_ID);
      sUriMatcher.addURI(getContext().getPackageName() + "." + "EventAppProvider", "loyaltyGifts", 
        LOYALTY_GIFTS);
    }
    return sUriMatcher;
  }
  
  /**
   * Raising DATABASE_VERSION is what makes onUpgrade run on existing installs.
   */
  static class DatabaseHelper
    extends SQLiteOpenHelper
  {
    DatabaseHelper(Context context)
    {
      // A null cursor factory means default cursors are used. All six delegates' tables live in
      // this one DATABASE_NAME file.
      super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }
    
    public void onCreate(SQLiteDatabase db)
    {
      // Runs only when the database file has no version yet. Each delegate creates its own table;
      // for example, HeartbeatProvider builds the heartbeat table with an autoincrement _id.
      TransactionsProvider.onCreateDatabaseHelper(db);
      OffersProvider.onCreateDatabaseHelper(db);
      SpotsProvider.onCreateDatabaseHelper(db);
      HeartbeatProvider.onCreateDatabaseHelper(db);
      UsersProvider.onCreateDatabaseHelper(db);
      LoyaltyGiftsProvider.onCreateDatabaseHelper(db);
    }
    
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion)
    {
      // Each hook receives both versions and decides for its own table what to keep.
      // HeartbeatProvider's hook does nothing, so its table and rows stay unchanged.
      Log.w(TAG, "Upgrading database from version " + oldVersion + " to " + newVersion + ", which will destroy all old data");
      TransactionsProvider.onUpgradeDatabaseHelper(db, oldVersion, newVersion);
      OffersProvider.onUpgradeDatabaseHelper(db, oldVersion, newVersion);
      SpotsProvider.onUpgradeDatabaseHelper(db, oldVersion, newVersion);
      HeartbeatProvider.onUpgradeDatabaseHelper(db, oldVersion, newVersion);
      UsersProvider.onUpgradeDatabaseHelper(db, oldVersion, newVersion);
      LoyaltyGiftsProvider.onUpgradeDatabaseHelper(db, oldVersion, newVersion);
    }
  }
}
