package com.solroren.prayers.service.reminder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.solroren.prayers.service.ServiceHelper;

import app.reminder.ReminderData;
import app.util2.LogFileManager;

/**
 * Takes the reminder alarms, notification clicks and wake-up screen replies and hands them to
 * ReminderWorker through WorkManager.
 */
public class ReminderReceiver extends BroadcastReceiver {

    public static Intent buildIntent(Context context, String action, int flags, Bundle extras) {
        LogFileManager.logDebug("ReminderReceiver: buildIntent(), action: " + action);
        Intent intent = new Intent(context, ReminderReceiver.class);
        if (action != null) intent.setAction(action);
        if (flags != 0) intent.addFlags(flags);
        if (extras != null) intent.putExtras(extras);
        return intent;
    }

    /**
     * actionType: 0 snooze, 1 dismiss.
     */
    public static Intent buildClickIntent(Context context, String action, int flags, ReminderData reminderData, int actionType) {
        Intent intent = buildIntent(context, action, flags, null);
        intent.putExtra("extra_reminder_info", reminderData.toBundle());
        intent.putExtra("extra_notification_action_type", actionType);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        LogFileManager.logDebug("ReminderReceiver: onReceive(), action: " + intent.getAction());
        new ServiceHelper(context, "Reminder").beginStartingService(intent, ReminderData.intentToData(intent), ReminderWorker.class);
    }
}
