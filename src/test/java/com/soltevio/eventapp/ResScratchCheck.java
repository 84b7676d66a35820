package com.soltevio.eventapp;

import android.app.Activity;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import com.soltevio.eventapp.utils.CustomFontBuilder;
import java.lang.reflect.Field;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ResScratchCheck {
    @Test
    public void all() throws Exception {
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        LayoutInflater inf = LayoutInflater.from(a);
        for (Field f : R.layout.class.getFields()) {
            if (f.getName().equals("activity_main")) continue;
            try {
                View v = inf.inflate(f.getInt(null), new FrameLayout(a), false);
                System.out.println("OK " + f.getName() + " " + v.getClass().getSimpleName());
            } catch (Throwable t) {
                Throwable c = t; while (c.getCause() != null) c = c.getCause();
                System.out.println("FAIL " + f.getName() + " " + c);
            }
        }
        System.out.println("font regular " + CustomFontBuilder.getTypefaceFont(CustomFontBuilder.FontType.REGULAR));
        System.out.println("font bold " + CustomFontBuilder.getTypefaceFont(CustomFontBuilder.FontType.BOLD));
        Resources r = a.getResources();
        for (int n = 1; n <= 24; n++) {
            int sum = 0; for (int x : r.getIntArray(R.array.class.getField("stamps_repartition" + n).getInt(null))) sum += x;
            if (sum != n) System.out.println("BAD repartition " + n);
        }
        System.out.println(a.getString(R.string.vikingdeals_balance_textview, 3.5) + " | " + String.format(a.getString(R.string.payment_amount), 2.5)
            + " | " + a.getString(R.string.transaction_description_positive, 3, "Shop") + " | " + r.getQuantityString(R.plurals.x_stamps, 3, 3)
            + " | " + r.getQuantityString(R.plurals.stamps, 1) + " | " + a.getString(R.string.order_cards_body, "a", "b", "c", "d"));
        System.out.println(r.obtainTypedArray(R.array.drawer_items_images).length() + " " + r.getStringArray(R.array.drawer_items).length);
        System.out.println(a.getAssets().list("whatsnew/" + java.util.Locale.getDefault().getLanguage()).length + " pages");
        System.out.println(r.getDimension(R.dimen.autologout_notification_margin_negative));
    }
}
