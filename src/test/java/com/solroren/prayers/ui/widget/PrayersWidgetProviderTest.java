/*
 * Checks that both home-screen widget styles, once placed through Robolectric's AppWidgetManager
 * shadow, draw the next prayer's icon and an hours:minutes countdown to it. The device zone is
 * first moved so that Asr comes 90 minutes from now. The fresh-process rule resets the app's
 * singletons and caches around the test, so each style starts without state left by earlier tests.
 */
package com.solroren.prayers.ui.widget;

import static host.Alarms.prayerIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;

import app.res2.LayoutResources;
import app.res2.ViewIdResources;
import host.FontPaint;
import host.Fresh;

/** Both home-screen widget styles. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = FontPaint.class)
public class PrayersWidgetProviderTest {
    /**
     * Index into the day's prayer times that prayerIn reads, here the Asr entry.
     */
    private static final int ASR = 3;
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final ExternalResource freshProcess = Fresh.processRule();

    private static String countdown(long prayer) {
        // Counts whole minutes between the minute starts of now and of the prayer. It formats them
        // as hours:minutes with two-digit minutes, so 90 gives "1:30" and 65 gives "1:05".
        int minutes = (int) (prayer / 60_000 - System.currentTimeMillis() / 60_000);
        return minutes / 60 + ":" + (minutes % 60 < 10 ? "0" : "") + minutes % 60;
    }

    /** Placing each widget makes the widget host ask its provider to update it (onUpdate). */
    @Test
    public void anUpdateDrawsTheNextPrayerAndTheTimeLeftToIt() {
        long asr = prayerIn(ASR, 90 * 60_000);
        ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(context));
        Object[][] styles = {{PrayersWidgetProvider.class, LayoutResources.prayers_widget},
                {PrayersWidgetProviderOld.class, LayoutResources.prayers_widget_old}};
        for (Object[] style : styles) {
            // Taken before drawing and compared again after it, because a minute may turn over
            // while the widget draws; either value is accepted.
            String before = countdown(asr);
            @SuppressWarnings("unchecked")
            int id = widgets.createWidget((Class<? extends AppWidgetProvider>) style[0], (Integer) style[1]);
            View widget = widgets.getViewFor(id);
            String shown = ((TextView) widget.findViewById(ViewIdResources.next_prayer_counter)).getText().toString();
            assertTrue(shown, Arrays.asList(before, countdown(asr)).contains(shown));
            ImageView next = widget.findViewById(ViewIdResources.imgNextPrayer);
            // The next-prayer icon must be both visible and given an image.
            assertEquals(View.VISIBLE, next.getVisibility());
            assertNotNull(next.getDrawable());
        }
    }
}
