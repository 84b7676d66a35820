package com.soltevio.eventapp.utils;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

public class BlockUserUtils
{

    private static final String TAG = BlockUserUtils.class.getSimpleName();

    /**
     * Checks whether the current user is allowed to scan a card or not. This checks if the elapsed time since the last
     * scan is longer than the time the merchant has set it to be.
     *
     * @param context
     * @return True when it is not allowed to scan (and thus coins may not be added)
     */
    public static boolean isCoinsAddedRecentlyForCurrentCustomer(Context context)
    {
        boolean coinsScannedLessThanThresshold = false;

        if (EventAppCustomerSharedPreferences.getUserId() > 0)
        {
            Log.d(TAG, "We have a userId " + EventAppCustomerSharedPreferences.getUserId());

            // Check if it's still allowed to add coins
            Date timeOfLastScan = null;
            try
            {
                // The date is parsed before the null/empty check below, so an empty value ends up
                // in the ParseException branch or throws.
                Calendar lastVisitedCal = ISO8601DateFormatter.toCalendar(EventAppCustomerSharedPreferences.getLastVisitDate());
                timeOfLastScan = lastVisitedCal.getTime();
                Log.d(TAG, "Merchant has set time between scan to " + EventAppMerchantSharedPreferences.getRescanUserCardDuration() + "" +
                        " converterd to ms : " + TimeUnit.HOURS.toMillis(EventAppMerchantSharedPreferences.getRescanUserCardDuration()));
                // Allowed again at last visit plus the merchant's rescan duration in hours, e.g.
                // 24 h after a visit at 10:00 gives 10:00 the next day.
                Date timeToBeAbleToScanCoins = new Date(timeOfLastScan.getTime() + TimeUnit.HOURS.toMillis(EventAppMerchantSharedPreferences.getRescanUserCardDuration()));

                Date currentTime = new Date(System.currentTimeMillis());
                Log.d(TAG, "Last visited: " + timeOfLastScan.toString());
                Log.d(TAG, "Time when scanning is back allowed: " + timeToBeAbleToScanCoins.toString());
                Log.d(TAG, "Current time: " + currentTime.toString());

                if (EventAppCustomerSharedPreferences.getLastVisitDate() != null && !TextUtils.isEmpty(EventAppCustomerSharedPreferences.getLastVisitDate()))
                {
                    // Does the current time surpass the time the user is allowed to receive coins?
                    if (currentTime.getTime() < timeToBeAbleToScanCoins.getTime())
                    {
                        Log.d(TAG, "Not allow to take the points.");

                        coinsScannedLessThanThresshold = true;
                    }
                    else
                    {
                        Log.d(TAG, "We are now allowed to take the points.");
                    }
                }
            }
            catch (ParseException e)
            {
                Log.d(TAG, "Failed exception");
            }
        }
        else
        {
            Log.d(TAG, "We don't have a userId");
        }

        return coinsScannedLessThanThresshold;
    }
}
