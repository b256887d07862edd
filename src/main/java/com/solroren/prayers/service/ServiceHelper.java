/*
 * Schedules a worker class with given input data as a one-time WorkManager job, tagged with the
 * tag passed to the constructor. beginStartingService reads the process importance and the SDK
 * level to choose a branch. Every branch ends in callWorker, and only the background branches
 * catch failures. On SDK 31+, a ForegroundServiceStartNotAllowedException leads to one retry, and
 * below 31 any Exception is logged. callWorker asks for expedited work and initializes WorkManager
 * itself when getInstance fails.
 */
package com.solroren.prayers.service;

import android.app.ActivityManager;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.ForegroundServiceStartNotAllowedException;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.ListenableWorker;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import com.solroren.update.utils.Logger;

import java.util.Locale;

/**
 * Helper to start background work through the WorkManager API.
 */

public class ServiceHelper {

    /**
     * Used only to obtain the WorkManager instance.
     */
    private Context m_Context;
    /**
     * Added to every request so that WorkManager can look up or cancel these jobs by tag.
     */
    private String m_sTag;

    public ServiceHelper(Context context, String tag) {
        m_Context = context;
        m_sTag = tag;
    }

    /**
     * Calls the backgroundworker to beginStartingService
     * Default implementation uses Workermanager API
     *
     * @param intent      only used for logging
     * @param workerData  input data for the worker
     * @param workerClass the worker to run
     */
    public void beginStartingService(Intent intent, Data workerData, Class<? extends ListenableWorker> workerClass) {
        // Only the intent's component name is read; "null" is logged when it has none.
        Logger.d("ServiceHelper: beginStartingService(), Intent class" + (intent.getComponent() != null ? String.format(Locale.US, "component name: %s", intent.getComponent().getClassName()) : null));


        // some API calls are changed specially if started from foreground
        ActivityManager.RunningAppProcessInfo myProcessInfo = new ActivityManager.RunningAppProcessInfo();
        // Fills in the importance of this app's own process.
        ActivityManager.getMyMemoryState(myProcessInfo);
        // Foreground and visible processes are treated alike here.
        if (myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND || myProcessInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
            if (Build.VERSION.SDK_INT >= 31) {

                Logger.d("ServiceHelper: beginStartingService(), Calling callWorker");

                callWorker(workerData, workerClass);
            } else {
                // use the normal start
                Logger.d("ServiceHelper: beginStartingService(), Calling callWorker");

                callWorker(workerData, workerClass);
            }
        } else {
            // Process was started from background.

            // Use the latest recommended method to comply within background execution limits
            if (Build.VERSION.SDK_INT >= 31) {
                // ForegroundServiceStartNotAllowedException exists only from API 31, so it is
                // caught only in this branch.
                try {
                    Logger.d("ServiceHelper: beginStartingService(), Calling callWorker importance: " + myProcessInfo.importance);

                    callWorker(workerData, workerClass);
                } catch (ForegroundServiceStartNotAllowedException e) {
                    Logger.e("ReminderReceiver: beginStartingService(), ForegroundServiceStartNotAllowedException: " + e.getMessage());

                    try {
                        // Retries once; a BackgroundServiceStartNotAllowedException from the retry
                        // is caught, and any other exception leaves the method.
                        callWorker(workerData, workerClass);

                    } catch (BackgroundServiceStartNotAllowedException e1) {
                        try {
                            // Logs the message of the first exception, e, not of e1.
                            Logger.e("ReminderReceiver: beginStartingService(), BackgroundServiceStartNotAllowedException: " + e.getMessage());
                        } catch (BackgroundServiceStartNotAllowedException e2) {
                            Logger.e("ReminderReceiver: beginStartingService(), BackgroundServiceStartNotAllowedException: " + e.getMessage());
                        }
                    }

                }
            } else {

                // use callWorker in worker
                try {
                    Logger.d("ServiceHelper: beginStartingService(), Calling callWorker importance: " + myProcessInfo.importance);

                    // Below API 31, any Exception from scheduling is logged and not rethrown.
                    callWorker(workerData, workerClass);
                } catch (Exception e) {
                    Logger.e("ServiceHelper: beginStartingService(), Calling callWorker() Exception: " + e.getMessage());
                }
            }
        }

    }

    private void callWorker(Data workerData, Class<? extends ListenableWorker> workerClass) {
        Logger.d("ServiceHelper: callWorker(), Use Worker");

        // If the app has no expedited quota left, the job runs as regular work instead of being
        // rejected.
        OneTimeWorkRequest.Builder workBuilder = new OneTimeWorkRequest.Builder(workerClass)
                .setInputData(workerData).addTag(m_sTag)
                .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);

        WorkManager workManager = null;
        try {
            // getInstance throws IllegalStateException when WorkManager has not been initialized;
            // the catch then initializes it with INFO as the minimum log level and fetches it
            // again.
            workManager = WorkManager.getInstance(m_Context);
        } catch (IllegalStateException e) {
            Logger.v(ServiceHelper.this, "IllegalStateException(" + e.getMessage() + ")");
            Configuration workManagerConfiguration = new Configuration.Builder().setMinimumLoggingLevel(android.util.Log.INFO).build();
            WorkManager.initialize(m_Context, workManagerConfiguration);
            workManager = WorkManager.getInstance(m_Context);
        }

        // Enqueue returns without waiting; the worker runs later on WorkManager's own threads.
        workManager.enqueue(workBuilder.build());
    }
}
