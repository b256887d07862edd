/*
 * Forwards each received broadcast to LocationService, copying its action and extras, and holds a
 * partial wake lock so the device stays awake while the service starts. The lock is created once,
 * shared through static fields and guarded by one monitor. It is released here when a start
 * attempt fails, or later when the service calls finishStartingService and stopSelfResult accepts
 * its startId.
 */
package com.solroren.prayers.service;

import android.app.ActivityManager;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;

import com.solroren.prayers.service.location.LocationService;
import com.solroren.update.utils.Logger;

public class LocationChangeReceiver extends BroadcastReceiver {

    /**
     * Monitor shared by beginStartingService and finishStartingService, so creating, acquiring and
     * releasing the lock cannot interleave across threads.
     */
    private static final Object mStartingServiceSync = new Object();
    /**
     * Created on the first broadcast and reused afterwards.
     */
    private static PowerManager.WakeLock mStartingService;

    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.d("LocationChangeReceiver: onReceive(), action = '" + intent.getAction() + "' " + intent);
        Intent service = new Intent();
        service.setClass(context, LocationService.class);
        service.setAction(intent.getAction());
        // The service receives the broadcast's extras along with its action.
        service.putExtras(intent);
        beginStartingService(context, service);
    }

    private static void beginStartingService(Context context, Intent intent) {
        synchronized (mStartingServiceSync) {
            // Keeps the device awake until the service calls finishStartingService()
            if (mStartingService == null) {
                PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
                mStartingService = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "iprayers:StartingLocationService");
                // Not reference counted, so one release frees the lock however many times it was
                // acquired. For example, two broadcasts acquire it twice, and a single release
                // drops it.
                mStartingService.setReferenceCounted(false);
            }
            mStartingService.acquire();

            try {
                if (Build.VERSION.SDK_INT >= 26) {
                    ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
                    // Fills myProcess with this process's current importance, which decides
                    // between startService and startForegroundService.
                    ActivityManager.getMyMemoryState(myProcess);
                    // A plain startService is only allowed while the app is in the foreground or visible
                    if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND &&
                            myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) {
                        Logger.d("LocationChangeReceiver: beginStartingService(), Calling startForegroundService: " + myProcess.importance);
                        if (Build.VERSION.SDK_INT >= 31) {
                            try {
                                context.startForegroundService(intent);
                            } catch (ForegroundServiceStartNotAllowedException e) {
                                Logger.e("LocationChangeReceiver: beginStartingService(), ForegroundServiceStartNotAllowedException: " + e.getMessage());
                                // When a foreground start is refused, a plain start is tried
                                // instead. If that is refused too, the lock is released, because
                                // no service will call finishStartingService.
                                try {
                                    context.startService(intent);
                                } catch (BackgroundServiceStartNotAllowedException e2) {
                                    Logger.e("LocationChangeReceiver: beginStartingService(), BackgroundServiceStartNotAllowedException: " + e2.getMessage());
                                    mStartingService.release();
                                }
                            }
                        } else {
                            try {
                                context.startForegroundService(intent);
                            } catch (Exception e) {
                                Logger.e("LocationChangeReceiver: beginStartingService(), Calling startForegroundService(): " + e.getMessage());
                                // The service did not start, so nothing else would release the
                                // lock.
                                mStartingService.release();
                            }
                        }
                    } else {
                        Logger.d("LocationChangeReceiver: beginStartingService(), Calling startService NOT startForegroundService");
                        context.startService(intent);
                    }
                } else {
                    Logger.d("LocationChangeReceiver: beginStartingService(), Calling startService");
                    context.startService(intent);
                }
            } catch(IllegalStateException e) {
                Logger.e("LocationChangeReceiver: beginStartingService(), IllegalStateException(" + e.getMessage() + ")");
                // startService can throw IllegalStateException when a background start is not
                // allowed. The lock is released here for the same reason.
                mStartingService.release();
            }
        }
    }

    public static void finishStartingService(Service service, int startId) {
        synchronized (mStartingServiceSync) {
            if (mStartingService != null) {
                // stopSelfResult returns true only when startId is the most recent start request.
                // If a newer request is still pending, the lock stays held for that later start.
                if (service.stopSelfResult(startId)) {
                    mStartingService.release();
                }
            }
        }
    }

}
