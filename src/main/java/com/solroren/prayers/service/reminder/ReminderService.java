/*
 * Processes reminder intents one at a time on an IntentService worker thread while holding a
 * foreground notification. onStartCommand stamps each intent with its own start id and re-enters
 * the foreground. onHandleIntent accepts four actions: NOTIFICATION_CLICKED goes to
 * ReminderManager.handleNotificationClicked, and the wake-up and generic alarm actions go to
 * handleReminder. It then drops foreground state and passes the stamped start id to
 * ReminderReceiver.finishStartingService. getIntentForNotification builds an intent that carries a
 * reminder as a Bundle.
 */
package com.solroren.prayers.service.reminder;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.IntentService;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;

import androidx.core.app.NotificationCompat;

import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.NotificationHelper;

public class ReminderService extends IntentService {
	private final static String THREAD_NAME = "com.solroren.prayers.service.notification.ReminderService";
	/**
	 * Latest start id; onHandleIntent uses it only as a fallback when an intent has no stamped id.
	 */
	private int m_nStartId;

	public ReminderService() {
		super(THREAD_NAME);
	}

	/**
	 * Starts the service in the foreground while providing a relevant
	 * notification visible to the user
	 */
	private void startForeground() {
		// Below Android O no notification is posted; from O on, the channel is created before the
		// notification that refers to it.
		if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O){
			// create the required channels
			NotificationHelper.createNotificationChannels(this, "Al-Moazin_App", null);

			String id = "Al-Moazin_App";
			NotificationCompat.Builder builder = new NotificationCompat.Builder(this, id);
			builder.setSmallIcon(R.drawable.ic_launcher_prayers);
			builder.setContentTitle("Sound Service Running");
			builder.setContentText("Al-Moazin reminder manager running");
			Notification notificationForForeground = builder.build(); // Notification created with builder
			Logger.d("ReminderService: startForeground(), Calling startForeground with Notification");

			// From S on, entering the foreground can throw; both exceptions are logged and
			// swallowed, so handling continues without foreground status.
			if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
				try {
					if (Build.VERSION.SDK_INT >= 33) {
						// On API 33 and up the three-argument form passes a foreground type given
						// as a raw number.
						startForeground(R.id.reminderApp, notificationForForeground, 1024);
					} else {
						startForeground(R.id.reminderApp, notificationForForeground);
					}
				} catch (android.app.ForegroundServiceStartNotAllowedException e) {
					Logger.e("ReminderService: startForeground(), ForegroundServiceStartNotAllowedException: " + e.getMessage());
				} catch (SecurityException e) {
					Logger.e("ReminderService: startForeground(), SecurityException" + e.getMessage());
				}
			} else {
				startForeground(R.id.reminderApp, notificationForForeground);
			}
		} else {
			Logger.d("ReminderService: startForeground(),");
		}
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.d("ReminderService: onCreate(),");
		startForeground();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		m_nStartId = startId;
		if (intent != null) {
			// Stamping the id ties each queued intent to its own start id, because m_nStartId is
			// overwritten by every later start before earlier intents are handled.
			intent.putExtra("extra_start_id", startId);
		}
		Logger.d("ReminderService: onStartCommand(),");
		// Re-posted on every start because onHandleIntent stops the foreground after each intent.
		startForeground();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// The id is read before the null check; the field fallback covers intents that lack the
		// extra.
		int startId = intent != null ? intent.getIntExtra("extra_start_id", m_nStartId) : m_nStartId;
		if (intent == null) {
			Logger.e("ReminderService: onHandleIntent(), intent is null");
			// A null intent returns here, before stopForeground and finishStartingService.
			return;
		}

		String action = intent.getAction();

		// Any other action is only logged, yet still falls through to the foreground teardown and
		// finish below.
		if (!"com.solroren.prayers.action.WAKEUP_BEFORE".equals(action) &&
				!"com.solroren.prayers.action.WAKEUP_AFTER".equals(action) &&
				!"com.solroren.prayers.action.GENERIC_ALARM".equals(action) &&
				!"com.solroren.prayers.action.NOTIFICATION_CLICKED".equals(action)) {
			Logger.w("ReminderService: onHandleIntent(), Invalid Action: " + action);
		} else {
			// The action is non-null here because it matched a constant; the substring keeps the
			// dot, so com.solroren.prayers.action.WAKEUP_BEFORE logs as .WAKEUP_BEFORE.
			Logger.d("ReminderService: onHandleIntent(), Action: " + action.substring(action.lastIndexOf('.')));
			if ("com.solroren.prayers.action.NOTIFICATION_CLICKED".equals(action)) {
				ReminderManager.getInstance(this).handleNotificationClicked(intent);
			} else {
				ReminderManager.getInstance(this).handleReminder(intent);
			}
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			Logger.d("ReminderService: onHandleIntent(), Will stop foreground");
			stopForeground(true);
		}
		// Finishes with the id stamped on this intent, which need not be the latest start id.
		ReminderReceiver.finishStartingService(this, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Logger.d("ReminderService: onDestroy(),");
		stopSelf();
	}

	public static Intent getIntentForNotification(Context context,
												  String action, int flags, Reminder reminder,
												  int actionId) {
		Logger.d("ReminderService: getIntent(), action: " + action);
		Intent intent = new Intent(context, ReminderService.class);
		if (action != null) {
			intent.setAction(action);
		}
		if (flags != 0) {
			intent.addFlags(flags);
		}
		// The reminder is dereferenced unconditionally, so a null reminder throws
		// NullPointerException; its Bundle travels under extra_reminder_info and actionId under
		// extra_notification_action_type.
		Bundle bundle = reminder.writeToBundle();
		intent.putExtra("extra_reminder_info", bundle);
		intent.putExtra("extra_notification_action_type", actionId);
		return intent;
	}
}
