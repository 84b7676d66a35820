package com.soltevio.eventapp;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.soltevio.eventapp.activity.EventAppBaseActivity;
import com.soltevio.eventapp.activity.MerchantWelcomeActivity;
import com.soltevio.eventapp.model.Heartbeat;
import com.soltevio.eventapp.service.entity.HeartbeatRecord;
import com.soltevio.eventapp.utils.HeartBeatUtils;
import com.squareup.otto.Subscribe;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class BaseScratchCheck {
    public static class A extends EventAppBaseActivity {}
    String got;
    @Subscribe public void on(String s) { got = s + "@" + (Looper.myLooper() == Looper.getMainLooper()); }

    @Test public void bus() throws Exception {
        EventAppApplication.getEventBus().register(this);
        Thread t = new Thread(() -> EventAppApplication.getEventBus().post("x")); t.start(); t.join();
        assertNull(got);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("x@true", got);
        EventAppApplication.getEventBus().post("y");
        assertEquals("y@true", got);
    }

    @Test public void logoutAndForeground() {
        ActivityController<A> c = Robolectric.buildActivity(A.class).setup();
        assertTrue(EventAppApplication.isApplicationInForeground());
        c.get().onWindowFocusChanged(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Events.LOGOUT_SUCCESS));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(c.get().isFinishing());
        Intent next = shadowOf(c.get()).getNextStartedActivity();
        assertEquals(MerchantWelcomeActivity.class.getName(), next.getComponent().getClassName());
        c.pause().stop().destroy();
        assertFalse(EventAppApplication.isApplicationInForeground());
    }

    @Test public void heartbeat() {
        Heartbeat h = HeartBeatUtils.buildHeartBeat(RuntimeEnvironment.getApplication());
        System.out.println("HB " + h);
        System.out.println("ver " + HeartBeatUtils.getVersionName(RuntimeEnvironment.getApplication()) + " dev " + HeartBeatUtils.getDeviceName() + " id " + HeartBeatUtils.getAndroidId(RuntimeEnvironment.getApplication()));
        HeartbeatRecord r = new HeartbeatRecord(h);
        System.out.println("REC " + r.connectionType + " " + r.date + " " + r.point.latitude);
    }
}
