/*
 * Inflates each layout file from the app's own resource folder inside a plain Robolectric
 * activity. A bad attribute or a view class that can't be built then fails the test with the
 * layout's name.
 */
package com.soltevio.eventapp;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LayoutsTest {

    /** Every layout of the app's res/layout inflates, with the app's own and the libraries' views. */
    @Test
    public void everyLayoutInflates() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inflater = LayoutInflater.from(activity);
        int count = 0;
        // R.layout also lists layouts from libraries. Only names with a file under
        // src/main/res/layout, a path relative to the test run's working directory, are inflated.
        for (Field field : R.layout.class.getFields()) {
            if (!new File("src/main/res/layout/" + field.getName() + ".xml").exists()) {
                continue;
            }
            FrameLayout parent = new FrameLayout(activity);
            try {
                // Each layout is attached to a new FrameLayout, so its root's layout parameters
                // resolve against a real parent.
                assertNotNull(inflater.inflate(field.getInt(null), parent, true));
            } catch (RuntimeException e) {
                throw new AssertionError("layout " + field.getName() + " does not inflate", e);
            }
            count++;
        }
        // If the path found no files the loop would check nothing and still pass; this count stops
        // that.
        assertTrue(count > 50);
    }
}
