package com.soltevio.eventapp;

import android.app.Activity;
import android.widget.AdapterView;

import com.soltevio.backend.LoyaltyServer;
import com.soltevio.eventapp.activity.MerchantSpotsListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The program's start under Robolectric (not a test of a job): starts the backend replacement,
 * launches the launcher activity and prints what the screen shows. Card codes given as
 * -Dscan=CODE,CODE are scanned one after the other, as the camera would hand them over, and the
 * screen is printed after each. When the spot list shows, -Dspot=ROW chooses the spot at that row.
 * -Dlog=true prints the app's log too.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void run() {
        if (Boolean.getBoolean("log")) {
            ShadowLog.stream = System.out;
        }
        // Started before the activity launches, so the first screen's requests already reach it.
        LoyaltyServer.start();
        try {
            Activity screen = Host.start();
            screen = Host.settle();
            System.out.println(Host.screen(screen));
            String codes = System.getProperty("scan", "");
            // With no scan property, the single empty entry is skipped and only the start screen
            // is printed.
            for (String code : codes.split(",")) {
                if (code.trim().isEmpty()) {
                    continue;
                }
                System.out.println("-- scan " + code.trim());
                Host.scan(screen, code.trim());
                screen = Host.settle();
                System.out.println(Host.screen(screen));
                if (screen instanceof MerchantSpotsListActivity && System.getProperty("spot") != null) {
                    // Only read once a scan lands on the spot list; the row is a position in the
                    // grid's adapter.
                    int row = Integer.getInteger("spot");
                    System.out.println("-- spot " + row);
                    AdapterView<?> spots = screen.findViewById(R.id.fragment_merchant_spots_list_gridview);
                    spots.performItemClick(spots.getAdapter().getView(row, null, spots), row, spots.getAdapter().getItemId(row));
                    screen = Host.settle();
                    System.out.println(Host.screen(screen));
                }
            }
        } finally {
            // Stopped even when a step throws, so the backend replacement never outlives the run.
            LoyaltyServer.stop();
        }
    }
}
