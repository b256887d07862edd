package host;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;
import android.content.Intent;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;

import com.solroren.prayers.service.reminder.ReminderReceiver;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import java.time.ZoneOffset;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import app.prayers.calc.PrayerTimes;

/**
 * The device's clock and AlarmManager for reminder tests. Prayer times are the stored city's wall
 * times in the device's zone, so choosing the zone puts a prayer a chosen lead from now.
 */
public final class Alarms {
    private Alarms() {
    }

    /** Puts the device in the zone where today's prayer `kind` comes `ahead` ms from now; returns its time. */
    public static long prayerIn(int kind, long ahead) {
        Context context = RuntimeEnvironment.getApplication();
        long target = System.currentTimeMillis() + ahead;
        long offset = 0;
        long at = 0;
        for (int i = 0; i < 4; i++) {
            TimeZone.setDefault(new SimpleTimeZone((int) offset,
                    "GMT" + ZoneOffset.ofTotalSeconds((int) (offset / 1000)).getId()));
            PrayerTimes.reset();
            at = PrayerTimes.getInstance(context).getTodayTimes()[kind].getTimestamp();
            offset = (offset + at - target) / 1000 * 1000;
            if (i == 0) {
                // the first step may cross days; later ones only correct it, so the date stays
                offset = Math.floorMod(offset + 12 * 3600_000L, 24 * 3600_000L) - 12 * 3600_000L;
            }
        }
        PrayerTimes.reset();
        return at;
    }

    /**
     * The reminder code takes an alarm up to 25 s early as on time: waits until `time` is at most
     * 20 s away (starting the app may take part of the lead the zone gave).
     */
    public static void waitFor(long time) throws InterruptedException {
        Thread.sleep(Math.max(0, time - 20_000 - System.currentTimeMillis()));
    }

    public static ShadowAlarmManager alarms() {
        Context context = RuntimeEnvironment.getApplication();
        return shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
    }

    /** The pending alarm of the reminder chain (there is one at a time), or null. */
    public static ShadowAlarmManager.ScheduledAlarm reminderAlarm() {
        for (ShadowAlarmManager.ScheduledAlarm alarm : alarms().getScheduledAlarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            if (intent.getComponent() != null
                    && ReminderReceiver.class.getName().equals(intent.getComponent().getClassName())) {
                return alarm;
            }
        }
        return null;
    }

    /** Fires the alarm as AlarmManager would and runs the reminder work it starts. */
    public static void fire(ShadowAlarmManager.ScheduledAlarm alarm) throws Exception {
        alarms().fireAlarm(alarm);
        runWork();
    }

    /** Runs WorkManager's reminder work until none is left, including work that finished work enqueues. */
    public static void runWork() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        long end = System.currentTimeMillis() + 10_000;
        int settled = -1;
        while (true) {
            ShadowLooper.idleMainLooper();
            List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosByTag("Reminder").get();
            boolean finished = works.stream().allMatch(work -> work.getState().isFinished());
            if (finished && works.size() == settled) {
                return;
            }
            settled = finished ? works.size() : -1;
            assertTrue("reminder work still running", System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
    }
}
