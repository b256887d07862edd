/*
 * Runs location work scheduled through WorkManager. The constructor turns the input Data back into
 * an Intent with LocationInfo.toIntent, and startWork hands that intent to FusedLocator on a
 * separate thread, reporting success or failure. getForegroundInfoAsync supplies the notification
 * WorkManager uses when the work must run in the foreground, as expedited work may.
 */
package com.solroren.prayers.service.location;

import app.location.FusedLocator;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;
import androidx.work.ForegroundInfo;
import androidx.work.ListenableWorker;
import androidx.work.WorkerParameters;

import com.google.common.util.concurrent.Futures;
import com.google.common.util.concurrent.ListenableFuture;
import com.google.common.util.concurrent.ListeningExecutorService;
import com.google.common.util.concurrent.MoreExecutors;

import app.util2.LogFileManager;
import app.util2.NotificationHelper;

import java.util.concurrent.Executors;

import app.res2.DrawableResources;

import app.data.LocationInfo;

/**
 * Rebuilds the location intent from the work input data and passes it to FusedLocator off the
 * main thread.
 */
public class LocationWorker extends ListenableWorker {
    /**
     * Both fields are set once in the constructor; startWork treats a null intent as failure.
     */
    Context context;
    Intent intent;

    public LocationWorker(@NonNull final Context appContext, @NonNull WorkerParameters workerParams) {
        super(appContext, workerParams);
        this.context = appContext;
        this.intent = LocationInfo.toIntent ( workerParams.getInputData(), this.context );
    }

    private Notification buildNotification(){
        String channelId = "Al-Moazin_App";

        // The channel is created if needed before the notification refers to it.
        NotificationHelper.ensureChannel(context, channelId, null);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, channelId)
                .setSmallIcon( DrawableResources.ic_launcher_prayers)
                .setContentTitle("Location Service Running")
                .setContentText("Al-Moazin is checking your location");

        return builder.build();
    }

    @NonNull
    @Override
    public ListenableFuture<ForegroundInfo> getForegroundInfoAsync() {
        int notificationId = 1337;
        LogFileManager.logDebugFrom(this, "");
        // The notification is built at once, so the returned future is already complete.
        return Futures.immediateFuture(new ForegroundInfo(notificationId, buildNotification()));
    }

    @NonNull
    @Override
    public ListenableFuture<ListenableWorker.Result> startWork() {
        LogFileManager.logDebugFrom(this, "");
        LocationWorker worker = this;
        // Each call makes a new single-thread executor, so the job runs off the thread that calls
        // startWork.
        ListeningExecutorService executor =
                MoreExecutors.listeningDecorator(Executors.newSingleThreadExecutor());
        ListenableFuture<ListenableWorker.Result> future = executor.submit(
                () -> {
                    if ( worker.intent == null ) {
                        LogFileManager.logError("LocationWorker: startWork(), intent is null");
                        return ListenableWorker.Result.failure();
                    }
                    FusedLocator.getInstance(worker.context).handleIntent(worker.intent);
                    return ListenableWorker.Result.success();
                }
        );
        // shutdown lets the submitted task finish and then lets the thread end, so the executor
        // does not outlive the work.
        executor.shutdown();
        return future;
    }
}
