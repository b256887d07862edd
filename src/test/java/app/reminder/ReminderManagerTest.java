package app.reminder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.solroren.prayers.service.reminder.NotificationSoundService;
import com.solroren.prayers.service.reminder.ReminderReceiver;
import com.solroren.prayers.ui.activity.AzanScreen;
import com.solroren.prayers.ui.activity.PrayersScreen;

import androidx.work.WorkManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.time.ZoneOffset;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.prayers.calc.PrayerTimes;
import app.res2.RawResources;
import app.res2.ViewIdResources;
import host.Fresh;
import host.Host;

@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {
    private static final int ASR = 3;
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs =
            context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    private final TimeZone zone = TimeZone.getDefault();

    @Before
    public void freshProcess() throws Exception {
        Fresh.process();
        Host.install();
    }

    @After
    public void restore() throws Exception {
        TimeZone.setDefault(zone);
        Fresh.process();
    }

    /** Puts the device in the zone where today's prayer `kind` comes `ahead` ms from now. */
    private long prayerIn(int kind, long ahead) {
        long target = System.currentTimeMillis() + ahead;
        long offset = 0;
        for (int i = 0; i < 3; i++) {
            TimeZone.setDefault(new SimpleTimeZone((int) offset, "GMT" + ZoneOffset.ofTotalSeconds((int) (offset / 1000)).getId()));
            PrayerTimes.reset();
            long at = PrayerTimes.getInstance(context).getTodayTimes()[kind].getTimestamp();
            offset = (Math.floorMod(offset + at - target + 12 * 3600_000L, 24 * 3600_000L) - 12 * 3600_000L) / 1000 * 1000;
        }
        PrayerTimes.reset();
        return PrayerTimes.getInstance(context).getTodayTimes()[kind].getTimestamp();
    }

    private ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    private ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && ReminderReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as AlarmManager would and lets WorkManager run the reminder work it enqueues. */
    private void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarms().fireAlarm(alarm);
        runWork();
    }

    private void runWork() throws Exception {
        ShadowLooper.idleMainLooper();
        long end = System.currentTimeMillis() + 10_000;
        while (!WorkManager.getInstance(context).getWorkInfosByTag("Reminder").get().stream()
                .allMatch(work -> work.getState().isFinished())) {
            assertTrue("reminder work still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
    }

    private Notification notification(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    @Test
    public void startingSchedulesTheBeforeReminderAndFiringItNotifiesThenTheAzanPlaysItsTone() throws Exception {
        prefs.edit().putString("preference_before_asr_reminder", "true;5")
                .putString("preference_audio_azan", "99906").commit();
        long asr = prayerIn(ASR, 24_000);
        Robolectric.buildActivity(PrayersScreen.class).setup();
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm before = reminderAlarm();
        assertEquals(asr - 5 * 60_000, before.triggerAtTime);
        fire(before);
        Notification shown = notification(ViewIdResources.reminderBeforeAzan);
        assertEquals("Asr soon", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Asr is at " + new SimpleDateFormat("h:mm", Locale.US).format(asr) + ".",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        ShadowAlarmManager.ScheduledAlarm azan = reminderAlarm();
        assertEquals(asr, azan.triggerAtTime);
        ShadowApplication app = shadowOf(context);
        while (app.getNextStartedService() != null) {
        }
        fire(azan);
        shown = notification(ViewIdResources.reminderAzan);
        assertEquals("Asr", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It is time for the Asr prayer.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent sound = app.getNextStartedService();
        assertEquals(NotificationSoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("android.resource://" + context.getPackageName() + "/" + RawResources.medina,
                sound.getStringExtra("SOUND_URI"));

        Intent screen = shadowOf(shown.fullScreenIntent).getSavedIntent();
        assertEquals(AzanScreen.class.getName(), screen.getComponent().getClassName());
        AzanScreen azanScreen = Robolectric.buildActivity(AzanScreen.class, screen).setup().get();
        assertEquals("Asr", ((TextView) azanScreen.findViewById(ViewIdResources.txtAzanPrayerName)).getText().toString());
    }
}
