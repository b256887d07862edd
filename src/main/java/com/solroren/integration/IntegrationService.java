/*
 * Receives date-response intents on the service's background worker thread and rebroadcasts their
 * Gregorian date bundle, response bundle and picked index as a screen-update broadcast through the
 * application. Callers start it with beginStartingService, which takes a shared partial wake lock
 * before starting the service. After each intent is handled, finishStartingService asks the
 * service to stop for that start ID and releases the lock only when the stop succeeds. The start
 * ID travels from onStartCommand to onHandleIntent as an intent extra.
 */
package com.solroren.integration;

import android.app.IntentService;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.PowerManager;

import com.solroren.prayers.PrayersApp;
import com.solroren.update.utils.Logger;

public class IntegrationService
    extends IntentService {

  private static final Object mStartingServiceSync = new Object();
  private static final String THREAD_NAME =
      "com.solroren.prayers.service.integration.IntegrationService";

  private static PowerManager.WakeLock mStartingService;

  private static final String EXTRA_START_ID =
      "com.solroren.integration.extra.START_ID";

  public static void beginStartingService(Context context, Intent intent) {
    synchronized (mStartingServiceSync) {
      if (mStartingService == null) {
        mStartingService =
            ((PowerManager) context.getSystemService(Context.POWER_SERVICE))
                .newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "StartingReminderService");
        // With reference counting off, one release drops the lock however many acquires ran, so
        // overlapping starts share one hold.
        mStartingService.setReferenceCounted(false);
      }
      mStartingService.acquire();
      context.startService(intent);
    }
  }

  public static void finishStartingService(Service service, int startId) {
    synchronized (mStartingServiceSync) {
      if (mStartingService != null) {
        // stopSelfResult is true only for the most recent start ID, so the lock stays held while
        // newer intents are still queued.
        if (service.stopSelfResult(startId)) {
          mStartingService.release();
        }
      }
    }
  }

  private int mStartId;

  public IntegrationService() {
    super(THREAD_NAME);
  }

  @Override
  public void onCreate() {
    super.onCreate();
    Logger.d("IntegrationService: onCreate(),");
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    Logger.d("IntegrationService: onDestroy(),");
  }

  @Override
  protected void onHandleIntent(Intent intent) {
    String action = intent.getAction();

    if (!"com.solroren.integration.action.DATE_RESPONSE".equals(action)) {
      Logger.w("IntegrationService: onHandleIntent(), Invalid action: " + action);
    }
    else {
      if ("com.solroren.integration.action.DATE_RESPONSE".equals(action)) {
        handleResponse(intent);
      }
    }
    // Falls back to the last stored start ID when the extra is absent.
    finishStartingService(this, intent.getIntExtra(EXTRA_START_ID, mStartId));
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId) {
    mStartId = startId;
    // Stored per intent because later starts overwrite mStartId before this intent reaches the
    // worker thread.
    intent.putExtra(EXTRA_START_ID, startId);
    return super.onStartCommand(intent, flags, startId);
  }

  private void handleResponse(Intent request) {
    Intent intent = new Intent("com.solroren.prayers.action_UPDATE_SCREEN");
    intent.putExtra("extra_gregorian_date_info",
                    (Bundle) request.getParcelableExtra("extra_gregorian_date_info"));
    intent.putExtra("extra_response_info",
                    (Bundle) request.getParcelableExtra("extra_response_info"));
    // Defaults to -1 when the request carries no index.
    intent.putExtra("extra_picked_date_index",
                    request.getIntExtra("extra_picked_date_index", -1));

    PrayersApp.getApplication().sendBroadcast(intent);
  }
}
