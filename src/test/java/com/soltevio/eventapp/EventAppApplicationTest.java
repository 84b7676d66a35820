/*
 * Checks that Robolectric runs the app's own Application class and that its creation sets up the
 * event bus and the static context, along with the provider authority constant.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EventAppApplicationTest {

    @Test
    public void onCreateSetsUpBusAndProviderAuthority() {
        assertEquals(EventAppApplication.class, RuntimeEnvironment.getApplication().getClass());
        assertNotNull(EventAppApplication.getEventBus());
        assertEquals("com.soltevio.eventapp.EventAppProvider", Constants.AUTHORITY);
        // getContext must hand back the very application instance the runtime created.
        assertEquals(RuntimeEnvironment.getApplication(), EventAppApplication.getContext());
    }
}
