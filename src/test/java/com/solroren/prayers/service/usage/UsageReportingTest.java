package com.solroren.prayers.service.usage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static host.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.solroren.prayers.FeatureNew;
import com.solroren.prayers.ui.activity.PrayersScreen;
import com.solroren.prayers.ui.widget.PrayersWidgetProvider;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import app.res2.ViewIdResources;
import app.usage.UsageManager;
import host.Fresh;
import host.Host;
import standin.server.StandInServer;
import standin.server.StandInServer.Feature;
import standin.server.StandInServer.UsageReport;
import usage.UsageDatabase;

/**
 * Usage reporting as the app runs it: features count their hits, the SEND_USAGE alarm starts
 * PrayersUsageService, which asks once through a notice that opens the consent dialog on the
 * launcher screen; on consent the counters go to the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class UsageReportingTest {
    private static final String SEND_USAGE = "com.solroren.usage.action.SEND_USAGE";
    private final Application context = RuntimeEnvironment.getApplication();
    private final StandInServer server = new StandInServer();
    private ActivityController<PrayersScreen> screen;

    /** The usage core keeps its context and database in statics. */
    @Before
    public void forgetInstances() throws Exception {
        Fresh.process();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** The launcher starts the app, which sets up the usage core on its worker thread. */
    private void startApp() throws InterruptedException {
        Host.install();
        PreferenceManager.getDefaultSharedPreferences(context).edit().putString("server_url", server.start()).commit();
        screen = Robolectric.buildActivity(PrayersScreen.class).setup();
        waitFor(() -> UsageManager.getContext() != null && UsageManager.getInstance(null).getComponentName() != null);
    }

    private ScheduledAlarm usageAlarm() {
        for (ScheduledAlarm alarm : shadowOf(context.getSystemService(AlarmManager.class)).getScheduledAlarms()) {
            if (SEND_USAGE.equals(shadowOf(alarm.operation).getSavedIntent().getAction())) {
                return alarm;
            }
        }
        return null;
    }

    /** Android starts the service the intent resolves to, and the intent must name the app. */
    private void runStartedUsageService() throws Exception {
        Intent intent;
        do {
            intent = shadowOf(context).getNextStartedService();
        } while (!SEND_USAGE.equals(intent.getAction()));
        Class<?> type = Class.forName(context.getPackageManager().resolveService(intent, 0).serviceInfo.name);
        Service service = Robolectric.buildService(type.asSubclass(Service.class), intent).create().startCommand(0, 1).get();
        waitFor(() -> shadowOf(service).isStoppedBySelf());
    }

    private void fireUsageAlarm() throws Exception {
        ScheduledAlarm alarm = usageAlarm();
        assertNotNull("no usage alarm", alarm);
        shadowOf(context.getSystemService(AlarmManager.class)).fireAlarm(alarm);
        runStartedUsageService();
    }

    private Notification notice() {
        return shadowOf(context.getSystemService(NotificationManager.class))
                .getNotification(ViewIdResources.notificationUsageSender);
    }

    /** Taps the notice: the launcher screen gets its intent and shows the consent dialog. */
    private AlertDialog tapNotice() throws Exception {
        Notification notice = notice();
        context.getSystemService(NotificationManager.class).cancelAll();
        notice.contentIntent.send();
        Intent opened = shadowOf(context).getNextStartedActivity();
        assertEquals(PrayersScreen.class.getName(), opened.getComponent().getClassName());
        screen.newIntent(opened);
        shadowOf(Looper.getMainLooper()).idle();
        return (AlertDialog) ShadowAlertDialog.getLatestDialog();
    }

    /** The dialog runs the button's action through the main looper. */
    private void choose(int button) throws Exception {
        tapNotice().getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static long daysAhead(ScheduledAlarm alarm) {
        return ChronoUnit.DAYS.between(LocalDate.now(),
                Instant.ofEpochMilli(alarm.triggerAtTime).atZone(ZoneId.systemDefault()).toLocalDate());
    }

    @Test
    public void theAlarmAsksOnceAndConsentSendsTheCountedHitsToTheServer() throws Exception {
        startApp();
        // Placing the widget twice counts two hits of its feature.
        for (int i = 0; i < 2; i++) {
            context.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_ENABLED).setClass(context, PrayersWidgetProvider.class));
            shadowOf(Looper.getMainLooper()).idle();
        }
        fireUsageAlarm();

        assertEquals("Usage statistics", notice().extras.getString(Notification.EXTRA_TITLE));
        assertTrue(server.usageReports().isEmpty());
        choose(AlertDialog.BUTTON_POSITIVE);
        runStartedUsageService();

        List<UsageReport> reports = server.usageReports();
        assertEquals(1, reports.size());
        assertEquals("en", reports.get(0).locale());
        int today = (int) ChronoUnit.DAYS.between(LocalDate.of(2012, 1, 1), LocalDate.now());
        List<Feature> features = reports.get(0).features();
        assertEquals(3, features.size());
        assertEquals(FeatureNew.USAGE.mId, features.get(0).id());
        assertTrue(features.get(0).value(), features.get(0).value().matches("(Paid|Lite)\\(-?\\d+\\):0\\(.+\\)"));
        assertEquals(FeatureNew.GUID.mId, features.get(1).id());
        assertEquals(new Feature(FeatureNew.PRAYERS_WIDGET.mId, "0", 2, today), features.get(2));
        for (Feature feature : features) {
            assertEquals(today, feature.recency());
        }
        // Sent: the next report is due in a month, and it goes without asking again.
        assertEquals(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.now().plusMonths(1)), daysAhead(usageAlarm()));
        fireUsageAlarm();
        assertNull(notice());
        assertEquals(2, server.usageReports().size());
    }

    @Test
    public void laterAsksAgainAWeekOnAndIgnoreStopsThePrompts() throws Exception {
        startApp();
        fireUsageAlarm();
        choose(AlertDialog.BUTTON_NEUTRAL);
        assertEquals(7, daysAhead(usageAlarm()));

        fireUsageAlarm();
        choose(AlertDialog.BUTTON_NEGATIVE);
        assertNull(usageAlarm());

        // The app's next process schedules the alarm anew; when it comes, nothing is asked or sent.
        forgetInstances();
        UsageManager.getInstance(context);
        fireUsageAlarm();
        assertNull(notice());
        assertNull(usageAlarm());
        assertTrue(server.usageReports().isEmpty());
    }
}
