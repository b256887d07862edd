/*
 * Starts the launcher screen and changes the stored city without telling the screen. It then
 * delivers the calendar app's date reply to the service the package manager resolves for it. The
 * test waits for the service to stop itself and runs the main looper. It checks that the last
 * broadcast carries the reply's three extras unchanged and that the screen now shows the stored
 * city.
 */
package com.solroren.integration;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.TextView;

import com.solroren.prayers.ui.activity.PrayersScreen;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.data.LocationsDataProvider;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import host.Host;

/**
 * The calendar app's date reply: IntegrationService takes it and rebroadcasts it as the screen
 * update, which the launcher screen refreshes on.
 */
@RunWith(RobolectricTestRunner.class)
public class IntegrationServiceTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Test
    public void theCalendarAppsDateReplyIsRebroadcastAndTheLauncherScreenRefreshes() throws Exception {
        Host.install();
        PrayersScreen screen = Robolectric.buildActivity(PrayersScreen.class).setup().get();
        TextView city = screen.findViewById(ViewIdResources.txtCityName);
        // Another city is stored meanwhile; the screen shows it once it refreshes.
        Settings2.getInstance(context).saveLocation(LocationsDataProvider.getInstance(context).getLocation(1, false));
        shadowOf(Looper.getMainLooper()).idle();
        // Idling alone doesn't redraw the screen: it still shows the city it started with.
        assertEquals("Riyadh", city.getText().toString());

        // The calendar app answers with the date the user picked, addressed to this app.
        Bundle date = new Bundle();
        date.putInt("year", 2025);
        Bundle response = new Bundle();
        response.putString("calendar", "hijri");
        Intent reply = new Intent("com.solroren.integration.action.DATE_RESPONSE")
                .setPackage(context.getPackageName())
                .putExtra("extra_gregorian_date_info", date)
                .putExtra("extra_response_info", response)
                .putExtra("extra_picked_date_index", 3);
        // The service class comes from the manifest's match for the reply intent, so the test
        // follows the app's own declaration rather than naming a class.
        Class<?> type = Class.forName(context.getPackageManager().resolveService(reply, 0).serviceInfo.name);
        Service service = Robolectric.buildService(type.asSubclass(Service.class), reply).create().startCommand(0, 1).get();
        // Polls every 20 ms for about ten seconds at most. If the service never stops itself, the
        // loop just ends and the checks below decide.
        for (int i = 0; i < 500 && !shadowOf(service).isStoppedBySelf(); i++) {
            Thread.sleep(20);
        }
        // Runs the main-thread work still pending, such as delivering the broadcast to the screen.
        shadowOf(Looper.getMainLooper()).idle();

        List<Intent> broadcasts = shadowOf(context).getBroadcastIntents();
        // Only the latest broadcast is checked.
        Intent update = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.solroren.prayers.action_UPDATE_SCREEN", update.getAction());
        assertEquals(2025, update.getBundleExtra("extra_gregorian_date_info").getInt("year"));
        assertEquals("hijri", update.getBundleExtra("extra_response_info").getString("calendar"));
        assertEquals(3, update.getIntExtra("extra_picked_date_index", -1));
        assertEquals("Cairo", city.getText().toString());
    }
}
