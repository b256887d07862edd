/*
 * Runs location work on an IntentService worker thread while holding a foreground notification.
 * Each start request re-enters the foreground in onStartCommand. The queued intent is then handed
 * to FusedLocator on the worker thread. After that the foreground state is dropped and the most
 * recent start id is passed to LocationChangeReceiver.finishStartingService. getIntent builds the
 * explicit intent that targets this service.
 */
package com.solroren.prayers.service.location;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.service.LocationChangeReceiver;
import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.NotificationHelper;

public class LocationService extends IntentService {
	private final static String THREAD_NAME = "com.solroren.prayers.service.location.LocationService";
	/**
	 * Holds only the start id of the most recent onStartCommand call; onHandleIntent reads it
	 * after the location work finishes.
	 */
	private int m_nStartId;

	public LocationService() {
		super(THREAD_NAME);
	}

	/**
	 * Starts the service in the foreground while providing a relevant
	 * notification visible to the user
	 */
	private void startForeground() {
		// Below Android O no notification is posted and the service stays in the background; from
		// O on, the channel is created before the notification that refers to it.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			// create the required channels
			NotificationHelper.createNotificationChannels(this, "Al-Moazin_App", null);

			String id = "Al-Moazin_App";
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
			builder.setSmallIcon(R.drawable.ic_launcher_prayers);
			builder.setContentTitle("Location Service Running");
			builder.setContentText("Al-Moazin is checking your location");
			Notification notificationForForeground = builder.build(); // Notification created with builder
			Logger.d("LocationService: startForeground(), Calling startForeground with Notification");

			// From S on, entering the foreground can throw; both exceptions are logged and
			// swallowed, so the service keeps running without foreground status.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
				try {
					if (Build.VERSION.SDK_INT >= 33) {
						// Declares the location foreground type; R.id.reminderApp is also the
						// notification id ReminderService uses.
						startForeground(R.id.reminderApp, notificationForForeground, ServiceInfo.FOREGROUND_SERVICE_TYPE_LOCATION);
					} else {
						startForeground(R.id.reminderApp, notificationForForeground);
					}
				} catch (android.app.ForegroundServiceStartNotAllowedException e) {
					Logger.e("LocationService: startForeground(), ForegroundServiceStartNotAllowedException: " + e.getMessage());
				} catch (SecurityException e) {
					Logger.e("LocationService: startForeground(), SecurityException" + e.getMessage());
				}
			} else {
				startForeground(R.id.reminderApp, notificationForForeground);
			}
		} else {
			Logger.d("LocationService: startForeground(),");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("LocationService: onCreate(),");
		startForeground();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		m_nStartId = startId;
		Logger.d("LocationService: onStartCommand(),");
		// Called on every start, not just in onCreate, because onHandleIntent stops the foreground
		// after each intent and a later request must post the notification again.
		startForeground();
		// The superclass queues the intent for onHandleIntent on the worker thread.
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		FusedLocator.getInstance(this).handleIntent(intent);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Logger.d("LocationService: onHandleIntent(), Will stop foreground");
			// Passing true also removes the notification.
			stopForeground(true);
		}
		// Runs last, after both the location work and the foreground teardown.
		LocationChangeReceiver.finishStartingService(this, m_nStartId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("LocationService: onDestroy(),");
	}

	public static Intent getIntent(Context context, String action, int flags) {
		Logger.d("LocationService: getIntent(), action: " + action);
		Intent intent = new Intent(context, LocationService.class);
		// For example, getIntent(ctx, null, 0) returns an intent with only the component set, with
		// no action and no flags.
		if (action != null) {
			intent.setAction(action);
		}
		if (flags != 0) {
			intent.addFlags(flags);
		}
		return intent;
	}
}
