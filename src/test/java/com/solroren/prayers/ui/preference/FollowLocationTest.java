package com.solroren.prayers.ui.preference;

import static host.Host.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.impl.WorkManagerImpl;


import com.solroren.prayers.TimesOptions;
import com.solroren.prayers.service.location.LocationWorker;
import com.solroren.prayers.ui.activity.PrayersScreen;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.settings.Settings2;
import app.util2.NotificationHelper;
import host.Fresh;
import host.Host;

/**
 * Following the device location as the user turns it on in the location screen: the receiver's
 * work starts FusedLocator's updates, and the locations the device reports choose the city.
 */
@RunWith(RobolectricTestRunner.class)
public class FollowLocationTest {
    private static final TimeZone MACHINE = TimeZone.getDefault();
    private final Application app = RuntimeEnvironment.getApplication();
    private final LocationManager locations = app.getSystemService(LocationManager.class);
    private long time = System.currentTimeMillis();

    @Before
    public void freshProcess() throws Exception {
        Fresh.process();
        Host.install();
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+02:00")); // the device keeps Egypt's time
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.POST_NOTIFICATIONS);
    }

    @After
    public void machineClock() throws Exception {
        TimeZone.setDefault(MACHINE);
        Fresh.process();
    }

    @Test
    public void followingPicksTheNearestCityOrMakesTheCustomCityAndWarnsOfAnotherTimeZone() throws Exception {
        followMe();

        at(31.15, 29.95); // about 6 km from Alexandria
        settled(1);
        assertEquals(2, Settings2.getInstance(app).getLocationId());
        assertEquals("Alexandria", Settings2.getInstance(app).getCityName());
        assertEquals(31.15, Settings2.getInstance(app).getCalcTimesOptions().getLatitude(), 1e-4);
        assertEquals("Prayer times now follow Alexandria.", text(NotificationHelper.locationChangesNotificationId));
        assertNull(notification(NotificationHelper.timezoneChangesNotificationId)); // Egypt keeps +2
        TimesOptions options = Settings2.getInstance(app).getCalcTimesOptions();
        PrayerTime[] there = PrayerTimes.timesForMonth(app, System.currentTimeMillis(), 31.15, 29.95,
                options.getElevation(), options.getTimezone(), options, 0)[0];
        PrayerTime[] today = PrayerTimes.getInstance(app).getTodayTimes();
        for (int i : new int[] {0, 1, 2, 3, 5, 6})
            assertEquals(there[i].getHour() * 60 + there[i].getMinute(), today[i].getHour() * 60 + today[i].getMinute());

        at(33.0, -40.0); // the mid-Atlantic, far from every city
        settled(2);
        assertEquals(99999, Settings2.getInstance(app).getLocationId());
        assertEquals("My location", Settings2.getInstance(app).getCityName());
        assertEquals(33.0, Settings2.getInstance(app).getCalcTimesOptions().getLatitude(), 1e-4);
        assertEquals(-40.0, Settings2.getInstance(app).getCalcTimesOptions().getLongitude(), 1e-4);
        assertEquals(200, Settings2.getInstance(app).getTimeZone()); // the device's zone
        assertNull(notification(NotificationHelper.timezoneChangesNotificationId));

        at(51.45, -0.2); // London, whose zone is not the device's
        waitFor(() -> notification(NotificationHelper.timezoneChangesNotificationId) != null);
        assertEquals(30, Settings2.getInstance(app).getLocationId());
        assertEquals("The device time zone differs from the time zone of the selected city.",
                text(NotificationHelper.timezoneChangesNotificationId));
    }

    /** A city is chosen within 80 km of the device; farther away the custom city takes the place. */
    @Test
    public void aCityIsChosenOnlyWithinEightyKilometres() throws Exception {
        followMe();
        at(24.7136 + 85 / 111.0, 46.6753); // 85 km north of Riyadh, the nearest city
        settled(1);
        assertEquals(99999, Settings2.getInstance(app).getLocationId());
        at(24.7136 + 75 / 111.0, 46.6753);
        settled(2);
        assertEquals(46, Settings2.getInstance(app).getLocationId());
        assertEquals("Riyadh", Settings2.getInstance(app).getCityName());
    }

    /** Far from every city, the custom city is named after the geocoded place, leaving out the parts it lacks. */
    @Test
    @Config(shadows = TownInProvince.class)
    public void theCustomCityIsNamedAfterTheGeocodedTownAndProvince() throws Exception {
        shadowOf(app.getSystemService(TelephonyManager.class)).setNetworkCountryIso("eg");
        followMe();
        at(33.0, -40.0);
        settled(1);
        assertEquals(99999, Settings2.getInstance(app).getLocationId());
        assertEquals("*Abc-Ghi", Settings2.getInstance(app).getCityName());
    }

    /** Unticked, following stays off when the app starts again, and a new place keeps the city; ticked again, it follows. */
    @Test
    public void followingTurnedOffStaysOffAfterARestartUntilTurnedOnAgain() throws Exception {
        followMe();
        at(31.15, 29.95); // Alexandria
        settled(1);
        CheckBoxPreference follow = preferences(Robolectric.buildActivity(LocationScreen.class).setup().get())
                .findPreference("preference_follow_me");
        follow.performClick();
        assertFalse(follow.isChecked());
        waitFor(() -> shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());

        int works = WorkManager.getInstance(app).getWorkInfosByTag(LocationWorker.class.getName()).get().size();
        Fresh.process(); // the app is left, and started again
        Host.install();
        Robolectric.buildActivity(PrayersScreen.class).setup();
        // the start's first-location request reaches FusedLocator as work, which follows only if it may
        waitFor(() -> WorkManagerImpl.getInstance() != null && workDone(works + 1));
        assertTrue(shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
        at(24.7136, 46.6753); // Riyadh
        Fresh.process(); // whatever the fix started has ended
        assertEquals(2, Settings2.getInstance(app).getLocationId());

        followMe();
        at(24.7136, 46.6753);
        waitFor(() -> Settings2.getInstance(app).getLocationId() == 46);
    }

    /** While the worker takes each fix, the open home screen's month page computes times on the main thread. */
    @Test
    public void theWorkerTakesEachFixWhileTheHomeScreenComputesItsMonth() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putString("preference_higher_latitudes_method", "4").commit();
        Robolectric.buildActivity(PrayersScreen.class).setup();
        followMe();
        double[][] places = {{51.45, -0.2}, {55.0, -30.0}, {59.33, 18.06}, {50.0, -20.0}}; // where a year is averaged
        for (int change = 1; change <= places.length; change++) {
            at(places[change - 1][0], places[change - 1][1]);
            int changes = change;
            waitFor(() -> PrayersScreen.getMonthGrid(app, Calendar.getInstance()).length > 0 && screenUpdates() >= changes);
        }
    }

    /** Background location is asked for after its disclosure: all three on accept, the two others on decline. */
    @Test
    public void backgroundLocationIsAskedForAfterItsDisclosureAndShownAsDoneOnceAllowed() {
        AppCompatActivity screen = Robolectric.buildActivity(LocationScreen.class).setup().get();
        for (int button : new int[] {DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEGATIVE}) {
            preferences(screen).findPreference("preference_background_location").performClick();
            android.app.AlertDialog disclosure = (android.app.AlertDialog) ShadowAlertDialog.getLatestDialog();
            assertTrue(shadowOf(disclosure).getMessage().toString().startsWith("This app collects your location in the background"));
            disclosure.getButton(button).performClick();
            ShadowLooper.idleMainLooper();
            List<String> asked = List.of(shadowOf(screen).getLastRequestedPermission().requestedPermissions);
            assertEquals(button == DialogInterface.BUTTON_POSITIVE ? 1 : 2, asked.size());
            assertEquals(button == DialogInterface.BUTTON_POSITIVE,
                    asked.contains(Manifest.permission.ACCESS_BACKGROUND_LOCATION));
        }

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION);
        screen = Robolectric.buildActivity(LocationScreen.class).setup().get();
        assertEquals("Location access is allowed all the time",
                preferences(screen).findPreference("preference_background_location").getSummary());
    }

    /** The geocoder finds the town "Abc" in the province "Ghi", with no sub-admin area. */
    @Implements(Geocoder.class)
    public static class TownInProvince {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setLocality("Abc");
            address.setAdminArea("Ghi");
            address.setLatitude(latitude);
            address.setLongitude(longitude);
            return List.of(address);
        }
    }

    private static PreferenceFragmentCompat preferences(AppCompatActivity screen) {
        return (PreferenceFragmentCompat) screen.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Opens the location screen with following off and ticks it; waits for the updates to start. */
    private void followMe() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("preference_follow_me", false).commit();
        CheckBoxPreference follow = preferences(Robolectric.buildActivity(LocationScreen.class).setup().get())
                .findPreference("preference_follow_me");
        assertFalse(follow.isChecked());
        follow.performClick();
        assertTrue(follow.isChecked());
        waitFor(() -> !shadowOf(locations).getLocationUpdateListeners(LocationManager.NETWORK_PROVIDER).isEmpty());
    }

    /** The screen updates PrayersManager has broadcast once its times are computed. */
    private long screenUpdates() {
        return shadowOf(app).getBroadcastIntents().stream()
                .filter(intent -> "com.solroren.prayers.action_UPDATE_SCREEN".equals(intent.getAction())).count();
    }

    /** Waits until PrayersManager has stored the n-th change and computed its times, and the time-zone check it starts has run. */
    private void settled(int changes) throws Exception {
        waitFor(() -> screenUpdates() >= changes && workDone(1 + changes));
    }

    /** The receiver's work (following turned on, then a time-zone check per change) has all run. */
    private boolean workDone(int works) {
        try {
            List<WorkInfo> done = WorkManager.getInstance(app).getWorkInfosByTag(LocationWorker.class.getName()).get();
            return done.size() == works && done.stream().allMatch(work -> work.getState().isFinished());
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The network provider reports the device at that place, an hour (the update interval) after the last report. */
    private void at(double latitude, double longitude) {
        ShadowSystemClock.advanceBy(Duration.ofHours(1));
        Location location = new Location(LocationManager.NETWORK_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        location.setAccuracy(100);
        location.setTime(time += 3600_000);
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(locations).simulateLocation(location);
    }

    private Notification notification(int id) {
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private String text(int id) {
        return shadowOf(notification(id)).getContentText().toString();
    }
}
