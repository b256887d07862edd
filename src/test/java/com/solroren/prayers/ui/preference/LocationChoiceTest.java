/*
 * Drives location choice end to end through real activities under Robolectric. Each screen the app
 * starts is read from the application's started-activity queue, then built by the test with that
 * same intent. The first test goes from the home menu through the settings hub and location screen
 * to the city list. It hands the list's result back by hand, waits for the stored location id and
 * one new screen-update broadcast, then checks the day view. The second test adds, edits and
 * deletes a custom location through the list's search box and the form. Each test starts and ends
 * on freshly reset statics with a fixed clock.
 */
package com.solroren.prayers.ui.preference;

import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.preference.PreferenceFragmentCompat;

import com.solroren.prayers.ui.activity.PrayersScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.res2.ViewIdResources;
import app.settings.MiniSettings;
import app.settings.Settings2;
import host.Clock;
import host.Fresh;
import host.Host;

/**
 * Choosing the location as the user does: the settings hub opens the location screen, its manual
 * entry the searchable city list; the list's add button and long tap open the custom location form.
 */
@RunWith(RobolectricTestRunner.class)
public class LocationChoiceTest {
    /** Rows by PrayerTime method: Fajr, Shurooq, Dhuhr, Asr, (none), Maghrib, Ishaa. */
    private static final int[] TIMES = {ViewIdResources.fajr_prayer_time, ViewIdResources.shurooq_prayer_time,
            ViewIdResources.dhuhr_prayer_time, ViewIdResources.asr_prayer_time, 0,
            ViewIdResources.maghrib_prayer_time, ViewIdResources.ishaa_prayer_time};
    /**
     * Robolectric's application; its shadow records the activities started and the broadcasts
     * sent, which the helpers below read.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void freshProcess() throws Exception {
        // Statics are reset before the host is installed and the clock set, so nothing carries
        // over from an earlier test.
        Fresh.process();
        Host.install();
        Clock.at(10, 0); // after sunrise, before Dhuhr: every row shows today's time
    }

    @After
    public void machineClock() throws Exception {
        // The clock goes back to the machine's before the statics are reset again.
        Clock.restore();
        Fresh.process();
    }

    @Test
    public void aCityFoundInTheListAndPickedBecomesTheStoredCityAndTheDayViewShowsItsTimes() throws Exception {
        // setup runs create, start and resume, so the day view is already showing the stored city
        // before any check.
        ActivityController<PrayersScreen> home = Robolectric.buildActivity(PrayersScreen.class).setup();
        waitFor(() -> true);
        // No location is saved by this test, so the day view starts on Riyadh.
        assertEquals("Riyadh", text(home.get(), ViewIdResources.txtCityName));
        // A copy is kept so Riyadh's times can still be compared after the location changes.
        PrayerTime[] riyadh = PrayerTimes.getInstance(app).getTodayTimes().clone();
        assertShown(home.get(), riyadh);

        // Home is paused before the menu click and stopped after it, the order in which starting
        // another screen takes it down; restart().resume() below brings it back.
        home.pause();
        assertTrue(shadowOf(home.get()).clickMenuItem(ViewIdResources.id_menu_properties));
        home.stop();
        // The menu item started the settings hub; started() takes that intent off the queue and
        // builds the hub with it.
        PreferenceFragmentCompat hub = fragment(started(SettingsScreen.class));
        hub.findPreference("preference_location").performClick();
        Activity locationScreen = started(LocationScreen.class);
        PreferenceFragmentCompat location = fragment(locationScreen);
        location.findPreference("preference_manual_location").performClick();
        // The manual entry starts the city list for a result; Robolectric records the request
        // instead of running it, so its intent is read here.
        ShadowActivity.IntentForResult forResult = shadowOf(locationScreen).getNextStartedActivityForResult();
        assertEquals(LocationsListScreen.class.getName(), forResult.intent.getComponent().getClassName());

        // The list is built from the very intent the location screen sent, so it answers that
        // request.
        Activity list = Robolectric.buildActivity(LocationsListScreen.class, forResult.intent).setup().get();
        // "lexan" matches inside the city name and leaves exactly one row.
        View row = search(list, "lexan", 1).get(0);
        assertEquals("Alexandria", text(row, ViewIdResources.txtCity));
        assertEquals("Egypt", text(row, ViewIdResources.txtCountry));
        // Exactly one more update-screen broadcast is expected after the pick: the count now, plus
        // one.
        long updates = screenUpdates() + 1;
        row.performClick();
        assertTrue(list.isFinishing());
        // Delivers the list's result code and intent to the location screen, as the system would;
        // the summary checked next is written from them.
        shadowOf(locationScreen).receiveResult(forResult.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // The summary starts with city and country joined by " - ", followed by a newline.
        assertTrue(location.findPreference("preference_manual_location").getSummary().toString().startsWith("Alexandria - Egypt\n"));

        // Waits for both the stored id and the new broadcast, so the times are computed for
        // Alexandria before home comes back.
        waitFor(() -> Settings2.getInstance(app).getLocationId() == 2 && screenUpdates() == updates);
        home.restart().resume();
        waitFor(() -> true);
        assertEquals("Alexandria", text(home.get(), ViewIdResources.txtCityName));
        PrayerTime[] alexandria = PrayerTimes.getInstance(app).getTodayTimes();
        assertEquals(31.2001, Settings2.getInstance(app).getCalcTimesOptions().getLatitude(), 1e-4);
        assertShown(home.get(), alexandria);
        // Dhuhr (index 2) as minutes of the day must differ between the two cities; for example,
        // 12:05 gives 12 * 60 + 5 = 725.
        assertNotEquals(riyadh[2].getHour() * 60 + riyadh[2].getMinute(), alexandria[2].getHour() * 60 + alexandria[2].getMinute());
    }

    @Test
    public void aCustomLocationIsAddedFromTheListThenEditedAndDeletedFromItsLongTap() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("eg"); // the form offers the network's country
        // The list is opened on its own here, with no caller waiting on a result.
        Activity list = Robolectric.buildActivity(LocationsListScreen.class).setup().get();
        // The add button starts the custom location form; form() picks it up from the started
        // queue.
        list.findViewById(ViewIdResources.btnAddLocation).performClick();
        ActivityController<CustomLocationsScreen> add = form();
        assertEquals("Egypt", text(add.get(), ViewIdResources.edtLocationCountry));
        // fill takes the name, then longitude, latitude, altitude and time zone, in that order.
        fill(add.get(), "giza", "31.2089", "30.0131", "20", "2");
        add.get().findViewById(ViewIdResources.btnAccept).performClick();
        assertEquals("This location is less than 5 km from Cairo.", ShadowToast.getTextOfLatestToast()); // a warning only
        assertTrue(add.get().isFinishing());

        // The saved location is found by its name, with the country the form offered.
        View giza = search(list, "Giza", 1).get(0);
        assertEquals("Egypt", text(giza, ViewIdResources.txtCountry));
        giza.findViewById(ViewIdResources.lytLocationItem).performLongClick();
        // A long tap on the row reopens the same form, filled with the stored values.
        ActivityController<CustomLocationsScreen> edit = form();
        assertEquals("Giza", text(edit.get(), ViewIdResources.edtLocationName));
        assertEquals("31.2089", text(edit.get(), ViewIdResources.edtLocationLongitude));
        // The zone entered as "2" reads back as "2.0".
        assertEquals("2.0", text(edit.get(), ViewIdResources.edtLocationTimezone));
        fill(edit.get(), "Ma'adi", "31.2577", "29.9602", "25", "2.0");
        edit.get().findViewById(ViewIdResources.btnAccept).performClick();
        assertTrue(edit.get().isFinishing());
        edit.pause().stop().destroy();

        // After the rename no row answers to the old name, so search with 0 rows returns an empty
        // list.
        search(list, "Giza", 0);
        View maadi = search(list, "Ma'", 1).get(0);
        assertEquals("Ma'adi", text(maadi, ViewIdResources.txtCity));
        maadi.findViewById(ViewIdResources.lytLocationItem).performLongClick();
        // The form opened from a saved location's long tap shows a Delete button, which saves
        // nothing further and closes the form.
        ActivityController<CustomLocationsScreen> delete = form();
        assertEquals(29.9602, Double.parseDouble(text(delete.get(), ViewIdResources.edtLocationLatitude)), 1e-5);
        assertEquals("Delete", text(delete.get(), ViewIdResources.btnShareOrDelete));
        delete.get().findViewById(ViewIdResources.btnShareOrDelete).performClick();
        assertTrue(delete.get().isFinishing());
        // The deleted location no longer appears in the search.
        search(list, "Ma'", 0);
    }

    /**
     * Reads the next activity the app started, checks it is the custom location form and builds it
     * with that intent. Call it right after the click that starts the form, since the queue is
     * read in order.
     */
    private ActivityController<CustomLocationsScreen> form() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(CustomLocationsScreen.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(CustomLocationsScreen.class, intent).setup();
    }

    /**
     * Sets the five form fields as text, as typing would; nothing is saved until the accept button
     * is clicked.
     */
    private static void fill(Activity form, String name, String longitude, String latitude, String altitude, String zone) {
        ((EditText) form.findViewById(ViewIdResources.edtLocationName)).setText(name);
        ((EditText) form.findViewById(ViewIdResources.edtLocationLongitude)).setText(longitude);
        ((EditText) form.findViewById(ViewIdResources.edtLocationLatitude)).setText(latitude);
        ((EditText) form.findViewById(ViewIdResources.edtLocationAltitude)).setText(altitude);
        ((EditText) form.findViewById(ViewIdResources.edtLocationTimezone)).setText(zone);
    }

    /** The screen updates PrayersManager has broadcast once its times are computed. */
    private long screenUpdates() {
        // Counts every broadcast with the update-screen action since the test began, so callers
        // compare it with a count taken earlier.
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.solroren.prayers.action_UPDATE_SCREEN".equals(intent.getAction())).count();
    }

    /**
     * Like form() but for any screen class: asserts the next started activity is that screen, then
     * builds and sets it up.
     */
    private Activity started(Class<? extends Activity> screen) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /**
     * Each settings screen keeps its preference fragment in android.R.id.content; the cast fails
     * for a screen that does not.
     */
    private static PreferenceFragmentCompat fragment(Activity screen) {
        return (PreferenceFragmentCompat) ((androidx.appcompat.app.AppCompatActivity) screen).getSupportFragmentManager()
                .findFragmentById(android.R.id.content);
    }

    /** Types into the list's search box and waits for that many rows. */
    private static java.util.List<View> search(Activity list, String text, int rows) throws Exception {
        ((EditText) list.findViewById(ViewIdResources.edtSearchWord)).setText(text);
        ListView view = list.findViewById(android.R.id.list);
        // The filter answers later, so this waits until the adapter exists and holds exactly that
        // many rows; a different count keeps waitFor from returning.
        waitFor(() -> view.getAdapter() != null && view.getAdapter().getCount() == rows);
        // Lays the rows out as child views so they can be read and clicked.
        shadowOf(view).populateItems();
        java.util.List<View> found = new java.util.ArrayList<>();
        // Only laid-out children are gathered, so 0 rows gives an empty list.
        for (int i = 0; i < view.getChildCount(); i++)
            found.add(view.getChildAt(i));
        return found;
    }

    /**
     * Compares each day-view row with its time formatted in the user's current style.
     */
    private void assertShown(Activity home, PrayerTime[] times) {
        int style = MiniSettings.getInstance(app).getTimeFormatStyle();
        // Index 4 has no row in TIMES and is skipped; every other index i pairs times[i] with
        // TIMES[i].
        for (int i = 0; i < TIMES.length; i++)
            if (i != 4)
                assertEquals("row " + i, times[i].format(style), text(home, TIMES[i]));
    }

    /**
     * Both text helpers expect a TextView under the id; any other view or a missing one throws.
     */
    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
