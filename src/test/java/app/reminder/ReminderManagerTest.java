/*
 * Runs the reminder chain under Robolectric. Each test writes reminder preferences, places a
 * prayer a set time ahead with prayerIn, and starts PrayersScreen so that its start books the
 * alarms. It then fires those alarms in order and checks the notifications, the started services
 * and the alarm booked next. The order of steps matters: reminderAlarm is read only after the
 * previous alarm has fired, because firing is what books the next one. The wakeup-screen test
 * skips the alarms. It builds the reminder data itself and opens PrayerWakeupScreen directly.
 */
package app.reminder;

import static host.Alarms.fire;
import static host.Alarms.prayerIn;
import static host.Alarms.reminderAlarm;
import static host.Alarms.runWork;
import static host.Alarms.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.TextView;

import com.solroren.prayers.service.reminder.NotificationSoundService;
import com.solroren.prayers.ui.activity.AzanScreen;
import com.solroren.prayers.ui.activity.PrayerWakeupScreen;
import com.solroren.prayers.ui.activity.PrayersScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.Locale;

import app.res2.RawResources;
import app.res2.ViewIdResources;

import host.Fresh;

/**
 * The reminder chain as Android runs it: the program's start books the next prayer's reminders
 * and sets an alarm for the first; AlarmManager fires it at ReminderReceiver, which enqueues
 * ReminderWorker; the worker hands it to ReminderManager, which notifies and sets the next alarm.
 * Settings are written where RemindersScreen keeps them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReminderManagerTest {
    /**
     * These prayer indices are passed to prayerIn and stored as the wakeup's relative prayer
     * index. Fajr is 0 and Asr is 3 in that order.
     */
    private static final int FAJR = 0, ASR = 3;
    private final Application context = RuntimeEnvironment.getApplication();
    /**
     * A package name plus "_preferences", opened with mode 0 (MODE_PRIVATE), is the file Android's
     * default shared preferences use.
     */
    private final SharedPreferences prefs =
            context.getSharedPreferences(context.getPackageName() + "_preferences", 0);
    /**
     * Each test runs under this rule; the tests share no state through fields.
     */
    @Rule
    public final ExternalResource freshProcess = Fresh.processRule();

    /**
     * The posted notification is read from the shadow NotificationManager by id. The later
     * assertNull checks rely on it being null once a notification is cancelled or was never
     * posted.
     */
    private Notification notification(int id) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
    }

    /**
     * Asr is 30 000 ms ahead and the lead is 5 minutes, so the before-alarm's trigger already lies
     * 270 000 ms in the past. It is still booked at asr minus 300 000, and firing it by hand
     * delivers it.
     */
    @Test
    public void startingSchedulesTheBeforeReminderAndFiringItNotifiesThenTheAzanPlaysItsTone() throws Exception {
        // "true;5" turns the before-Asr reminder on with a 5-minute lead. The azan tone value is
        // the one whose sound the test later expects to be RawResources.medina.
        prefs.edit().putString("preference_before_asr_reminder", "true;5")
                .putString("preference_audio_azan", "99906").commit();
        long asr = prayerIn(ASR, 30_000);
        // setup() runs the activity through create, start and resume. Idling the main looper then
        // runs work the start posted, before any alarm is read.
        Robolectric.buildActivity(PrayersScreen.class).setup();
        ShadowLooper.idleMainLooper();

        ShadowAlarmManager.ScheduledAlarm before = reminderAlarm();
        // 5 * 60 000 ms gives a trigger 300 000 ms before Asr.
        assertEquals(asr - 5 * 60_000, before.triggerAtTime);
        fire(before);
        Notification shown = notification(ViewIdResources.reminderBeforeAzan);
        assertEquals("Asr soon", shown.extras.getString(Notification.EXTRA_TITLE));
        // The "h:mm" pattern in Locale.US gives a 12-hour time without a leading zero, for example
        // 3:30.
        assertEquals("Asr is at " + new SimpleDateFormat("h:mm", Locale.US).format(asr) + ".",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Firing the before-reminder books the azan alarm, at Asr itself.
        ShadowAlarmManager.ScheduledAlarm azan = reminderAlarm();
        assertEquals(asr, azan.triggerAtTime);
        ShadowApplication app = shadowOf(context);
        // The loop has an empty body on purpose: it drains every service started so far. The
        // getNextStartedService call after the azan then returns the sound service that this azan
        // started.
        while (app.getNextStartedService() != null) {
        }
        waitFor(asr);
        fire(azan);
        shown = notification(ViewIdResources.reminderAzan);
        assertEquals("Asr", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It is time for the Asr prayer.", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        Intent sound = app.getNextStartedService();
        assertEquals(NotificationSoundService.class.getName(), sound.getComponent().getClassName());
        assertEquals("android.resource://" + context.getPackageName() + "/" + RawResources.medina,
                sound.getStringExtra("SOUND_URI"));

        // The saved intent of the full-screen PendingIntent is the one that would open AzanScreen.
        // Building the activity from it shows that the prayer name travels in that intent.
        Intent screen = shadowOf(shown.fullScreenIntent).getSavedIntent();
        assertEquals(AzanScreen.class.getName(), screen.getComponent().getClassName());
        AzanScreen azanScreen = Robolectric.buildActivity(AzanScreen.class, screen).setup().get();
        assertEquals("Asr", ((TextView) azanScreen.findViewById(ViewIdResources.txtAzanPrayerName)).getText().toString());
    }

    /**
     * Fajr is 630 000 ms ahead and the wakeup comes 15 minutes before it, so its trigger is 270
     * 000 ms in the past.
     */
    @Test
    public void theWakeupSnoozesIsDismissedAndItsSnoozedAlarmIsThenSkipped() throws Exception {
        // The wakeup is enabled ("true;0") and tied to Fajr. It rings 15 minutes early ("true;15")
        // and snoozes for 5 minutes ("true;5").
        prefs.edit().putString("preference_wakeup_reminder_enabled", "true;0")
                .putInt("preference_wakeup_relative_prayer_index", FAJR)
                .putString("preference_before_azan_wakeup_reminder", "true;15")
                .putString("preference_snooze_period", "true;5").commit();
        long fajr = prayerIn(FAJR, 10 * 60_000 + 30_000);
        Robolectric.buildActivity(PrayersScreen.class).setup();
        ShadowLooper.idleMainLooper();
        ShadowApplication app = shadowOf(context);

        ShadowAlarmManager.ScheduledAlarm wakeup = reminderAlarm();
        assertEquals(fajr - 15 * 60_000, wakeup.triggerAtTime);
        // Drains any services started so far, so that the next getNextStartedService call reads
        // the audio start the wakeup causes.
        while (app.getNextStartedService() != null) {
        }
        waitFor(fajr - 10 * 60_000);
        fire(wakeup);
        Notification shown = notification(ViewIdResources.reminderPrayerWakeup);
        assertEquals("Wake up for Fajr", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Dismiss", shown.actions[0].title.toString());
        assertEquals("Snooze", shown.actions[1].title.toString());
        // The wakeup starts its audio through a service action.
        assertEquals("ACTION_START_PLAY_AUDIO_NO_REMOVE_ACTION", app.getNextStartedService().getAction());
        ShadowAlarmManager.ScheduledAlarm snoozed = reminderAlarm();
        // fajr − 900 000 plus the 300 000 ms snooze is fajr − 600 000. That is also the time
        // waitFor reached before the alarm was fired.
        assertEquals(fajr - 10 * 60_000, snoozed.triggerAtTime);
        // This text uses "hh:mm", a two-digit hour, unlike the "h:mm" of the Asr text.
        assertEquals("The wake-up reminder rings again at " + new SimpleDateFormat("hh:mm", Locale.US).format(snoozed.triggerAtTime) + ".",
                shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the Snooze action enqueues work, and runWork runs it. Afterwards the audio is
        // stopped and the notification is posted again with Dismiss as its only action.
        shown.actions[1].actionIntent.send();
        runWork();
        assertEquals("ACTION_STOP_PLAY_AUDIO_NO_REMOVE_ACTION", app.getNextStartedService().getAction());
        shown = notification(ViewIdResources.reminderPrayerWakeup);
        assertEquals(1, shown.actions.length);
        assertEquals("Dismiss", shown.actions[0].title.toString());

        // Dismiss cancels the notification and stops the audio again.
        shown.actions[0].actionIntent.send();
        runWork();
        assertNull(notification(ViewIdResources.reminderPrayerWakeup));
        assertEquals("ACTION_STOP_PLAY_AUDIO_NO_REMOVE_ACTION", app.getNextStartedService().getAction());

        // The snoozed alarm still fires after the dismissal. It posts nothing and starts no
        // service, and the next alarm booked is the Fajr azan.
        fire(snoozed);
        assertNull(notification(ViewIdResources.reminderPrayerWakeup));
        assertNull(app.getNextStartedService());
        assertEquals(fajr, reminderAlarm().triggerAtTime);
    }

    /** The wakeup screen (below Android 10) left before a choice snoozes as its timer would. */
    @Test
    public void aWakeupScreenLeftBeforeAChoiceSnoozesToTheWakeupNotification() throws Exception {
        prefs.edit().putString("preference_wakeup_reminder_enabled", "true;0")
                .putString("preference_snooze_period", "true;5").commit();
        long fajr = prayerIn(FAJR, 10 * 60_000);
        // The wakeup time is 15 minutes before a Fajr that is 10 minutes ahead, so it lies 5
        // minutes in the past.
        ReminderData wakeup = new ReminderData("", "", FAJR, fajr - 15 * 60_000, fajr, 6);
        Intent screen = new Intent(context, PrayerWakeupScreen.class)
                .putExtra("extra_reminder_info", wakeup.toBundle()).putExtra("extra_allow_snooze", true);
        // The screen is paused before either button is pressed. runWork then runs the work that
        // pausing queued, and that work posts the wakeup notification.
        Robolectric.buildActivity(PrayerWakeupScreen.class, screen).setup().pause();
        runWork();
        assertNotNull(notification(ViewIdResources.reminderPrayerWakeup));
    }
}
