package com.soltevio.eventapp;

import android.app.Activity;
import android.widget.AdapterView;

import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.utils.EventAppCustomerSharedPreferences;
import com.soltevio.eventapp.utils.EventAppHeartbeatSharedPreferences;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.lang.reflect.Field;

/**
 * Base of the job tests: the backend replacement runs for each test class and starts every test
 * from its seed data; a test starts the app from its launcher through {@link Host}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TillTestBase {

    /** The seeded bakery's card: two spots, a stamps program. */
    public static final String BAKERY_CARD = Constants.MOCK_MERCHANT_QR;
    /** The seeded bookshop's card: one spot, a purchase-amount program. */
    public static final String BOOKSHOP_CARD = "MERCHANT-CORNER-BOOKS-0020";
    /** A customer card linked to Anna (anna@example.org, anna1234). */
    public static final String LINKED_CARD = "CARD-CC-0001";
    /** A customer card that is linked to no one yet. */
    public static final String UNLINKED_CARD = "CARD-CC-0002";

    /**
     * The server starts once per test class, and resetServer restores its seed data before each
     * test.
     */
    @BeforeClass
    public static void startServer() {
        LoyaltyServer.start();
    }

    @AfterClass
    public static void stopServer() {
        LoyaltyServer.stop();
    }

    @Before
    public void resetServer() {
        // Restores the seed data, so mails, links and failNext from one test do not reach the
        // next.
        LoyaltyServer.reset();
        Host.launched.clear();
    }

    /**
     * The app's loaders query the provider on AsyncTask threads, whose results could land after
     * {@link Host#settle()} returns or even in the next test; they run on the calling thread, so
     * their results are posted to the main looper at once.
     */
    @Before
    public void runLoadsInline() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /**
     * The app keeps its opened preferences in static fields, which outlive a test under
     * Robolectric; they are dropped so that the next test's application opens its own.
     */
    @After
    public void dropPreferences() throws ReflectiveOperationException {
        // The fields are found by name, so renaming prefs or editor in these classes makes every
        // test fail with NoSuchFieldException.
        for (Class<?> cls : new Class<?>[] {EventAppMerchantSharedPreferences.class,
                EventAppCustomerSharedPreferences.class, EventAppHeartbeatSharedPreferences.class}) {
            for (String name : new String[] {"prefs", "editor"}) {
                Field field = cls.getDeclaredField(name);
                field.setAccessible(true);
                // The fields are static, so no instance is passed.
                field.set(null, null);
            }
        }
    }

    /** Starts the app and signs in with a merchant card; returns the screen that then shows. */
    protected Activity signIn(String merchantCard) {
        Activity screen = Host.start();
        Host.scan(screen, merchantCard);
        // Returns whatever screen shows once the scan's work has settled: the spot list, the
        // dashboard, or the welcome screen on an error.
        return Host.settle();
    }

    /** Chooses the spot at the given row of the spot list that shows. */
    protected Activity chooseSpot(Activity spotList, int row) {
        AdapterView<?> spots = spotList.findViewById(R.id.fragment_merchant_spots_list_gridview);
        // The row view comes from the adapter, not from the grid, and the position and id given
        // match that row.
        spots.performItemClick(spots.getAdapter().getView(row, null, spots), row, spots.getAdapter().getItemId(row));
        return Host.settle();
    }
}
