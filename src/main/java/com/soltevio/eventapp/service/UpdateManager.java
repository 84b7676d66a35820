/*
 * Starts the background service once for each update kind that the merchant preferences mark as
 * pending. It also reports whether the installed app version differs from the version stored for
 * what's new. Both methods are static and read only shared preferences. executeUpdate sends one
 * intent per pending kind, each carrying its call type by name.
 */
package com.soltevio.eventapp.service;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.soltevio.eventapp.EventAppApplication;
import com.soltevio.eventapp.utils.EventAppLog;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;

public class UpdateManager {

    // Starts EventAppService for each pending update
    public static void executeUpdate() {

        // The three checks are independent, so two or three pending kinds start the service two or
        // three times, each time with its own call_type extra.
        if (EventAppMerchantSharedPreferences.isMerchantUpdateNeeded()) {
            Intent updateIntent = new Intent(EventAppApplication.getContext(), EventAppService.class);
            updateIntent.putExtra("call_type", CallType.gcm_merchant_update.toString());
            EventAppApplication.getContext().startService(updateIntent);
        }

        if (EventAppMerchantSharedPreferences.isOffersUpdateNeeded()) {
            Intent updateIntent = new Intent(EventAppApplication.getContext(), EventAppService.class);
            updateIntent.putExtra("call_type", CallType.gcm_offers_update.toString());
            EventAppApplication.getContext().startService(updateIntent);
        }

        if (EventAppMerchantSharedPreferences.isLoyaltyGiftUpdateNeeded()) {
            Intent updateIntent = new Intent(EventAppApplication.getContext(), EventAppService.class);
            updateIntent.putExtra("call_type", CallType.loyalty_gift_list_update.toString());
            EventAppApplication.getContext().startService(updateIntent);
        }
    }

    /**
     * Returns true when no version is stored or the stored one differs from the installed version
     * name. If the package lookup fails, the name stays empty, so any non-empty stored value also
     * gives true.
     */
    public static boolean isApplicationUpdated() {
        String versionName = "";

        try {
            Context context = EventAppApplication.getContext();
            PackageManager packageManager = context.getPackageManager();
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException nameNotFoundException) {
            EventAppLog.wtf(nameNotFoundException);
        }

        return EventAppMerchantSharedPreferences.getAppVersionForWhatsNew() == null || !EventAppMerchantSharedPreferences.getAppVersionForWhatsNew().equals(versionName);
    }
}
