/*
 * Runs one reminder event as a WorkManager job. The constructor turns the job's input data into an
 * Intent once. startWork then reads that Intent on a one-off background thread and hands it to
 * ReminderManager, sending notification clicks to one handler and the three alarm actions to
 * another. getForegroundInfoAsync supplies a channel-backed notification for when the work runs in
 * the foreground.
 */
package com.solroren.prayers.service.reminder;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.core.app.NotificationCompat;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import app.reminder.ReminderData;
import app.reminder.ReminderManager;
import app.res2.DrawableResources;
import app.util2.LogFileManager;
import app.util2.NotificationHelper;

import androidx.work.ForegroundInfo;

import java.util.concurrent.Executors;

public class ReminderWorker extends ListenableWorker
{
    Context context;
    Intent intent;

    public ReminderWorker(
        Context c,
        WorkerParameters params) {
        super(c, params);
        context = c;
        // Leaves intent null when conversion yields nothing; startWork checks for that and reports
        // failure instead of dispatching.
        intent = ReminderData.dataToIntent(params.getInputData(), context);
    }

    private Notification buildNotification() {
        // The channel must exist before a notification is built against its id, because Android 8
        // and later drop notifications posted to an unknown channel.
        NotificationHelper.ensureChannel(context, "Al-Moazin_App", null);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "Al-Moazin_App");
        builder.setSmallIcon(DrawableResources.ic_launcher_prayers);
        builder.setContentTitle("Sound Service Running");
        builder.setContentText("Al-Moazin reminder manager running");

        return builder.build();
    }

    @Override
    public ListenableFuture getForegroundInfoAsync() {
        LogFileManager.logDebugFrom(this, "");
        Notification notification = buildNotification();

        // The notification id is fixed, so repeated runs reuse one foreground notification rather
        // than stacking new ones.
        return Futures.immediateFuture(new ForegroundInfo(1337, notification));
    }

    @Override
    public ListenableFuture startWork() {
        LogFileManager.logDebugFrom(this, "");
        // A fresh single-thread executor is made per run; shutdown below still lets the submitted
        // task finish, and the thread ends after it.
        ListeningExecutorService executor = MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        ListenableFuture future = executor
            .submit(() -> {
                if (null == intent) {
                    LogFileManager.logErrorFrom(this, "intent is null");
                    return ListenableWorker.Result.failure();
                }

                final String action = intent.getAction();
                // A null action also lands in the warning branch, because equals with a null
                // argument returns false, so substring below never sees null. Unknown actions are
                // logged but still end in success, so WorkManager does not retry them.
                if (!"com.solroren.prayers.action.WAKEUP_BEFORE".equals(action)
                    && !"com.solroren.prayers.action.WAKEUP_AFTER".equals(action)
                    && !"com.solroren.prayers.action.GENERIC_ALARM".equals(action)
                    && !"com.solroren.prayers.action.NOTIFICATION_CLICKED".equals(action)) {
                    LogFileManager.logWarningFrom(this, "Invalid action: " + action);
                } else {
                    // Logs from the last dot on, e.g. ".WAKEUP_AFTER".
                    LogFileManager.logDebugFrom(this, "action: " + action.substring(action.lastIndexOf('.')));
                    // Clicks go to onNotificationClicked. The two wake-up actions and the generic
                    // alarm go to onReminderFired.
                    if ("com.solroren.prayers.action.NOTIFICATION_CLICKED".equals(action)) {
                        ReminderManager.getInstance(context).onNotificationClicked(intent);
                    } else {
                        ReminderManager.getInstance(context).onReminderFired(intent);
                    }
                }

                return ListenableWorker.Result.success();
            });
        executor.shutdown();
        return future;
    }
}
