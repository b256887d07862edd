/*
 * Receives location broadcasts and hands their data to LocationWorker through WorkManager.
 * onReceive keeps the context in a field for beginStartingService. Below API 31 it first copies
 * the action and extras into a fresh explicit intent aimed at this receiver. beginStartingService
 * turns the intent into work input with LocationInfo.fromIntent and passes both to ServiceHelper
 * while holding a lock. callWorker is a static path that enqueues the work request directly, and
 * getIntent builds intents this receiver accepts.
 */
package com.solroren.prayers.service.location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.work.Configuration;
import androidx.work.Data;
import androidx.work.OneTimeWorkRequest;
import androidx.work.OutOfQuotaPolicy;
import androidx.work.WorkManager;

import app.util2.LogFileManager;

import com.solroren.prayers.service.ServiceHelper;

import app.data.LocationInfo;

public class LocationChangeReceiver extends BroadcastReceiver {

    /**
     * The lock is static, so hand-offs from separate receiver instances run one at a time.
     */
    private static final Object lock = new Object();
    /**
     * Set at the start of each onReceive; beginStartingService reads it, so it depends on
     * onReceive having run first.
     */
    private Context context;

    private void beginStartingService(Intent intent) {
        String action = intent.getAction();

        synchronized (lock) {
            try {
                // Logs only the part from the last dot, for example ".FOO" for action "a.b.FOO". A
                // null action or one without a dot throws, and the log line is skipped.
                String s2 = action.substring(action.lastIndexOf('.'));
                LogFileManager.logDebug("LocationChangeReceiver: beginStartingService(), action: " + s2);
            } catch (Exception ignored) {
            }

            ServiceHelper wm = new ServiceHelper(this.context, "Location");
            Data inputData = LocationInfo.fromIntent(intent);
            wm.beginStartingService(intent, inputData, LocationWorker.class);
        }
    }

    public static void callWorker(Intent intent, Context context) {
        Data inputData = LocationInfo.fromIntent(intent);
        LogFileManager.logDebug("LocationChangeReceiver: callWorker(), Use Worker");
        OneTimeWorkRequest.Builder workBuilder =
                new OneTimeWorkRequest.Builder(LocationWorker.class)
                        // Use setInputData to pass a Data object
                        .setInputData(inputData)
                        .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST);
        WorkManager workManager;

        try {
            // getInstance throws IllegalStateException when WorkManager has not been initialized.
            // It is then initialized here with its own Configuration and fetched again.
            workManager = WorkManager.getInstance(context);
        } catch (IllegalStateException e) {
            LogFileManager.logVerbose("LocationChangeReceiver: callWorker(), IllegalStateException(" + e.getMessage() + ")");
            WorkManager.initialize(context, new Configuration.Builder().setMinimumLoggingLevel(4).build());
            workManager = WorkManager.getInstance(context);
        }
        workManager.enqueue(workBuilder.build());
    }

    /**
     * Builds an explicit intent for this receiver. A null action and zero flags are left off, and
     * the location id always goes into extra_location_id.
     */
    public static Intent getIntent(Context context, String intentAction, int flags, int locationId) {
        LogFileManager.logDebug("LocationChangeReceiver: getIntent(), action: " + intentAction);
        Intent intent = new Intent(context, LocationChangeReceiver.class);
        if (intentAction != null) intent.setAction(intentAction);
        if (flags != 0) intent.addFlags(flags);
        intent.putExtra("extra_location_id", locationId);
        return intent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.context = context;
        if (Build.VERSION.SDK_INT >= 31) {
            beginStartingService(intent);
        } else {
            LogFileManager.logDebug("LocationChangeReceiver: onReceive(), "+
                    "action = '" + intent.getAction() + "' " + intent);
            Intent newIntent = new Intent();
            newIntent.setClass(context, LocationChangeReceiver.class);
            newIntent.setAction(intent.getAction());
            newIntent.putExtras(intent);
            beginStartingService(newIntent);
        }
    }
}
