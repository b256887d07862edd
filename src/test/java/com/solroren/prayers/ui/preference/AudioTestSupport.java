package com.solroren.prayers.ui.preference;

import static host.Host.waitFor;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.WorkQuery;

import com.solroren.prayers.service.reminder.ReminderReceiver;

import app.reminder.ReminderData;
import app.settings.RemindersMiniSettings;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeMap;

/** What the audio tests share: the reminder work they wait for, an azan that is due. */
final class AudioTestSupport {
    private AudioTestSupport() {
    }

    /**
     * Books the azan of prayer kind as the one due now (the state the reminder chain keeps after
     * its before-azan reminder) and delivers its alarm to ReminderReceiver. Its start time is
     * recorded as the chain records it, so the widgets that the azan updates resend no alarm of
     * their own for the prayer that the real clock is in (two alarms for one prayer would race).
     */
    static void azanIsDue(Context context, int kind) {
        long time = System.currentTimeMillis() - 5000;
        RemindersMiniSettings reminders = RemindersMiniSettings.getInstance(context);
        TreeMap<Long, Integer> booked = new TreeMap<>();
        booked.put(time, 2);
        reminders.setPrayerTimeReminders(booked);
        reminders.setPrayerStartTime(time);
        reminders.setCurrentPrayerId(kind);
        reminders.setSavedPrayerEventType(1);
        reminders.setNextEventToServe(0);
        String action = "com.solroren.prayers.action.GENERIC_ALARM";
        Bundle extras = new Bundle();
        extras.putString("extra_action_type", "ACTION_TYPE_KICK_OFF_REMINDER");
        extras.putBundle("extra_reminder_info", new ReminderData("azan", action, kind, time, time, 2).toBundle());
        context.sendBroadcast(ReminderReceiver.buildIntent(context, action, 0, extras));
    }

    /** The works in these states, as WorkManager reports them (none before the app first starts it). */
    static List<WorkInfo> work(Context context, WorkInfo.State... states) {
        WorkManager workManager;
        try {
            workManager = WorkManager.getInstance(context);
        } catch (IllegalStateException notStartedYet) {
            return new ArrayList<>();
        }
        try {
            return workManager.getWorkInfos(WorkQuery.Builder.fromStates(Arrays.asList(states)).build()).get();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Waits until at least finished works have succeeded and nothing is left to run, for a few
     * rounds in a row (what one work sends may start another).
     */
    static void workDone(Context context, int finished) throws InterruptedException {
        int[] quiet = {0};
        waitFor(() -> {
            boolean done = work(context, WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED).size() >= finished
                    && work(context, WorkInfo.State.ENQUEUED, WorkInfo.State.RUNNING, WorkInfo.State.BLOCKED).isEmpty();
            quiet[0] = done ? quiet[0] + 1 : 0;
            return quiet[0] >= 5;
        });
    }

    /** The sounds the azan of prayer kind asks the sound service for, once its alarm has been handled. */
    static List<Intent> azanSounds(Application app, int kind) throws InterruptedException {
        int handled = work(app, WorkInfo.State.SUCCEEDED, WorkInfo.State.FAILED).size();
        azanIsDue(app, kind);
        workDone(app, handled + 1);
        return soundsStarted(app);
    }

    /** The intents that asked the sound service to play, oldest first (the queue is emptied). */
    static List<Intent> soundsStarted(Application app) {
        List<Intent> plays = new ArrayList<>();
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getAction() != null && started.getAction().startsWith("ACTION_START_PLAY_AUDIO")) {
                plays.add(started);
            }
        }
        return plays;
    }
}
