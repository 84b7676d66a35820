package com.soltevio.eventapp;

import android.app.Activity;
import com.soltevio.eventapp.utils.EventAppMerchantSharedPreferences;
import org.junit.Test;
import org.robolectric.shadows.ShadowLog;

public class SignInScratchTest extends TillTestBase {
    void newApi() {
        EventAppMerchantSharedPreferences.setUseOldAPI(false);
        Constants.USE_OLD_LOYALTY_API = false;
    }
    void p(Activity s) { System.out.println("SCREEN " + Host.screen(s).replace("\n", " | ")); }
    void bakery() {
        Activity s = signIn(BAKERY_CARD);
        p(s);
        s = chooseSpot(s, 1);
        p(s);
        System.out.println("SCREEN spot=" + EventAppMerchantSharedPreferences.getMerchantSelectedSpotId() + " loggedIn=" + EventAppMerchantSharedPreferences.isLoggedIn() + " type=" + EventAppMerchantSharedPreferences.getLoyaltyType());
        Host.launched.clear();
        s = Host.start();
        s = Host.settle();
        p(s);
    }
    void others() {
        Activity s = signIn(LINKED_CARD);
        p(s);
        Host.scan(s, "NOPE");
        s = Host.settle();
        p(s);
        Host.scan(s, BOOKSHOP_CARD);
        s = Host.settle();
        p(s);
        System.out.println("SCREEN spot=" + EventAppMerchantSharedPreferences.getMerchantSelectedSpotId() + " loggedIn=" + EventAppMerchantSharedPreferences.isLoggedIn()+ " type=" + EventAppMerchantSharedPreferences.getLoyaltyType());
    }
    @Test public void oldBakery() { bakery(); }
    @Test public void newBakery() { newApi(); bakery(); }
    @Test public void oldOthers() { others(); }
    @Test public void newOthers() { newApi(); others(); }
}
