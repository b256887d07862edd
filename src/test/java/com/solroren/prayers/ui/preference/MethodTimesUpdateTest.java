package com.solroren.prayers.ui.preference;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static host.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.EditText;
import android.widget.ListView;

import androidx.preference.ListPreference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import app.data.LocationInfo;
import app.data.LocationsDataProvider;
import app.data.PrayerTimesDatabase;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import host.Fresh;
import host.Host;
import standin.server.StandInServer;

/**
 * The times options' update entry against the server stand-in: MethodTimesUpdateWorker fetches
 * cities, then countries, then methods, and the screen's receiver writes each reply.
 */
@RunWith(RobolectricTestRunner.class)
public class MethodTimesUpdateTest {
    private final Application context = RuntimeEnvironment.getApplication();
    private final StandInServer server = new StandInServer();

    /** WorkManager, the databases and the settings keep their instance in statics. */
    @Before
    @After
    public void forgetInstances() throws Exception {
        // The same method runs both before and after each test.
        server.stop();
        Fresh.process();
    }

    /**
     * Each call builds a new options screen and casts the fragment in android.R.id.content to the
     * screen's own fragment type.
     */
    private TimesOptionsScreen.TimesOptionsFragment openTimesOptions() {
        TimesOptionsScreen screen = Robolectric.buildActivity(TimesOptionsScreen.class).setup().get();
        return (TimesOptionsScreen.TimesOptionsFragment)
                screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    private void startAt(String serverUrl) {
        Host.install();
        // commit writes synchronously, so the URL is stored before the update entry is clicked.
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", serverUrl).commit();
        // The user is at a place in a country that the shipped data does not list.
        Settings2.getInstance(context).saveLocation(new LocationInfo(5000, 99999, 4, "Newland", "Here", 44.1, 24.1, 600, 300));
    }

    @Test
    public void updateEntryBringsTheNewCitiesAndMethodTableAndTheCityCanThenBeChosen() throws Exception {
        startAt(server.start());
        openTimesOptions().findPreference("preference_times_options_update").performClick();

        // The methods toast comes from the last step, so the test waits for it and then checks
        // each earlier toast in the loop.
        waitFor(() -> ShadowToast.showedToast("1 calculation methods updated."));
        for (String toast : new String[] {"2 cities updated.", "1 countries updated.", "24 city time shifts updated.",
                "366 yearly times updated.", "1 calculation methods updated."}) {
            assertTrue(toast, ShadowToast.showedToast(toast));
        }
        // Three requests, one per step: cities with version 0 for country 5000, countries with
        // version 1, then methods with version 0.
        assertEquals(3, server.requests().size());
        assertTrue(server.requests().get(0).startsWith("/rest/prayers/getPrayerCitiesUpdatesNew/{\"version\":0,\"countryId\":5000,"));
        assertTrue(server.requests().get(1).startsWith("/rest/prayers/getPrayerCountriesUpdates/{\"version\":1"));
        assertTrue(server.requests().get(2).startsWith("/rest/prayers/getPrayerMethodTimesMethodUpdatesNew/{\"version\":0,\"countryId\":5000,"));

        // City 5001 now comes from the cities reply: Port Newland in Newland, with type 5000.
        LocationInfo city = LocationsDataProvider.getInstance(context).getLocation(5001, false);
        assertEquals("Port Newland", city.getName());
        assertEquals("Newland", city.getCountryName());
        assertEquals(5000, city.getType());
        PrayerTimesDatabase times = PrayerTimesDatabase.getInstance(context);
        assertEquals("Newland Times Table", times.getCalculationMethod(5000).getExtraValue());
        assertArrayEquals(new int[] {526, 647, 1209, 1508, 1728, 1730, 1844, 0}, times.getMethodYearTimes(5000, 1, 1));
        assertArrayEquals(new int[] {-1, -1, 0, 0, -1, -1, -1, 77}, times.getCityShifts(5001, 5000, 5));
        assertEquals(101, LocationsDataProvider.getInstance(context).getCitiesLatestVersion(5000));

        // The city list finds the new city and picks it.
        Activity list = Robolectric.buildActivity(LocationsListScreen.class).setup().get();
        ((EditText) list.findViewById(ViewIdResources.edtSearchWord)).setText("Port New");
        ListView rows = list.findViewById(android.R.id.list);
        // Waits for the search filter to leave exactly one row, then lays it out so it can be
        // clicked.
        waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1);
        shadowOf(rows).populateItems();
        rows.getChildAt(0).performClick();
        // The list returns the chosen id in its result intent under extra_location_id; -1 is the
        // default for a missing extra.
        Intent chosen = shadowOf(list).getResultIntent();
        assertEquals(5001, chosen.getIntExtra("extra_location_id", -1));
        // The choice is saved after the click, so the test waits for the stored id, then checks
        // that the country id is the city's.
        waitFor(() -> Settings2.getInstance(context).getLocationId() == 5001);
        assertEquals(5000, Settings2.getInstance(context).getCountryId());

        // The country's own method is now offered among the calculation methods.
        ListPreference methods = openTimesOptions().findPreference("preference_methods");
        CharSequence[] entries = methods.getEntries();
        assertEquals("Newland Times Table", entries[entries.length - 1].toString());
        assertEquals("5000", methods.getEntryValues()[entries.length - 1].toString());
    }

    @Test
    public void aServerErrorOrAnUnreachableServerIsShownAndEndsTheUpdate() throws Exception {
        startAt(server.start());
        server.failWith(500);
        TimesOptionsScreen.TimesOptionsFragment options = openTimesOptions();
        options.findPreference("preference_times_options_update").performClick();
        // Only the city step's error toast is expected, and it includes the status.
        waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("City update: "));
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().contains("500"));

        // With the server stopped, the same entry fails at connection time.
        server.stop();
        options.findPreference("preference_times_options_update").performClick();
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("City update: Connection refused", ShadowToast.getTextOfLatestToast());

        // Neither reply went further than the city step.
        Thread.sleep(200);
        // Gives any later step time to run and drains the main looper, so a further toast or
        // request would be counted below.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        // Only one request in all: the 500 ended the first run before the countries step, and the
        // second attempt never reached a server.
        assertEquals(1, server.requests().size());
        // City 5001 keeps its shipped name, so neither run wrote any cities.
        assertEquals("Mecca", LocationsDataProvider.getInstance(context).getLocation(5001, false).getName());
    }
}
