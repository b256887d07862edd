package com.solroren.prayers.service;

import static host.Alarms.prayerIn;
import static host.Alarms.reminderAlarm;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;

import com.solroren.prayers.ui.activity.PrayersScreen;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.ExternalResource;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import host.Fresh;

/**
 * The broadcasts Android sends the program (BootReceiver, TimeChangeReceiver, as the manifest
 * registers them) and the reminder alarm PrayersManager books again for them.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemEventsTest {
    private static final int ASR = 3;
    private final Application context = RuntimeEnvironment.getApplication();
    @Rule
    public final ExternalResource freshProcess = Fresh.processRule();

    @Test
    public void bootBooksTheNextPrayersReminder() {
        long asr = prayerIn(ASR, 10 * 60_000);
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        ShadowLooper.idleMainLooper();
        assertEquals(asr, reminderAlarm().triggerAtTime);
    }

    /**
     * The receiver compares the clock's offset from boot with the one saved when reminders were
     * last set, so moving the clock by less than a minute (a network time correction) is ignored.
     */
    @Test
    public void aClockSetAMinuteOrMoreAwayRebooksTheReminderForTheNewTimes() throws Exception {
        long asr = prayerIn(ASR, 10 * 60_000);
        Robolectric.buildActivity(PrayersScreen.class).setup();
        ShadowLooper.idleMainLooper();
        assertEquals(asr, reminderAlarm().triggerAtTime);

        long moved = prayerIn(ASR, 15 * 60_000);
        ShadowSystemClock.advanceBy(Duration.ofSeconds(30));
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        ShadowLooper.idleMainLooper();
        assertEquals(asr, reminderAlarm().triggerAtTime);

        ShadowSystemClock.advanceBy(Duration.ofMinutes(2));
        context.sendBroadcast(new Intent(Intent.ACTION_TIME_CHANGED));
        for (long end = System.currentTimeMillis() + 10_000; reminderAlarm().triggerAtTime != moved; Thread.sleep(10)) {
            assertTrue("not rebooked", System.currentTimeMillis() < end);
            ShadowLooper.idleMainLooper();
        }
    }
}
