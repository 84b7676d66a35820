/*
 * Each of six provider tables gets three rows with _id 1, 2 and 3. Row 1 is then updated and row 2
 * deleted through their single-row URIs, each time with a selection that matches every row. The
 * test asserts that each call reports one affected row and that two rows remain. The outer loop
 * shares one resolver, and the table URI string serves as the assertion message so a failure names
 * its table.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import com.soltevio.eventapp.model.Heartbeat;
import com.soltevio.eventapp.model.LoyaltyGift;
import com.soltevio.eventapp.model.Offer;
import com.soltevio.eventapp.model.Spot;
import com.soltevio.eventapp.model.Transaction;
import com.soltevio.eventapp.model.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's content provider, on which sign-in, check-in and the heartbeat keep their data. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest {

    /**
     * Taken from the Robolectric application, so calls go to the provider that application
     * registered for each URI's authority.
     */
    private final ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** A change through one row's address keeps to that row, whatever filter comes with it. */
    @Test
    public void singleRowDeleteAndUpdateKeepToTheirRow() {
        // Each pair holds the table URI, used to insert and to query, and the base to which a row
        // id is appended for single-row calls.
        Uri[][] tables = {{Heartbeat.CONTENT_URI, Heartbeat.CONTENT_ID_URI_BASE}, {LoyaltyGift.CONTENT_URI, LoyaltyGift.CONTENT_ID_URI_BASE},
                {Offer.CONTENT_URI, Offer.CONTENT_ID_URI_BASE}, {Spot.CONTENT_URI, Spot.CONTENT_ID_URI_BASE},
                {Transaction.CONTENT_URI, Transaction.CONTENT_ID_URI_BASE}, {User.CONTENT_URI, User.CONTENT_ID_URI_BASE}};
        for (Uri[] table : tables) {
            // The ids are set explicitly so that rows 1 and 2, addressed below, are known to
            // exist.
            for (long id = 1; id <= 3; id++) {
                resolver.insert(table[0], row(id));
            }
            // The selection matches all three rows, so a provider that ignored the id in the URI,
            // or ORed it with the selection, would report 3 instead of 1.
            assertEquals(table[0].toString(), 1, resolver.update(ContentUris.withAppendedId(table[1], 1), row(1), "_id > 1 OR _id > 0", null));
            // Same check for delete: only row 2 may go, though "_id > 0" matches rows 1 to 3.
            assertEquals(table[0].toString(), 1, resolver.delete(ContentUris.withAppendedId(table[1], 2), "_id > 2 OR _id > 0", null));
            try (Cursor rows = resolver.query(table[0], null, null, null, null)) {
                // 3 inserted minus 1 deleted leaves 2; the update changes no count.
                assertEquals(table[0].toString(), 2, rows.getCount());
            }
        }
    }

    /**
     * Only _id is set, so every other column takes whatever default the table gives it.
     */
    private static ContentValues row(long id) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        return values;
    }
}
