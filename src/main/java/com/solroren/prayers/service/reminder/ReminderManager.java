package com.solroren.prayers.service.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.media.AudioManager;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.provider.CalendarContract;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.solroren.prayers.MiniSettings;
import com.solroren.prayers.RemindersMiniSettings;
import com.solroren.prayers.Settings;
import com.solroren.prayers.calc.Prayer;
import com.solroren.prayers.calc.PrayerTimes;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.ui.activity.AzanScreen;
import com.solroren.prayers.ui.activity.PrayerWakeupScreen;
import com.solroren.prayers.ui.widget.PrayersWidgetProvider;
import com.solroren.prayers.ui.widget.PrayersWidgetProviderOld;
import com.solroren.prayers.util.CalendarHelper;
import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.MediaHelper;
import com.solroren.prayers.util.NotificationActions;
import com.solroren.prayers.util.NotificationHelper;
import com.solroren.prayers.util.NotificationHelper.AfterSoundAction;
import com.solroren.utils.LanguageUtils;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * Singleton whose context is swapped on each getInstance call with a non-null context, so every
 * later settings, notification and system-service lookup uses the context of the most recent
 * caller.
 */
public class ReminderManager {
  /**
   * Created lazily by init on the first getInstance call; nothing shown here clears it again, so
   * the timeline map, stage and handle time live as long as the process.
   */
  private static ReminderManager ms_Instance = null;
  private static final int nMINUTES_TO_IGNORE = 2; // two minutes 
  /**
   * Stages of one prayer's handling, stored in m_nCurrentPrayerEventType and mirrored to settings;
   * the kickOff methods compare against them to refuse an event that arrives out of order.
   * EVENT_LAST bounds the index used to read PrayerEventMessage.
   */
  private static final int INITIAL_EVENT = 0; 
  private static final int AZAN_EVENT_NEXT=1; 
  private static final int AZAN_EVENT_DONE=2;
  private static final int AFTER_AZAN_EVENT_DONE=3; 
  private static final int SILENT_EVENT_STARTED=4; 
  private static final int EVENT_LAST=SILENT_EVENT_STARTED; 
  /**
   * Named values for setReminder's bWakeUpRequired argument; YES makes fireReminder use
   * RTC_WAKEUP.
   */
  private static final boolean bDEVICEWAKEUP_NO = false;
  private static final boolean bDEVICEWAKEUP_YES = true;
  /**
   * These are passed as setReminder's bForceFire argument, so YES there makes setReminder arm an
   * alarm for the entry right away and NO only records it in the map.
   */
  private static final boolean bSTREAM_MUTE_NO = false;
  private static final boolean bSTREAM_MUTE_YES = true;
  // NOTE: These strings should match the event values above
  static final List<String> PrayerEventMessage = 
      Arrays.asList("Initial State",       // 0 
                    "Azan is next", // 1
                    "Azan event called", // 2 
                    "After Azan called", // 3 
                    "Silent started");    // 4
  
  /**
   * Wall-clock time taken once at the start of handleReminder; kickOffAzan measures lateness from
   * it and snoozePrayerWakeup passes it to setReminder as the current time. It stays 0 until the
   * first handleReminder call.
   */
  private long m_lNowFromHandle = 0;
  /**
   * Written into the DESCRIPTION of every calendar event this class inserts, and matched
   * case-insensitively in clearSystemCalendarEvent so that only those events get deleted.
   */
  private final String m_sDescription;
  /**
   * Fetched lazily in handleReminder; while it is null, every call-state check treats the phone as
   * idle.
   */
  private TelephonyManager m_TelephonyManager;
  // the current event type. -1 don't care until it is initialized later
  private int m_nCurrentPrayerEventType = -1;
  // Keep track of the alarms to be able to skip in case of an event is too 
  // late 
  private Map<Long, Integer> m_SortedMapReminders=new TreeMap<>();
  /**
   * Replaced by getInstance and by scheduleReminders; every method here reads settings and system
   * services through it.
   */
  Context m_Context; 
  private ReminderManager() {
    m_sDescription = "Al-Moazin Event";
  }
  
  /**
   * Always builds a fresh instance, even when one already exists; getInstance only calls it while
   * ms_Instance is null.
   */
  private static void init() {
    Logger.v("ReminderManager: init(),");
    if (ms_Instance != null) {
      Logger.d("ReminderManager: init(), already initialized.");
    }

    ms_Instance = new ReminderManager();
  }

  /**
   * A null context is logged with the caller trace but still returns the singleton, which keeps
   * the previous m_Context. If no non-null context was ever passed, m_Context stays null.
   */
  public static ReminderManager getInstance(Context context) {
    if (context == null) {
      Logger.e ("ReminderManager: getInstance(), context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace (ReminderManager.class.getSimpleName()));
    }
    if (ms_Instance == null) {
      init();
    } 
    if (context != null) {
      // The locale-adjusted context is the one stored, so string resources loaded later follow the
      // app's language setting.
      Context context_updated= LanguageUtils.setContextLocaleIfNeeded(context);
      ms_Instance.m_Context = context_updated;
    }
    
    return ms_Instance;
  }
  
  /**
   * Handles taps on notification action buttons that ReminderReceiver forwards as
   * NOTIFICATION_CLICKED. The reminder comes from the "extra_reminder_info" bundle, and the
   * reminder's action selects the before-wakeup branch, the after-wakeup branch or the silent
   * branch. Nothing happens when the bundle is missing or cannot be unparcelled.
   */
  public void handleNotificationClicked(Intent intent) {
    Bundle extras = intent.getExtras();
    Bundle bundle = null;
    Reminder reminder = null;

    if (extras != null) {
      try {
        // A BadParcelableException leaves bundle null, so reminder stays null and the method ends
        // at the "No reminder info sent" log.
        bundle = extras.getBundle("extra_reminder_info");
      } catch (BadParcelableException e) {
        Logger.e(this, "Failed to get Bundle" + e.getMessage());
      }
    } else {
      Logger.v(this, "Extras is Null");
    }
    if (bundle != null) {
      reminder = new Reminder(bundle);
    }

    if (reminder != null) {
      String action = reminder.getAction(); 
      // extras is non-null whenever reminder is non-null. The level is the last argument given to
      // ReminderReceiver.getIntentForNotification: 0 for the snooze buttons and 1 for the close
      // buttons built below and in snoozePrayerWakeup.
      int level = extras.getInt("extra_notification_action_type");

      Logger.d(this, "action:" + action + ", reminder :" +
                reminder.getType() + ", " + Prayer.timeToString(reminder.getReminderTime(), 50) + ", ReminderType:" + Reminder.TYPE_REMINDERS[reminder.getType()] 
  );
      RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);

      if ("com.solroren.prayers.action.WAKEUP_BEFORE".equals(action)) {
        // On Q and later the wakeup sound plays from NotificationSoundService, so it is stopped
        // before either snooze or dismiss is handled.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          stopWakeupAudio(m_Context);
          if (level == 0) {
            Logger.d(this , "Clicking PrayerWakeup notification: Before: SNOOZE");
            // Use intent to call the same receiver and kick off the actual pending intent
            NotificationActions notificationActions = new NotificationActions();
            // The new close button re-enters this method with level 1, so a later tap takes the
            // dismiss branch. It uses request code 2 with FLAG_CANCEL_CURRENT, like the close
            // button built in snoozePrayerWakeup, so the earlier PendingIntent is replaced rather
            // than duplicated.
            Intent intentClicked = ReminderReceiver.getIntentForNotification (m_Context, 
                "com.solroren.prayers.action.NOTIFICATION_CLICKED" , 0, reminder, 1); //cancel
            PendingIntent peClose = PendingIntent.getBroadcast(m_Context, 2, intentClicked, 
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationActions.addItem(android.R.drawable.ic_notification_clear_all, m_Context.getString(R.string.txt_dismiss), peClose);
            // Swaps the buttons on the existing wakeup notification, leaving only dismiss once the
            // user has pressed snooze.
            NotificationHelper.getInstance(m_Context).setActionsForNotification (m_Context, 
                R.id.reminderPrayerWakeup, notificationActions);
          } else {
            // Dismiss marks the first type-6 entry in the stored timeline as 9. kickOffReminder
            // does nothing for 9, and handleReminder skips a 9 when it picks the next alarm, so
            // the remaining before-azan wakeup is dropped.
            Logger.v(this , "Clicking PrayerWakeup notification: Before: DISMISS" );
            // user is dismissing wakeup it now so clear it
            deleteAReminder(6);
            clearOneOldNotification(R.id.reminderPrayerWakeup);
          }
        } else {
          // Before Q the notification carries no snooze button, so any tap dismisses the wakeup.
          Logger.v(this , "Clicking PrayerWakeup notification: Before: DISMISS NEXT WAKEUP" );
          deleteAReminder(6);
          clearOneOldNotification(R.id.reminderPrayerWakeup);
        }
      } else
      if ("com.solroren.prayers.action.WAKEUP_AFTER".equals(action)) {
        // Mirrors the before-azan branch for the after-azan wakeup: type 7 instead of 6, same
        // request codes and the same notification id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          stopWakeupAudio(m_Context);
          if (level == 0) {
            Logger.d(this , "Clicking PrayerWakeup notification: After: SNOOZE");
            // Use intent to call the same receiver and kick off the actual pending intent
            NotificationActions notificationActions = new NotificationActions();
            Intent intentClicked = ReminderReceiver.getIntentForNotification (m_Context, 
                "com.solroren.prayers.action.NOTIFICATION_CLICKED" , 0, reminder, 1); //cancel
            PendingIntent peClose = PendingIntent.getBroadcast(m_Context, 2, intentClicked, 
                PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationActions.addItem(android.R.drawable.ic_notification_clear_all, m_Context.getString(R.string.txt_dismiss), peClose);
            NotificationHelper.getInstance(m_Context).setActionsForNotification (m_Context, 
                R.id.reminderPrayerWakeup, notificationActions);
          } else {
            Logger.v(this , "Clicking PrayerWakeup notification: After: DISMISS" );
            // user is dismissing wakeup it now so clear it
            deleteAReminder(7);
            clearOneOldNotification(R.id.reminderPrayerWakeup);
          }
        } else {
          Logger.v(this , "Clicking PrayerWakeup notification: After: DISMISS NEXT WAKEUP" );
          deleteAReminder(7);
          clearOneOldNotification(R.id.reminderPrayerWakeup);
        }
      } else
      if (reminder.getType() == 8 && rms.isSilentModeActive (reminder.getPrayerId())) {
        // Reached from the close button of showAfterAzanSilentNotification, whose reminder is type
        // 8. It restores the ringer mode saved when silencing started, then marks the silent-end
        // entry (type 4) as deleted so its later alarm does not restore a second time.
        setUserRingerAndStreamMode (false, bRESTORE_AS_STORED_BEFORE);
        deleteAReminder(4);
        clearOneOldNotification(R.id.reminderSilent);
      } else {
        Logger.e(this , "Invalid case!!");
      }
    } else {
      Logger.d(this , "No reminder info sent");
    }
  }
  
  private static final boolean bRESTORE_RINGER =false; 
  /**
   * Second-argument values for setUserRingerAndStreamMode: false logs when no saved ringer mode
   * exists, true keeps quiet. bSET_SILENT is the first argument; its negation means restore.
   */
  private static final boolean bRESTORE_AS_STORED_BEFORE =false; 
  private static final boolean bRESTORE_AS_MAYBE_STORED =true; 
  private static final boolean bSET_SILENT =true; 
  
  /*
   * Stop the wakeup audio by sending ACTION_STOP_PLAY_AUDIO_NO_REMOVE_ACTION intent
   *   for the service
   */
  private void stopWakeupAudio(Context context) {
    // Sends the NO_REMOVE_ACTION stop request to NotificationSoundService with startService; the
    // zero and null arguments carry no sound or volume.
    Intent startIntent = NotificationSoundService.getIntent(context, "ACTION_STOP_PLAY_AUDIO_NO_REMOVE_ACTION", 0, null,/*volumeMax*/0, 0 );
    context.startService(startIntent);
  }
  
  /* Mark the first reminder of the given type as deleted so it is skipped
   * when its time comes.
   */
  private void deleteAReminder(int nReminderType) {
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    Map<Long, Integer> TempSortedMapReminders = new TreeMap<Long, Integer>(rms.getNextReminders());
    Set<Long> keys = TempSortedMapReminders.keySet();
    for (Long key : keys) {
      if (TempSortedMapReminders.get(key).equals (nReminderType)) {
        // found you... set type as deleted 
        TempSortedMapReminders.put(key, 9);
        Logger.d(this, Reminder.TYPE_REMINDERS[nReminderType]);
        
        // The field and the settings are updated together, so later reads in this process and
        // after a restart see the same deletion.
        m_SortedMapReminders=new TreeMap<Long, Integer>(TempSortedMapReminders);
        rms.setNextReminders(TempSortedMapReminders);
        break;
      }
    }
  }


  /* Find the reminder's time
   */
  private long getTimeOfAReminder(int nReminderType) {
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    Map<Long, Integer> TempSortedMapReminders = new TreeMap<Long, Integer>(rms.getNextReminders());
    Set<Long> keys = TempSortedMapReminders.keySet();
    for (Long key : keys) {
      if (TempSortedMapReminders.get(key).equals (nReminderType)) {
        Logger.d(this, Reminder.TYPE_REMINDERS[nReminderType]);
        return key;
      }
    }
    return 0;
  }
  

  /**
   * Entry point for alarms delivered through ReminderReceiver. For GENERIC_ALARM it first works
   * out which timeline entry is due, since the alarm may come early, late or twice, and rewrites
   * the reminder's type and time to that entry. Then it runs the event for
   * ACTION_TYPE_KICK_OFF_REMINDER and arms the next alarm, or runs the end handler for
   * ACTION_TYPE_END_OF_REMINDER. Any other action throws IllegalStateException once a reminder has
   * been decoded.
   */
  public void handleReminder(Intent intent) throws IllegalStateException {
    // Taken once so the index lookups, the lateness check in kickOffAzan and any snooze
    // rescheduling all measure against the same instant.
    m_lNowFromHandle = new Date().getTime ();
    
    Bundle extras = intent.getExtras();
    Bundle bundle = null;
    Reminder reminder = null;

    if (extras != null) {
      try {
        bundle = extras.getBundle("extra_reminder_info");
      } catch (BadParcelableException e) {
        Logger.e(this, "Failed to get Bundle: " + e.getMessage());
      }
    } else {
      Logger.v(this, "Extras is Null");
    }
    if (bundle != null) {
      reminder = new Reminder(bundle);
    }
    
    String action = intent.getAction();
    String actionType="";
    try {
      // When extras is null this throws NullPointerException, a RuntimeException, so the catch
      // below leaves actionType as "" and neither dispatch branch runs.
      actionType = extras.getString("extra_action_type");
    } catch (RuntimeException e) {
      Logger.e(this, "Runtime exception calling getString, " + e.getMessage());
    }
    if (reminder != null) {
      Logger.d(this, "action: " + action.substring(action.lastIndexOf ('.'))+"(" + actionType+"), reminder:" + Prayer.timeToString(reminder.getReminderTime(), 50) + ", prayer(" + reminder.getPrayerId ()+"):"+ Prayer.timeToString(reminder.getPrayerTime(), 50)); 
               
      // -2 marks "not computed"; the index helpers themselves return -1 when now is before the
      // first entry.
      int nNextEventIdFromNow=-2;
      int nNumReminders=0;
      int nExpectedEventID=0; 
      int nFixedEventIdFromNow=-2;

      if (!"com.solroren.prayers.action.WAKEUP_BEFORE".equals(action) &&
          !"com.solroren.prayers.action.WAKEUP_AFTER".equals(action) &&
          !"com.solroren.prayers.action.GENERIC_ALARM".equals(action)) {
        Logger.v(this, "Invalid action: " + action);
        throw new IllegalStateException("Invalid action: " + action);
      }
      RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
      MiniSettings ms= MiniSettings.getInstance(m_Context);
        
      // We shall clear the time for the next to be served to detect missed 
      //  reminders later
      rms.setLongReminderTimeForTheNextToBeServed(0);
        
      // The next-to-be-served time was just reset to 0 above, which tells fireReminder that the
      // alarm it last armed did arrive; a non-zero value there when the next alarm is armed is
      // what it counts as a miss. The timeline is then reloaded, and oKeyArray gives
      // position-to-time lookup for the indices computed below.
      m_SortedMapReminders=new TreeMap<Long, Integer>(rms.getNextReminders());
        
      Object[] oKeyArray=m_SortedMapReminders.keySet().toArray();
        
      // Only GENERIC_ALARM goes through reconciliation. Wakeup broadcasts sent by
      // kickOffPrayerWakeup skip straight to the action-type dispatch with the reminder they
      // carry.
      int nExpectedEventPrayID= ms.getNextReminderPrayerId();
        
      // An alarm whose prayer id differs from the stored next prayer belongs to a replaced
      // schedule, so it is dropped without running anything or arming another alarm.
      if ("com.solroren.prayers.action.GENERIC_ALARM".equals(action)) {
        // Check if it is the same prayer by comparing the prayerID
        if (nExpectedEventPrayID != reminder.getPrayerId()) {
          Logger.v(this, "expected Pr_ID:" + nExpectedEventPrayID + ", reminder Pr_ID:" + reminder.getPrayerId());
          return;
        }
        m_nCurrentPrayerEventType = rms.getNextReminderEventType();
        nNumReminders = m_SortedMapReminders.size ();
        // Two estimates of the due index. Example with keys 10:00, 10:10, 10:20 and now 10:09:50:
        // the plain lookup gives 0 (10:10 is still ahead), while the fixed lookup gives 1 because
        // 10:10 is within 25 seconds.
        nNextEventIdFromNow=getCurrentEventAndTime (m_SortedMapReminders, m_lNowFromHandle);
        nFixedEventIdFromNow=getCurrentEventAndTimeFixed (m_SortedMapReminders, m_lNowFromHandle);
        // The expected index is the position stored when the previous alarm was armed; comparing
        // it with the estimates tells an early, late, repeated or deleted delivery apart.
        nExpectedEventID= rms.getNextReminderNextEventIndexToServe();
          
        if (Logger.isLoggable()) {
          if (nNextEventIdFromNow != nFixedEventIdFromNow) {
            Logger.d(this, "event id mismatch, unFixed: " + nNextEventIdFromNow +", Fixed: "+ nFixedEventIdFromNow+", expected: " + nExpectedEventID);
          }
          if (nFixedEventIdFromNow < 0) {
            Logger.d(this, "event id -ive, unFixed: " + nNextEventIdFromNow +", Fixed: "+ nFixedEventIdFromNow+", expected: " + nExpectedEventID);
          }
        }
          
        // move to first since we are too early
        if (nNextEventIdFromNow < 0) {  // It is not yet time
          if (Logger.isLoggable()) {
            if (nFixedEventIdFromNow < nNumReminders && nFixedEventIdFromNow >= 0) {
              try {
                Logger.v(this, "Before time: Expected: " + nExpectedEventID + ", matching event: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nFixedEventIdFromNow])] 
                             + "("+nFixedEventIdFromNow +")");
              } catch (ArrayIndexOutOfBoundsException e) {
                Logger.e(this, "Before time: Expected: " + nExpectedEventID + ", matching event time: " + oKeyArray[nFixedEventIdFromNow] 
                              + ", At: "+nFixedEventIdFromNow);
                Logger.e(this, "Before time: Expected: " + nExpectedEventID + ", matching event reminder: " + m_SortedMapReminders.get(oKeyArray[nFixedEventIdFromNow]) 
                    + ", At: "+nFixedEventIdFromNow);
              }
                
            } else if (nFixedEventIdFromNow >= nNumReminders){
              Logger.v(this, "Before time: Expected: " + nExpectedEventID + ", matching event(0): " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[0])] +"("+nFixedEventIdFromNow
                  +"), While count: " + nNumReminders);
            }
          }
          // Now is before the first entry. The alarm is accepted only when the fixed lookup puts
          // it within 25 seconds of that first entry; otherwise it returns without arming
          // anything.
          if (nFixedEventIdFromNow == 0) {
            Logger.v(this, "FIXED to first:" + nFixedEventIdFromNow);
            nNextEventIdFromNow = nFixedEventIdFromNow;
          } else {
            Logger.v(this, "TOO EARLY!!");
            return;
          }
        }
          
        if (nNextEventIdFromNow >= oKeyArray.length) {
          Logger.e(this, "Fix Type, was: " + Reminder.TYPE_REMINDERS[reminder.getType()] + ", NO AVAILABLE, length:" + oKeyArray.length + " ("+nNextEventIdFromNow+")");
        } else {
          // The timeline, not the intent payload, decides the event type. A generic payload (type
          // 10) is converted silently, and any other mismatch is logged.
          if (reminder.getType() != m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow])) {
            // just show log if not generic
            if (reminder.getType() != 10) {
              Logger.d(this, "Fix Type, was: " + Reminder.TYPE_REMINDERS[reminder.getType()] + ", set to: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow])]);
            } 
            reminder.setType(m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow]));
          }
        }
          
        // Double check the reminders we got
          
        if (nExpectedEventID == nNextEventIdFromNow +1) {
          // Reaching here means the entry at the plain index was already served, because the
          // stored expected index has moved one past it.
          if (nExpectedEventID >= oKeyArray.length) {
            Logger.e(this, "Already served, Expected: NO AVAILABLE, Length=" + oKeyArray.length + " ("+nExpectedEventID+"), matching event: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow])] +"("+nNextEventIdFromNow+")");
          } else {
            Logger.v(this, "Already served, Expected: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nExpectedEventID])] +"("+nExpectedEventID+"), matching event: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow])] +"("+nNextEventIdFromNow+")");
          }
          // check if we should get the next reminder as we missed it or wait and do nothing
          if (nExpectedEventID == nFixedEventIdFromNow) {
            // Serves the next entry only when the fixed lookup lands on it. Example: expected 1,
            // keys 10:00 and 10:10, now 10:09:40 gives plain 0 and fixed 1, so entry 1 is served.
            // At 10:05 the fixed lookup is 0, so nothing runs.
            Logger.v(this, "FIXED to: " + nFixedEventIdFromNow + ",id and reminder");
            nNextEventIdFromNow = nExpectedEventID;
            reminder.setType (m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow]));
            reminder.setReminderTime ((long)oKeyArray[nNextEventIdFromNow]);
          } else {
            return;
          }
        } 
        // The normal case is that the due entry is the expected one and is not deleted; only the
        // reminder time is then aligned to the stored key.
        if ((nExpectedEventID == nNextEventIdFromNow && m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow]) != 9) ||
            nNextEventIdFromNow >= nNumReminders) { // the expected event is due now
          // Make sure Reminder time equals m_SortedMapReminders[event]
            
          if (reminder.getReminderTime() != (long)oKeyArray[nNextEventIdFromNow]) {
            Logger.d(this, "Fix reminder time from: " + Prayer.timeToString(reminder.getReminderTime(), 50)+",To:" + Prayer.timeToString((long)oKeyArray[nNextEventIdFromNow], 50));
            if (nNextEventIdFromNow != nFixedEventIdFromNow) {
              Logger.w(this, "EventIndexFromNow MISMATCH 3 unFixed:" + nNextEventIdFromNow +",Fixed:"+ nFixedEventIdFromNow);
            }
            reminder.setReminderTime((long)oKeyArray[nNextEventIdFromNow]);
          }
          Logger.d(this, "Expected2: " + nExpectedEventID + ", matching event: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow])] +"("+nNextEventIdFromNow+")");
        } else { // serve the event matching the current time
          // Otherwise the entry matching the current time is served as is, even when it skips past
          // the expected one. If that entry is deleted (9), kickOffReminder does nothing but the
          // next alarm is still armed below.
          reminder.setType (m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow]));
          reminder.setReminderTime((long)oKeyArray[nNextEventIdFromNow]);
            
          if (nExpectedEventID != nNextEventIdFromNow && nExpectedEventID < nNumReminders) // not yet acted on
            Logger.d(this, "Expected1: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nExpectedEventID])] +"("+nExpectedEventID+"), matching event: " + Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nNextEventIdFromNow])] +"("+nNextEventIdFromNow+")");
          else
            Logger.v(this, "Reminder was deleted");
        }
      }
      
      // With reminders disabled the chain stops here: the next alarm is not armed until
      // scheduleReminders runs again.
      if (!ms.isRemindersEnabled()) {
        Logger.d(this, "Reminders are disabled");
        return;
      }
      // getSystemService is guarded against a null m_Context; a failure leaves the manager null,
      // and call detection then reports no call.
      if (m_TelephonyManager == null) {
        try {
          m_TelephonyManager= ((TelephonyManager)  
              m_Context.getSystemService(Context.TELEPHONY_SERVICE));
        } catch (NullPointerException e) {
          Logger.e(this, "getSystemService failed: , " + e.getMessage()); 
        }
      }

      // The event runs before the next alarm is armed, because kickOff methods such as
      // kickOffClear reschedule a whole new prayer and overwrite the stored timeline.
      if ("ACTION_TYPE_KICK_OFF_REMINDER".equals(actionType)) { // reminder has started
        kickOffReminder(reminder);
        if (reminder.getType() == 2) {
          // The calendar entry made when the azan alarm was armed is removed once the azan has
          // fired.
          clearSystemCalendarEvent(reminder.getPrayerId());
        }
        
        int nTempEventFromNow = nNextEventIdFromNow + 1;
        // Only GENERIC_ALARM chains to the next entry, and only when one exists. A single deleted
        // entry directly after the current one is stepped over; if the one after it is also 9,
        // that entry is armed and later ignored by kickOffReminder.
        if (!"com.solroren.prayers.action.GENERIC_ALARM".equals(action) || nTempEventFromNow >= nNumReminders) { // Just return
          ;
        } else {
          // Skip the next one if it was deleted
          if (m_SortedMapReminders.get(oKeyArray[nTempEventFromNow]) == 9) {
            // check the next one
            nTempEventFromNow += 1;
            if (nTempEventFromNow < nNumReminders) 
              Logger.d(this, "next reminder was deleted: the next one: " +  Reminder.TYPE_REMINDERS[m_SortedMapReminders.get(oKeyArray[nTempEventFromNow])]);
          }
          
          if (nTempEventFromNow < nNumReminders) {
            // schedule the next event
            rms.setNextReminderNextEventIndexToServe(nTempEventFromNow);
            // The stored index and time become the expected index and the missed-alarm reference
            // that the next handleReminder and IsUpdateRemindersNeededDueToMissingAlarm compare
            // against.
            rms.setRemindersNextEventToServeTime((long)oKeyArray[nTempEventFromNow]);
            
            reminder.setType (m_SortedMapReminders.get(oKeyArray[nTempEventFromNow]));
            
            reminder.setReminderTime((long)oKeyArray[nTempEventFromNow]);
            // The PendingIntent has the same action, request code and component as the one just
            // delivered, so setting it replaces any alarm still pending for this action.
            PendingIntent pi = getPendingIntentForPrayerReminder(reminder, action);
            fireReminder(reminder.getReminderTime(), pi, /*weakup*/true, "ReminderReceiver" );
            if (reminder.getType() == 2) {
              // When the next entry is the azan, a calendar event is created for it, matching what
              // setReminderForPrayerEvent does for the first entry.
              setSystemCalendarEvent(reminder.getPrayerId(), reminder.getReminderTime(), rms.getPrayerName (reminder.getPrayerId()));
            }

            if (Logger.isLoggable()) {
              Logger.d(this, "fire next reminder: action: " + action.substring(action.lastIndexOf ('.'))+"["+Reminder.TYPE_REMINDERS[reminder.getType()]+"](" +reminder.getPrayerId ()+")" + Prayer.timeToString(reminder.getPrayerTime(), 50) +", ReminderTime "+ Prayer.timeToString(reminder.getReminderTime(), 50)) ;
            }
          }
        } // end Just "skip if deleted" and schedule if needed 
      } else if ("ACTION_TYPE_END_OF_REMINDER".equals(actionType)) { // reminder has been finished/closed
        // The end path is used by the wakeup flow: kickOffPrayerWakeup broadcasts END_OF_REMINDER
        // so the snooze or dismiss handling runs in kickOffPrayerWakeupEnd.
        kickOffReminderEnd(reminder, extras);
      }
      Logger.d(this, "END");
    } else {  // Null 
      Logger.d(this, "action:" + action +", END.");
    }
  }

  /**
   * Returns the index of the last entry whose time is at or before lNow, -1 when lNow precedes
   * every entry or the map is empty, and size-1 when all entries have passed. Example with keys
   * 10:00, 10:10, 10:20: 10:15 gives 1, 09:59 gives -1, 10:30 gives 2.
   */
  private int getCurrentEventAndTime(Map<Long, Integer> MapReminders, long lNow) { 
    int count=0;
    Logger.d(this, "time in: " + Prayer.timeToString(lNow, 50));   

    for (@SuppressWarnings("rawtypes")Map.Entry entry: MapReminders.entrySet()) {
      if (Logger.isLoggable()) {
        Logger.d(this, "time(" + count + "): " + Prayer.timeToString((long) entry.getKey(), 50)   
                    + ", type: " + Reminder.TYPE_REMINDERS[(int) entry.getValue()]);
      }
      // Strictly greater, so an entry exactly at lNow counts as elapsed.
      if ((long) entry.getKey() > lNow) {
        if (count == 0) return -1;
        return count - 1;
      }
      count += 1;
    }
    
    count -= 1;
    return count;
  }
  // Find the last event that have elapsed the current time
  // ignore up to 25 second to workaround the time precision loss such as
  //  when it is rounded up to minute boundary!
  // But a problem occurs in only 25 sec diff between prayers... we may ignore 
  //   the current and go for look to match the previous!
  private int getCurrentEventAndTimeFixed(Map<Long, Integer> MapReminders, long lNow) { 
    // Example with keys 10:00 and 10:10 and lNow 10:09:40: 10:00 is 580 s away and not ahead, so
    // count becomes 1; 10:10 is 20 s away and within the 25 000 ms window, so 1 is returned. An
    // empty map returns -1.
    int count=0; 
    for(Map.Entry<Long, Integer> entry : MapReminders.entrySet()) {  
      // Fix it up to 25 seconds to diff 
      if (Math.abs(lNow - entry.getKey()) <= 25000) {
        return count;
      }
      if (lNow < entry.getKey()) 
        return count-1;
      count += 1;
    }
    count -= 1;
    return count;
  }
  // Index of the first event after the given time, or the last index if none
  private int getNextEventAndTime(Map<Long, Integer> MapReminders, long lNow) { 
    // Used by setReminder after a wakeup entry is moved, to recompute which index should be served
    // next. Example with keys 10:00, 10:10 and lNow 10:05: returns 1.
    int count=0;
    for(Map.Entry<Long, Integer> entry : MapReminders.entrySet()) {  
      if (entry.getKey() > lNow) 
        return count;
      count += 1;
    }
    count -= 1;
    return count;
  }
  
  /**
   * Cancels the before-azan, azan, after-azan and silent notifications. The wakeup notification is
   * cancelled only when bWakeup is true, so a running snooze survives ordinary event changes. An
   * IllegalStateException from NotificationHelper is only logged.
   */
  private void clearAllOldNotifications(boolean bWakeup) {
    Logger.d(this, "Clearing old reminder's notification");
    try {
      NotificationHelper nh = NotificationHelper.getInstance(m_Context);
      nh.cancel (m_Context, R.id.reminderBeforeAzan);
      nh.cancel (m_Context, R.id.reminderAzan);
      nh.cancel (m_Context, R.id.reminderAfterAzan);
      nh.cancel (m_Context, R.id.reminderSilent);
      if (bWakeup) {
        nh.cancel (m_Context, R.id.reminderPrayerWakeup);
      }
    } catch (IllegalStateException e) {
      Logger.d(this, "Failed to clear old reminder notifications");
    }
  }
  
  /**
   * Cancels one notification id, with the same failure handling as clearAllOldNotifications.
   */
  private void clearOneOldNotification(int IDENTIFIER) {
    Logger.d(this, "Clearing old reminder notification: " + IDENTIFIER);
    try {
      NotificationHelper nh = NotificationHelper.getInstance(m_Context);
      nh.cancel (m_Context, IDENTIFIER);
    } catch (IllegalStateException e) {
      Logger.d(this, "Failed to clear old reminder notification");
    }
  }
  
  
  /**
   * Builds the notification without a content intent and posts it under identifier; a later post
   * with the same id replaces it.
   */
  private void createRegularNotification(int identifier, String sContentTicker,
      String title, String sContentMsg,
      Uri uriSound, AfterSoundAction afterSoundAction, boolean vibrate,
      boolean bFollowRinger, int MaxSoundCount, String sChannelId,
      PendingIntent piActionVolumeControl, int soundVolumePercentage) {
    Logger.d(this, "("+title+")");
    NotificationHelper nh = NotificationHelper.getInstance(m_Context);
    nh.create(m_Context, identifier, sContentTicker, title, sContentMsg,
        uriSound, afterSoundAction, vibrate, bFollowRinger, MaxSoundCount,
        sChannelId, piActionVolumeControl, soundVolumePercentage);
    nh.notify(m_Context, identifier);
  }
  
  /**
   * Same as createRegularNotification but passes a content intent, pending-intent flag and action
   * buttons on to NotificationHelper.create.
   */
  private void createIntentNotification(int identifier, String sContentTicker,
      String title, String sContentMsg, Intent intent,
      int nPendingIntentFLAG_UPDATE_OR_CANCEL, Uri uriSound,
      AfterSoundAction afterSoundAction, boolean vibrate, boolean bFollowRinger,
      int MaxSoundCount, String sChannelId,
      NotificationActions notificationActions, PendingIntent piActionVolumeControl, 
      int soundVolumePercentage) {
    Logger.d(this, title);
    NotificationHelper nh = NotificationHelper.getInstance(m_Context);
    nh.create(m_Context, identifier, sContentTicker, title, sContentMsg,
        intent, nPendingIntentFLAG_UPDATE_OR_CANCEL, uriSound,
        afterSoundAction, vibrate, bFollowRinger, MaxSoundCount, sChannelId,
        piActionVolumeControl, notificationActions, soundVolumePercentage);

    nh.notify(m_Context, identifier);
  }
  
  /**
   * Called when reminders are reset: removes every reminder notification, wakeup included, and
   * restores the ringer mode if silent mode saved one, without logging when nothing was saved.
   */
  public void clearOldReminderActions() {
    Logger.d("ReminderManager: clearOldReminderActions(), Clearing old reminder actions [remove old notifications, reset device ringer mode if it modified by AL-Moazin,... etc]");
    
    clearAllOldNotifications(true);
    setUserRingerAndStreamMode (!bSET_SILENT, /*no log if nothing saved:*/bRESTORE_AS_MAYBE_STORED);
    
  }
  
  /**
   * Routes a due reminder by type. The ringer mode is read before any handler can change it, so
   * the azan screen and wakeup receive the user's own mode. Type 9 is a deleted entry and does
   * nothing; types not listed only log.
   */
  private void kickOffReminder (Reminder reminder) {
    int ringerMode = getSystemRingerMode ();
    int nType = reminder.getType();
    switch (nType) {
    case 0:
      kickOffClear (reminder);
      break;
    case 1:
      kickOffBeforeAzan (reminder);
     break;
    case 2:
      kickOffAzan (reminder, ringerMode);
      break;
    case 3:
      kickOffAfterAzan (reminder);
      break;
    case 4:
      kickOffSilentModeEnd (reminder);
      break;
    case 6:
    case 7:
      kickOffPrayerWakeup (reminder, ringerMode);
      break;
    case 8:
      kickOffSilentModeStart (reminder);
      break;
    case 9:
      break;
    case 10:
      Logger.w ("ReminderManager: kickOffReminder(), Generic type: ");
      break;
    default:
      Logger.w ("ReminderManager: kickOffReminder(), Invalid type: " + nType);
      break;  
    }
  }
  
  /**
   * Accepted only at the start of a prayer's handling (INITIAL_EVENT). The stage moves to
   * AZAN_EVENT_NEXT before the enabled checks, so the azan is still accepted even when this
   * notification is turned off.
   */
  private void kickOffBeforeAzan(Reminder reminder) {
    Logger.d(this, "for prayer: " + reminder.getLabel() + " At: " + Prayer.timeToString(reminder.getReminderTime(), 50));
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    // A second delivery, or one after the azan, finds a later stage and is ignored.
    if (m_nCurrentPrayerEventType != INITIAL_EVENT) {
      if (Logger.isLoggable ()) {
        Logger.w(this, "Event mismatch: (Event:" + (m_nCurrentPrayerEventType >= 0 && m_nCurrentPrayerEventType <= EVENT_LAST ?PrayerEventMessage.get(m_nCurrentPrayerEventType) : "Event not defined")+")");
      }
      return;
    }
    m_nCurrentPrayerEventType = AZAN_EVENT_NEXT;
    rms.setNextReminderEventType(AZAN_EVENT_NEXT); 
    if (CalendarHelper.isNowJumuahPrayer (reminder.getPrayerId ())) {
      if (!rms.isJumuahBeforeAzanActive_From_Pref_Screen()) {
        Logger.d(this, "Before Jumuah Azan reminder is disabled");
        return;
      }
    } else if (!rms.isBeforeAzanActive (reminder.getPrayerId())) {
      Logger.d(this, "Before Azan reminder is disabled");
      return;
    }
    
     clearAllOldNotifications(false);
     
    int identifier = R.id.reminderBeforeAzan;
    String sPrayerName = rms.getPrayerName (reminder.getPrayerId());
    Locale locale= LanguageUtils.getLocaleForNumbers(m_Context);
    
    MiniSettings ms= MiniSettings.getInstance(m_Context);
    String sPrayerTime = Prayer.timeToString(reminder.getPrayerTime(), -99999, ms.getTimeFormatNoLeadingZero (), locale); //not no leading zero: 9i5 or 10:35
    int resIdTitle           = R.string.title_reminder_before_azan;
    int resIdMsg             = R.string.message_reminder_before_azan;
    int resLabelIdclockTitle = R.string.ticker_reminder_before_azan;
    
    // Prayer id 1 switches to the shurooq string resources, matching the code's own labelling of
    // that id.
    if (reminder.getPrayerId() == 1) {
      resLabelIdclockTitle = R.string.ticker_reminder_before_shurooq;
      resIdTitle           = R.string.title_reminder_before_shurooq;
      resIdMsg             = R.string.message_reminder_before_shurooq;
    }
    String sContentTicker = String.format(m_Context.getString(resLabelIdclockTitle),
        sPrayerName, sPrayerTime);
    String title = String.format(m_Context.getString(resIdTitle),
        sPrayerName);
    String sContentMsg = String.format(m_Context.getString(resIdMsg),
        sPrayerName, sPrayerTime);
   
    
    // Every path assigns it: non-idle call state means a call is active. A missing
    // TelephonyManager gives false, and a SecurityException, for example a missing phone-state
    // permission, also gives false.
    boolean bPhoneCallExist = true;
    
    try{
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)  {
      bPhoneCallExist = m_TelephonyManager != null && 
          m_TelephonyManager.getCallStateForSubscription()  != TelephonyManager.CALL_STATE_IDLE;
      
      } else {
        bPhoneCallExist = m_TelephonyManager != null && 
            m_TelephonyManager.getCallState()  != TelephonyManager.CALL_STATE_IDLE;
      }
    } catch (SecurityException e) {
      Logger.v(this, "Security exception, " + e.getMessage());
      bPhoneCallExist = false;
    }
    
    boolean vibrateWithSound = rms.isVibrateWithSound ();
    boolean vibrate = vibrateWithSound;
    Uri uriSound;
    
    // During a call the bundled in-call sound replaces the user's choice. Otherwise a chosen sound
    // that is not "off" but cannot be resolved falls back to R.raw.alarm1.
    if (bPhoneCallExist) {
      uriSound = getInCallSound();
      Logger.d(this, "Phone call exists");
    } else {
      uriSound = rms.getBeforeAzanSound();
      if (!MediaHelper.isSelectedSoundIsOff(uriSound, m_Context) &&
          MediaHelper.isUriInvalidOrNotFound (uriSound, m_Context)) {
        Logger.w(this, "Notification soundUri is set to default as the current is invalid, soundUri:" + uriSound);
        uriSound = Uri.parse("android.resource://" + m_Context.getPackageName() + "/" + R.raw.alarm1);  // Default
      }
    }
    boolean bStreamMuteAll = rms.isMuteSounds ();
    
    // A sound set to off, or mute-all, leaves the notification silent; mute-all also removes
    // vibration.
    if (MediaHelper.isSelectedSoundIsOff(uriSound, m_Context) || bStreamMuteAll) {
      uriSound = null;
    }
    if (bStreamMuteAll) {
      vibrate =false;
    }
    
    int iSoundVolumeInPercentage = rms.getBeforeAzanSoundVolume();
    rms.getMaxAudioVolume();
    
    createRegularNotification(identifier, sContentTicker, title, sContentMsg, uriSound, AfterSoundAction.REMOVE_ACTIONS, vibrate/*bVibrate*/, rms.isFollowRingerMode(), 0, "Al-Moazin_Before_Azan", null, iSoundVolumeInPercentage);
  }

  private static void sendImplicitBroadcast(Context ctxt, Intent i) {
    PackageManager pm = ctxt.getPackageManager();
    List<ResolveInfo> matches = pm.queryBroadcastReceivers(i, 0);
    
    for (ResolveInfo resolveInfo : matches) {
        Intent explicit = new Intent(i);
        ComponentName cn = 
              new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, 
                                resolveInfo.activityInfo.name);
        explicit.setComponent(cn);
    
        ctxt.sendBroadcast(explicit);
    }
  }
   
  /**
   * Refreshes the widgets immediately, then runs the azan if the stage is INITIAL_EVENT or
   * AZAN_EVENT_NEXT. Depending on version and settings it starts AzanScreen directly, posts a
   * notification that plays the sound, or posts a silent one.
   */
  private void kickOffAzan(Reminder reminder, int nSystemRingerMode) {
    Logger.d(this, "prayer: " + reminder.getLabel() + " At: " + Prayer.timeToString(reminder.getReminderTime(), 50));
    
    updateWidgets (/*Send now*/true, false);
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    if (m_nCurrentPrayerEventType != AZAN_EVENT_NEXT && m_nCurrentPrayerEventType != INITIAL_EVENT) {
      if (Logger.isLoggable ()) {
        Logger.w(this, "Event mismatch: (Event:" + (m_nCurrentPrayerEventType >= 0 && m_nCurrentPrayerEventType <= EVENT_LAST ?PrayerEventMessage.get(m_nCurrentPrayerEventType) : "Event not defined")+")");
      }
      return;
    }
    
    // The stage advances before the prayer-id and lateness checks, so the after-azan event is
    // accepted even when no azan is shown below.
    m_nCurrentPrayerEventType = AZAN_EVENT_DONE;
    rms.setNextReminderEventType(AZAN_EVENT_DONE);
    
    int nbEventStartingAt=1; //1 is being the shurooq
    // Prayer ids 1 and 4 get no azan: old notifications are cleared and the method returns.
    if (nbEventStartingAt == reminder.getPrayerId() || 
        4 == reminder.getPrayerId()) {
      Logger.d(this, "Not a prayer. It may be shurooq or sunset so no Azan screen");
      clearAllOldNotifications(false);
      return;
    }

    clearAllOldNotifications(false);
    //Too long handling/delay ... 
    long diff = m_lNowFromHandle -reminder.getReminderTime();  
    diff = diff/1000; // To Second
    boolean bLate = false;
    int iSoundType = 0;
    if (diff> 30*60) { // 30 minutes
      rms.incAzanTooLateCounter();
      Logger.w(this, "Azan reminder too late, SKIP");
      
      return;
    } 
    // Example with an accepted delay of 5 minutes: 100 s late is on time (sound type 0), 200 s is
    // late with sound type 1, and 400 s is late with sound type 2. With the setting at 0, anything
    // over 135 s is late with sound type 2.
    if (rms.getAcceptedDelayAzanPeriod_From_Pref_Screen () != 0) {  // not zero
      if (diff <= rms.getAcceptedDelayAzanPeriod_From_Pref_Screen () * 60L) {
        if (diff > 135) { // 2m and 15s
          bLate = true;
          iSoundType = 1;
        }
      } else {
        bLate = true;
        iSoundType = 2;
      }
    } else if (diff > 135) { // 2m and 15s
      bLate = true;
      iSoundType = 2;
    }
    int identifier = R.id.reminderAzan;
    
    String sPrayerName = rms.getPrayerName (reminder.getPrayerId());
    String sContentTicker = m_Context.getString(R.string.ticker_reminder_azan);
    if (bLate) {
      sContentTicker = m_Context.getString(R.string.ticker_reminder_azan_late);
    }
    sContentTicker = String.format(sContentTicker, sPrayerName);
    String title = m_Context.getString(R.string.title_reminder_azan);
    title = String.format (title, sPrayerName);
    String sContentMsg = m_Context.getString(R.string.message_reminder_azan);
    if (bLate) {
      sContentMsg = m_Context.getString(R.string.message_reminder_azan_late);
    }
    sContentMsg = String.format(sContentMsg, sPrayerName);
  
    boolean bStreamMuteAll = rms.isMuteSounds ();
    boolean bAzanVisualOnly = CalendarHelper.isNowJumuahPrayer (reminder.getPrayerId ()) ?
        rms.isJumuahAzanVisualOnly() :
        rms.isAzanVisualOnlyForAPrayer (reminder.getPrayerId ());
    boolean bShowScreen = !rms.isAzanScreenDisabled();
    int iSoundVolumeInPercentage = rms.getAzanSoundVolume(reminder.getPrayerId());
    
    // Before Q, with the screen enabled, a silent notification is posted and AzanScreen is started
    // directly with the ringer mode, lateness and sound type; no sound is handled here.
    if (bShowScreen && Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
      boolean vibrate = false;
      createRegularNotification(identifier, sContentTicker, title, sContentMsg, null, AfterSoundAction.REMOVE_ACTIONS, vibrate, false/*bFollowRinger*/, 0, "Al-Moazin_Azan_10", null, iSoundVolumeInPercentage);
  
      Logger.d(this, "Starting Azan Screen");
      
      Intent startAzanIntent = AzanScreen.getIntent(m_Context, null, 
          Intent.FLAG_ACTIVITY_NEW_TASK 
          | Intent.FLAG_ACTIVITY_NO_HISTORY
          | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, 
          nSystemRingerMode, 
          reminder, 
          bLate, 
          iSoundType,
          /*azan screen*/false);
       m_Context.startActivity(startAzanIntent);
       return;
    }
    Uri uriSound;
    boolean vibrate = false;
    
    if (bStreamMuteAll || bAzanVisualOnly) {
      uriSound = null;
      Logger.d(this, "NO SOUND (MuteAll:" + bStreamMuteAll + ",VisualOnlyForAPrayer:" + bAzanVisualOnly + ")");
    } else {
      // Sound type 2 plays the bundled alarm instead of the chosen azan. A chosen sound that
      // cannot be resolved falls back to the default azan resource.
      uriSound = bLate && iSoundType == 2 ? 
          Uri.parse("android.resource://" + m_Context.getPackageName() 
              + "/" + R.raw.alarm1) // Default
          : rms.getAzanSound(reminder.getPrayerId ());
      
      if (MediaHelper.isSelectedSoundIsOff(uriSound, m_Context)) {
        uriSound = null;
      } else if (MediaHelper.isUriInvalidOrNotFound(uriSound, m_Context)) {
        uriSound = MediaHelper.getResourceSoundUri (RemindersMiniSettings.default_Azan_Audio_Resource_ID, m_Context);
      }
      // Following the ringer, vibrate mode gives vibration only and silent mode gives nothing.
      // Normal mode, or not following, uses the vibrate-with-sound setting.
      if (rms.isFollowRingerMode()) {
        if (nSystemRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
          vibrate = true;
          uriSound = null;
        } else if (nSystemRingerMode == AudioManager.RINGER_MODE_SILENT) {
          vibrate = false;
          uriSound = null;
        } else {
          vibrate = rms.isVibrateWithSound ();
        }
      } else {
        vibrate = rms.isVibrateWithSound ();
      }
    }
   
    if (uriSound != null) {
      NotificationActions notificationActions = new NotificationActions(); 
    
      Intent iVolumeControl = NotificationSoundService.getIntent (m_Context, "ACTION_STOP_PLAY_AUDIO", 0, 
               null,/*volumeMax*/0, 0);
      // The dismiss button stops playback through NotificationSoundService. Request code 4 with
      // FLAG_CANCEL_CURRENT is also used by the after-azan notification, so each new one replaces
      // the other's PendingIntent.
      PendingIntent peCancel = PendingIntent.getService(m_Context, 4, iVolumeControl, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
      notificationActions.addItem(android.R.drawable.ic_notification_clear_all, m_Context.getString(R.string.txt_dismiss), peCancel); 
      
      Intent startAzanIntent = AzanScreen.getIntent(m_Context, null, 
          Intent.FLAG_ACTIVITY_NEW_TASK, 
          nSystemRingerMode,
          reminder, 
          bLate,
          iSoundType,
          /*azan screen*/true);
      PendingIntent notificationAzanScreenIntentStart = null;
      int nNotificationPendingIntentFlag=2;
      // On Q and later, with the screen enabled, no content intent is passed. Instead an
      // AzanScreen PendingIntent goes in the piActionVolumeControl slot of
      // createIntentNotification, and the flag value changes from 2 to 3.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && bShowScreen) {
        notificationAzanScreenIntentStart = AzanScreen.getPendingIntent
            (m_Context, null, 
            5,
            Intent.FLAG_ACTIVITY_NEW_TASK,
            nSystemRingerMode, 
            reminder, 
            bLate,
            iSoundType,
        /*azan screen*/true);
        startAzanIntent = null;
        nNotificationPendingIntentFlag= 3;
      }
    
      createIntentNotification(identifier, sContentTicker, title, sContentMsg, 
          startAzanIntent, 
          nNotificationPendingIntentFlag,
          uriSound, AfterSoundAction.REMOVE_ACTIONS, vibrate, /*bFollowRinger*/false, 2, "Al-Moazin_Azan_10", 
          notificationActions, 
          notificationAzanScreenIntentStart, 
          iSoundVolumeInPercentage);
    } else {
      // Without sound the notification still vibrates as decided above; the volume of -1
      // accompanies the missing sound.
      createRegularNotification(identifier, sContentTicker, title, sContentMsg, 
          null, 
          AfterSoundAction.REMOVE_ACTIONS,
          vibrate, /*bFollowRinger*/false, 1, "Al-Moazin_Azan_10", null, -1);
    }
  }
  
  /**
   * The expected stage is AZAN_EVENT_DONE. Any other stage adds to the late counter, but only a
   * later stage (silent mode already started) aborts, so the after-azan notice still shows when
   * the earlier events did not run.
   */
  private void kickOffAfterAzan(Reminder reminder) {
    Logger.d(this, "prayer: " + reminder.getLabel() + " At: " + Prayer.timeToString(reminder.getReminderTime(), 50));

    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    if (m_nCurrentPrayerEventType != AZAN_EVENT_DONE) {
      rms.incAzanTooLateCounter();
      Logger.w(this, "Event mismatch (Event:" + (m_nCurrentPrayerEventType >= 0 && m_nCurrentPrayerEventType <= EVENT_LAST ? PrayerEventMessage.get(m_nCurrentPrayerEventType) : "Event not defined")+")");
      if (m_nCurrentPrayerEventType > AFTER_AZAN_EVENT_DONE)
        return;
    }
    m_nCurrentPrayerEventType = AFTER_AZAN_EVENT_DONE;
    rms.setNextReminderEventType(AFTER_AZAN_EVENT_DONE);
    
    // The stage is recorded before the enabled check, so a disabled after-azan notice does not
    // block the later silent-mode events.
    if(!rms.isAfterAzanActive (reminder.getPrayerId())) {
      Logger.d(this, "After Azan reminder is disabled");
      return;
    }
 
    boolean bPhoneCallExist = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      try{
        bPhoneCallExist = m_TelephonyManager != null && 
            m_TelephonyManager.getCallStateForSubscription()  != TelephonyManager.CALL_STATE_IDLE;
      } catch (SecurityException e) {
        Logger.v(this, "Security exception, " + e.getMessage());
        bPhoneCallExist = false;
      }
    } else {
      try{
        bPhoneCallExist = m_TelephonyManager != null && 
            m_TelephonyManager.getCallState()  != TelephonyManager.CALL_STATE_IDLE;
      } catch (SecurityException e) {
        Logger.v(this, "Security exception, " + e.getMessage());
        bPhoneCallExist = false;
      }
    }
     
    Uri uriSound;
    
    // Both branches clear old notifications and show the notice; they differ only in sound. A call
    // forces the in-call sound, and an unresolvable chosen sound falls back to R.raw.iqama.
    if (bPhoneCallExist) {
      uriSound = getInCallSound();
      Logger.d(this, "Phone call exists");
      clearAllOldNotifications(false);
      showAfterAzanNotification(reminder, uriSound);
    } else {
      uriSound = rms.getAfterAzanSoundUri(reminder.getPrayerId());
      if (!MediaHelper.isSelectedSoundIsOff(uriSound, m_Context) &&
          MediaHelper.isUriInvalidOrNotFound (uriSound, m_Context)) {
        Logger.w(this, "Notification soundUri is set to default as the current is invalid, soundUri:" + uriSound);
        uriSound = MediaHelper.getResourceSoundUri (R.raw.iqama, m_Context); // Default 
      }
      clearAllOldNotifications(false);
      showAfterAzanNotification(reminder, uriSound);
    }  
  }

  /**
   * Puts the phone into silent or vibrate for the prayer, but only from normal ringer mode and
   * with no call active. In every other case the silent-end entry is marked deleted, so its alarm
   * does not restore a mode this method never saved.
   */
  private void kickOffSilentModeStart (Reminder reminder){
    Logger.d(this, "prayer: " + reminder.getLabel() + " At: " + Prayer.timeToString(reminder.getReminderTime(), 50));
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    m_nCurrentPrayerEventType = SILENT_EVENT_STARTED;
    rms.setNextReminderEventType (SILENT_EVENT_STARTED);
    
    boolean bPhoneCallExist = true;
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
      try{
        bPhoneCallExist = m_TelephonyManager != null && 
            m_TelephonyManager.getCallStateForSubscription()  != TelephonyManager.CALL_STATE_IDLE;
      } catch (SecurityException e) {
        Logger.v(this, "Security exception, " + e.getMessage());
        bPhoneCallExist = false;
      }
    } else {
      try{
        bPhoneCallExist = m_TelephonyManager != null && 
            m_TelephonyManager.getCallState()  != TelephonyManager.CALL_STATE_IDLE;
      } catch (SecurityException e) {
        Logger.v(this, "Security exception, " + e.getMessage());
        bPhoneCallExist = false;
      }
    }
   
    if (bPhoneCallExist) {
      deleteAReminder(4);
      return;
    }
    
    int systemRingerMode = getSystemRingerMode();
    // A value of -1 from getSystemRingerMode, or a mode already silent or vibrate, counts as not
    // normal and takes the delete path.
    if (systemRingerMode == AudioManager.RINGER_MODE_NORMAL) {
      clearAllOldNotifications(false);
      showAfterAzanSilentNotification(reminder);
      // The notice is posted before the ringer changes; setUserRingerAndStreamMode saves the
      // normal mode, which kickOffSilentModeEnd or the notification's close button later restores.
      setUserRingerAndStreamMode(bSET_SILENT, /*doesn't matter*/bRESTORE_AS_STORED_BEFORE);
    } else {
      deleteAReminder(4);
      return;
    } 
  }
  
  /**
   * Last entry of every timeline. It removes all reminder notifications including the wakeup,
   * restores a saved ringer mode, wipes the stored prayer pointers and schedules the next prayer
   * from PrayerTimes, which starts the next cycle.
   */
  private void kickOffClear (Reminder reminder) {
    Logger.d("ReminderManager: kickOffClearAzan(), prayer: " + reminder.getLabel() + " At: " + Prayer.timeToString(reminder.getReminderTime(), 50));
    clearAllOldNotifications(true);
    setUserRingerAndStreamMode(/*bSET_SILENT*/!bSET_SILENT, /*no log if nothing saved:*/bRESTORE_AS_MAYBE_STORED);
    clearOldReminders(); 
    scheduleReminders (PrayerTimes.getInstance(m_Context), m_Context);
  }
  
  /**
   * The snooze permission worked out here only reaches PrayerWakeupScreen on versions before Q. On
   * Q and later the method broadcasts END_OF_REMINDER with wakeup state 0 and the matching WAKEUP
   * action, which handleReminder routes to kickOffPrayerWakeupEnd and on to snoozePrayerWakeup.
   */
  private void kickOffPrayerWakeup(Reminder reminder, int nSystemRingerMode) {
    Logger.d("ReminderManager: kickOffPrayerWakeup(), for Fajr Prayer");
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    clearOneOldNotification(R.id.reminderPrayerWakeup);
  
    boolean bAllowSnooze = rms.isPrayerWakeupSnoozeActive_From_Pref_Screen();
    if (bAllowSnooze) {
      // Type 6 is the before-azan wakeup and any other type the after-azan one, each with its own
      // snooze permission.
      if (reminder.getType() == 6) {
        bAllowSnooze =rms.isAllowPrayerWakeupBeforeSnooze ();
        Logger.d(this, "Before Allow Snooze("+ bAllowSnooze+")");
      } else {
        bAllowSnooze =rms.isAllowPrayerWakeupAfterSnooze ();
        Logger.d(this, "After Allow Snooze("+ bAllowSnooze+")");
      }
    }

    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
      String sActionType="";
      if (reminder.getType() == 6) {
        sActionType= "com.solroren.prayers.action.WAKEUP_BEFORE";
      } else if (reminder.getType() == 7) {
        sActionType= "com.solroren.prayers.action.WAKEUP_AFTER";
      }
      Bundle extras = new Bundle();
      extras.putString("extra_action_type", "ACTION_TYPE_END_OF_REMINDER");
      extras.putInt("extra_wakeup_state", 0);
      extras.putBundle("extra_reminder_info", reminder.writeToBundle());
      Intent intent = ReminderReceiver.getIntent(m_Context, sActionType, 0, extras);
      m_Context.sendBroadcast(intent);
    } else {
      Intent startPrayerWakeupIntent = new Intent(m_Context, PrayerWakeupScreen.class);
      startPrayerWakeupIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_NO_HISTORY
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
      startPrayerWakeupIntent.putExtra("extra_system_ringer_mode", nSystemRingerMode);
      startPrayerWakeupIntent.putExtra("extra_reminder_info", reminder.writeToBundle());
      startPrayerWakeupIntent.putExtra("extra_allow_snooze", bAllowSnooze);
      m_Context.startActivity(startPrayerWakeupIntent);
    }
  }
  
  /**
   * Posts the after-azan notice, using the shurooq strings for prayer id 1. A sound set to off or
   * mute-all removes the sound, and ringer-following can remove it too. With a sound left, the
   * notice plays it at most twice with a dismiss button; without one, a plain notice is posted.
   */
  private void showAfterAzanNotification(Reminder reminder, Uri uriSound) {
    Logger.d("ReminderManager: showAfterAzanNotification(), ");
    int identifier = R.id.reminderAfterAzan;
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    String sPrayerName = rms.getPrayerName (reminder.getPrayerId());
    int resIDMsg;
    int resIDTitle;
    int resIDTicker;
    
    if (reminder.getPrayerId() == 1) {
      resIDTicker = R.string.ticker_reminder_after_shurooq;
      resIDTitle = R.string.title_reminder_after_shurooq;
      resIDMsg = R.string.message_reminder_after_shurooq;
    } else {
      resIDTicker = R.string.ticker_reminder_after_azan;
      resIDTitle = R.string.title_reminder_after_azan;
      resIDMsg = R.string.message_reminder_after_azan;
    }
    String sContentTicker = String.format(m_Context.getString(resIDTicker), sPrayerName);
    String title = String.format(m_Context.getString(resIDTitle), sPrayerName);
    String sContentMsg = String.format(m_Context.getString(resIDMsg), sPrayerName);
       
    boolean bStreamMuteAll = rms.isMuteSounds ();
    boolean vibrate = false;
    if (MediaHelper.isSelectedSoundIsOff(uriSound, m_Context) || bStreamMuteAll) {
      uriSound = null;
    }
    // Ringer-following is skipped under mute-all, so vibration stays false in that case.
    if (!bStreamMuteAll) {
      if (rms.isFollowRingerMode()) {
        int nSystemRingerMode = getSystemRingerMode ();
        if (nSystemRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
          vibrate = true;
          uriSound = null;
        } else if (nSystemRingerMode == AudioManager.RINGER_MODE_SILENT) {
          vibrate = false;
          uriSound = null;
        } else {
          vibrate = rms.isVibrateWithSound ();
        }
      } else {
        vibrate = rms.isVibrateWithSound ();  
      }
    }
    
    int iSoundVolumeInPercentage = rms.getAfterAzanSoundVolume();
    if (uriSound != null) {
      NotificationActions notificationActions = new NotificationActions(); 
    
      Intent iVolumeControl = NotificationSoundService.getIntent (m_Context, "ACTION_STOP_PLAY_AUDIO", 0, 
                 null,/*volumeMax*/0, 0);
      PendingIntent peCancel = PendingIntent.getService(m_Context, 4, iVolumeControl, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
      notificationActions.addItem(android.R.drawable.ic_notification_clear_all, m_Context.getString(R.string.txt_dismiss), peCancel); 

      createIntentNotification(identifier, sContentTicker, title, sContentMsg, 
          /*startAzanIntent*/ null, 
              2,
              uriSound, AfterSoundAction.REMOVE_ACTIONS, vibrate, 
              /*bFollowRinger*/
              rms.isFollowRingerMode(), 
              /*MaxSoundCount*/2, "Al-Moazin_After_Azan", 
              notificationActions, 
              /*piActionVolumeControl*/ null, 
              iSoundVolumeInPercentage);
    } else {
      createRegularNotification(identifier, sContentTicker, title, sContentMsg, uriSound, AfterSoundAction.REMOVE_ACTIONS, vibrate, rms.isFollowRingerMode(), /*MaxSoundCount*/0, "Al-Moazin_After_Azan", null, iSoundVolumeInPercentage);
    }
  }
  
  /**
   * The message shows when the first silent-end entry (type 4) is due. Its close button sends
   * level 0 with this type-8 reminder, which handleNotificationClicked uses to restore the ringer
   * early.
   */
  private void showAfterAzanSilentNotification (Reminder reminder) {
    Logger.d("ReminderManager: showAfterAzanSilentNotification(), ");
    int identifier = R.id.reminderSilent;

    String sContentTicker = m_Context.getString(R.string.ticker_reminder_silent);
    String title = m_Context.getString(R.string.title_reminder_silent);
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    title = String.format(title, rms.getPrayerName (reminder.getPrayerId()));
       
    int resIdMsgsIlent =  R.string.message_reminder_silent_API16Plus ;
    String sDone = m_Context.getString(R.string.txt_dismiss);
    String sContentMsg = m_Context.getString(resIdMsgsIlent,Prayer.timeToString(getTimeOfAReminder(4),-99999, MiniSettings.getInstance(m_Context).getTimeFormat (), LanguageUtils.getLocaleForNumbers(m_Context)));
    NotificationActions notificationActions = new NotificationActions(); 
    // Add Close button
    Intent intentClicked = ReminderReceiver.getIntentForNotification (m_Context, "com.solroren.prayers.action.NOTIFICATION_CLICKED" , 0, reminder, 0);
    // Request code 1 keeps this close button separate from the wakeup buttons, which use 2 and 3.
    PendingIntent peClose = PendingIntent.getBroadcast(m_Context, 1, intentClicked, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
    notificationActions.addItem(android.R.drawable.ic_notification_clear_all,  sDone, peClose);
       
    // No sound is passed, but vibration is; REMOVE_NOTIFICATION is the after-sound action given
    // for this notice.
    createIntentNotification(identifier, sContentTicker, title, sContentMsg,
            /*intent*/ null, 1, 
            /*uriSound*/ null, AfterSoundAction.REMOVE_NOTIFICATION, 
            /*bVibrate*/true, 
            /*bFollowRinger*/false, 
            /*MaxSoundCount*/ 2,
            "Al-Moazin_Silent_Azan_10", 
            notificationActions, 
            /*piActionVolumeControl*/null, 
            /*iVolume*/-1);
   }
  
  /**
   * Handles ACTION_TYPE_END_OF_REMINDER. Types 6 and 7 go to the wakeup snooze or dismiss logic,
   * and 4 and 8 reuse the kick-off handlers.
   */
  private void kickOffReminderEnd(Reminder reminder, Bundle extras) {
 
    int nType = reminder.getType();
    switch (nType) {
      case 4:
        kickOffSilentModeEnd (reminder);
        break;
      case 6:
      case 7:
        kickOffPrayerWakeupEnd (reminder, extras);
        break;
      case 8:
        kickOffSilentModeStart (reminder);
        break;
      case 10:
        Logger.w ("ReminderManager: kickOffReminderEnd(), Generic type: ");
        break;
      default:
        Logger.w ("ReminderManager: kickOffReminderEnd(), Invalid type: " + nType);
        break;  
    } 
  }
  /**
   * Restores the ringer first; that only acts when a mode was saved and the current mode is still
   * the quiet one. The silent-end notice is posted only when both silent mode and after-azan are
   * active; the single & evaluates both settings.
   */
  private void kickOffSilentModeEnd(Reminder reminder) {
    Logger.d("ReminderManager: kickOffSilentModeEnd(), prayer: " + reminder.getLabel() + " At: " + Prayer.timeToString(reminder.getReminderTime(), 50));
    setUserRingerAndStreamMode(!bSET_SILENT, bRESTORE_AS_STORED_BEFORE);
    clearAllOldNotifications(false);
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    if (!(rms.isSilentModeActive (reminder.getPrayerId()) & rms.isAfterAzanActive (reminder.getPrayerId()))) {
      return;
    }
    
    int identifier = R.id.reminderSilent;
    String sContentTicker = m_Context.getString(R.string.ticker_reminder_silent_end, rms.getPrayerName(reminder.getPrayerId ()));
    
    String title = m_Context.getString(R.string.title_reminder_silent_end, rms.getPrayerName(reminder.getPrayerId ()));

    String sContentMsg = m_Context.getString(R.string.message_reminder_silent_end, rms.getPrayerName (reminder.getPrayerId()));
    boolean vibrate = rms.isVibrateWithSound ();
    boolean bStreamMuteAll = rms.isMuteSounds ();
    if (bStreamMuteAll) {
      vibrate =false;
    }
    createRegularNotification(identifier, sContentTicker, title, sContentMsg, null, AfterSoundAction.REMOVE_ACTIONS, vibrate, rms.isFollowRingerMode(), 0, "Al-Moazin_Silent_Azan_10", null, -1);
  }

  /**
   * Returns the AudioManager ringer mode, or -1 when no AudioManager is available; -1 matches none
   * of the RINGER_MODE constants that callers compare with.
   */
  private int getSystemRingerMode () {
    AudioManager  audioManager = null; 
    try {
      audioManager= ((AudioManager)  
        m_Context.getSystemService(Context.AUDIO_SERVICE));
    } catch (NullPointerException e) {
      Logger.e("ReminderManager: getSystemRingerMode(), getSystemService failed: , " + e.getMessage()); 
    }
    if (audioManager == null) {
      return -1;
    }
 
    int nRingerMode = audioManager.getRingerMode();
    if (nRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
      Logger.d("ReminderManager: getSystemRingerMode(), AudioManager.RINGER_MODE_VIBRATE!!");
    } else if (nRingerMode == AudioManager.RINGER_MODE_SILENT) {
      Logger.d("ReminderManager: getSystemRingerMode(), AudioManager.RINGER_MODE_SILENT!!");
    } else if (nRingerMode == AudioManager.RINGER_MODE_NORMAL) {
      Logger.d("ReminderManager: getSystemRingerMode(), AudioManager.RINGER_MODE_NORMAL");
    }
    return nRingerMode;
  }
   
  // bQuietIfUnsaved: don't log when there is no saved ringer mode to restore
  private void setUserRingerAndStreamMode(boolean bSetSilent, boolean bQuietIfUnsaved) { 
    Logger.d(this, "set ringer state to " + (bSetSilent ? "silent mode":"last saved mode"));
      
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    AudioManager  audioManager = null; 
    try {
      audioManager= ((AudioManager)  
        m_Context.getSystemService(Context.AUDIO_SERVICE));
    } catch (NullPointerException e) {
      Logger.e(this, "getSystemService failed: , " + e.getMessage()); 
    }
    int nModeQuietHours = rms.isVibrateInSilentPeriod() ?
          AudioManager.RINGER_MODE_VIBRATE:AudioManager.RINGER_MODE_SILENT;
    
    if (audioManager != null) {
      int nRingerMode = audioManager.getRingerMode();
      if (bSetSilent) {
        // Don't turn it off if it is not on (user may wants it that way).
        if (AudioManager.RINGER_MODE_NORMAL == nRingerMode) {
          // Saved before any change, so the restore branch knows which mode to return to; a mode
          // already silent or vibrate is never saved or changed.
          rms.setDeviceModeState(nRingerMode);
           setStreamsMute(true); 
           setDeviceRingerMode(nModeQuietHours);
           if (Logger.isLoggable()) {
             nRingerMode = audioManager.getRingerMode();
             if (nRingerMode != nModeQuietHours)
               Logger.v(this, "not able to set silent, stuck to: " + nRingerMode);
           }
           Logger.d(this, "saved state = " + nRingerMode);
        }
      } else {
         int nSavedMode=rms.getDeviceModeState();
         // A negative saved mode means nothing to restore: -2 after an earlier restore, other
         // values before any save.
         if (nSavedMode >= 0) {
           // The restore happens only when the ringer is still in the quiet mode this class set.
           // Example: saved normal, quiet mode vibrate, user switched to silent, so nothing is
           // restored but the saved state is still cleared.
           if (nModeQuietHours == nRingerMode) {
             setDeviceRingerMode(nSavedMode);
             setStreamsMute(false);
             Logger.d(this, "restoring ringer mode to :" + nSavedMode);
           } else {
             // The user has intervened and changed the ringer mode.
             //  it is not good to go back to old stored mode (nSavedMode) to prevent 
             //   overriding his wish
             Logger.v(this, "current ringer mode was modified by user" + 
                       " to=" + nRingerMode+ ", instead of: " + nModeQuietHours);
           }
           // Cleared in both cases so a second restore from another path does nothing.
           rms.setDeviceModeState(-2);
         } else {
           if (!bQuietIfUnsaved) {
             Logger.v(this, "invalid saved ringer mode due to (" + 
              (nSavedMode == -2 ?
                  "state cleared":"state uninitialized") + ")");
           }
         }
      }
    } else {
      Logger.e(this, "AudioManager was NULL");
    }
  }
  
  /**
   * Checks Do Not Disturb access first, which may open the settings screen, then sets the mode. A
   * SecurityException shows a toast on the main looper, because this can run off the UI thread,
   * and leaves the mode unchanged.
   */
  private void setDeviceRingerMode(int nModeSilent) {
    Logger.v(this, "Set Mute device to " + (( nModeSilent == AudioManager.RINGER_MODE_NORMAL) 
        ? "unmute":"mute"));
    AudioManager  audioManager = null; 
    try {
      audioManager= ((AudioManager)  
        m_Context.getSystemService(Context.AUDIO_SERVICE));
    } catch (NullPointerException e) {
      Logger.e(this, "getSystemService failed: , " + e.getMessage()); 
    }
    if (audioManager != null) {
      checkNotificationPolicyAccessAPI23AndUp ();
      try {
        audioManager.setRingerMode(nModeSilent);
        Logger.v(this, "To: " + nModeSilent);
      } catch (SecurityException e){
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
          public void run() {
            Toast.makeText(m_Context,
                "Please allow Do Not Disturb in audio settings."
                , Toast.LENGTH_SHORT).show();
          }
        });
        Logger.v(this, "Permission exception, " + e.getMessage());
      }
    } else {
      Logger.e(this, "AudioManager was NULL");
    }
  }
  

  /**
   * Each time policy access is missing the system settings screen is opened;
   * FLAG_ACTIVITY_NEW_TASK is needed because m_Context need not be an activity. A failure to start
   * it is only logged.
   */
  private void checkNotificationPolicyAccessAPI23AndUp() {
    NotificationManager notificationManager =
            (NotificationManager) m_Context.getSystemService(Context.NOTIFICATION_SERVICE);
    if (!notificationManager.isNotificationPolicyAccessGranted()) {
      // Ask Permission
      Logger.d(this, "get Permission ");
      Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
      intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
      try {
        m_Context.startActivity(intent);
      } catch (RuntimeException e) {
        Logger.e(this, "Failed to get Bundle"+e.getMessage());
      }
    }
  } 

  /**
   * Muting saves the alarm stream's volume and sets it to 0, then mutes the music, system and
   * notification streams. Unmuting puts the alarm stream back to the saved level and unmutes the
   * rest. A SecurityException partway through leaves the streams already changed as they are and
   * shows a toast.
   */
  private void setStreamsMuteAPI23AndUp(boolean bSetMute) {
     AudioManager  audioManager = null; 
     try {
       audioManager= ((AudioManager)  
         m_Context.getSystemService(Context.AUDIO_SERVICE));
     } catch (NullPointerException e) {
       Logger.e(this, "getSystemService failed: , " + e.getMessage()); 
     }
     if (audioManager != null) {
       int adjustment = AudioManager.ADJUST_UNMUTE;
       if (bSetMute) {
          adjustment = AudioManager.ADJUST_MUTE;
          Logger.d(this, "mute streams");
       } else {
         Logger.d(this, "unmute streams");
       }
       int flags = 0;
       try {
         // Alarm
         if (bSetMute) {
             // The alarm volume is saved only when muting, so unmuting always returns to the level
             // from the most recent mute.
             RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
             rms.setCurrentAlarmVolumeLevel(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
             Logger.d (this, "STREAM_ALARM AudioVolume: "+audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
             audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, 
              AudioManager.FLAG_SHOW_UI);
             Logger.d (this, "STREAM_ALARM muted: " + audioManager.isStreamMute (AudioManager.STREAM_ALARM) + ", STREAM_ALARM AudioVolume: "+audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
         } else {
           Logger.d (this, "STREAM_ALARM muted was: " + audioManager.isStreamMute (AudioManager.STREAM_ALARM) + ", STREAM_ALARM AudioVolume: "+audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
           audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 
               RemindersMiniSettings.getInstance(m_Context
                       ).getCurrentAlarmVolumeLevel(), 
               AudioManager.FLAG_SHOW_UI);
           Logger.d (this, "STREAM_ALARM muted now: " + audioManager.isStreamMute (AudioManager.STREAM_ALARM) + ", STREAM_ALARM AudioVolume: "+audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
          }
         // Music 
         audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, 
           adjustment, flags);
         
         Logger.d (this, "STREAM_MUSIC muted: " + audioManager.isStreamMute (AudioManager.STREAM_MUSIC) + ", STREAM_MUSIC AudioVolume: "+audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
          // System
         audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, 
           adjustment, flags);
         Logger.d (this, "STREAM_SYSTEM muted: " + audioManager.isStreamMute (AudioManager.STREAM_SYSTEM) + ", STREAM_SYSTEM AudioVolume: "+audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
         
         // Notification
         audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, 
           adjustment, flags);
         Logger.d (this, "STREAM_NOTIFICATION muted: " + audioManager.isStreamMute (AudioManager.STREAM_NOTIFICATION) + ", STREAM_NOTIFICATION AudioVolume: "+audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
         
       } catch (SecurityException e){
         Handler handler = new Handler(Looper.getMainLooper());
         handler.post(new Runnable() {
           public void run() {
             Toast.makeText(m_Context,
                 "Please allow Do Not Disturb in audio settings."
                 , Toast.LENGTH_SHORT).show();
           }
         });
         
         Logger.w(this, "Permission exception, " + e.getMessage());
       }
     } else {
       Logger.e(this, "AudioManager was NULL");
     }
  }
  
  /**
   * Asks for Do Not Disturb access before touching streams, the same order used by
   * setDeviceRingerMode.
   */
  private void setStreamsMute (boolean bSetMute) {
    Logger.v(this, "Set Mute device streams to " + 
        (bSetMute ? "mute":"unmute"));
    checkNotificationPolicyAccessAPI23AndUp ();
    setStreamsMuteAPI23AndUp (bSetMute);
  } 

  /**
   * Resets the stored prayer id, event stage and reminders window to -2, the value updateReminders
   * labels as uninitialized. The next-to-be-served time goes to 0 so fireReminder will not count
   * the next arming as a missed alarm.
   */
  public void clearOldReminders() {
    Logger.d("ReminderManager: clearOldReminders(),");
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    rms.setNextReminderPrayerId(-2);
    rms.setNextReminderEventType(-2);
    rms.setRemindersStartTime(-2L);
    rms.setRemindersEndTime(-2L);
    rms.setLongReminderTimeForTheNextToBeServed(0);
  }
  
  /**
   * Schedules reminders for the next prayer. First, when the late-azan counter exceeds 30 or the
   * missed-alarm counter exceeds 10, it rebuilds the system calendar events: prayers before the
   * next one lose their events and the rest get new ones. The counters are not reset here.
   */
  public void scheduleReminders(PrayerTimes prayerTimes, Context c) {
    Prayer currPrayer = prayerTimes.getNextPrayer();
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    int clearLate= rms.getAzanTooLateCounter();
    int clearMissed=rms.getRemindersMissedCounter();
    int clearTolerance =30;
    int clearTolerance2 =10;
    
    if (clearLate > clearTolerance || clearMissed > clearTolerance2) {
      Prayer[] prayerTimesToday = prayerTimes.getTodayPrayerTimes();
      // When the next prayer lies after today's last entry, tomorrow's times are used instead.
      if (currPrayer.getTimeInMillis() > prayerTimesToday[prayerTimesToday.length-1].getTimeInMillis()) {
        Logger.d(this, "Getting tomorrow prayer times");
        prayerTimesToday = prayerTimes.getTomorrowPrayerTimes();  
      }
      for (int i=0;i<prayerTimesToday.length;i++) {
        if (4 == i)
          continue;
        // The array index is compared with the next prayer's id, so entries whose index is below
        // that id are cleared and the others are recreated.
        if (i < currPrayer.getPrayerId()) {
          if (prayerTimesToday[i] != null)
            clearSystemCalendarEvent(prayerTimesToday[i].getPrayerId());
        } else {
          if (prayerTimesToday[i] == null){
            Logger.e(this, "Prayer not found at index: " + i);
            continue;
          }
          int nTempPrayerId=prayerTimesToday[i].getPrayerId();
          setSystemCalendarEvent(nTempPrayerId, prayerTimesToday[i].getTimeInMillis(), rms.getPrayerName (nTempPrayerId));
        }
      }
      
      String sPattern = "set System Calendar: counters late,missed (%d,%d), starting at: %d";
      Logger.v(this, String.format (Locale.US, sPattern, clearLate,
          clearMissed,currPrayer.getPrayerId()));
    }
    
    m_Context=c;  
    scheduleReminder (currPrayer);
  }
  
  public void updateWidgets (boolean bSendNow, boolean bShowNotification) {
    Logger.d("ReminderManager: updateWidgets(),");
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    PrayerTimes prayerTimes = PrayerTimes.getInstance(m_Context);
    
    Prayer currPrayer = prayerTimes.getCurrPrayer();
    
    // updating old widget regardless of if widget is visible or not

    Intent updateWidgetsIntent = new Intent (m_Context.getApplicationContext (), PrayersWidgetProviderOld.class);
    // Either broadcasts the new-prayer update now or arms a non-waking alarm at the current
    // prayer's time. The two widget intents name different components, so their request-code-0
    // PendingIntents stay distinct.
    updateWidgetsIntent.setAction("com.solroren.prayers.WIDGET_NEW_PRAYER");

    if (bSendNow) {
      m_Context.sendBroadcast (updateWidgetsIntent);
    } else {
    // FLAG_ONE_SHOT lets the PendingIntent be used only once. fireReminder gets a class name other
    // than ReminderReceiver, so no missed-alarm bookkeeping or toast happens for widget alarms.
    PendingIntent  pi = PendingIntent.getBroadcast (m_Context, 0, 
        updateWidgetsIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
      fireReminder (currPrayer.getTimeInMillis(), pi, false /*weakup*/, "PrayersWidgetProviderOld");
    }
    
    // updating new widget regardless of if widget is visible or not

    updateWidgetsIntent = new Intent (m_Context.getApplicationContext (), PrayersWidgetProvider.class);
    updateWidgetsIntent.setAction("com.solroren.prayers.WIDGET_NEW_PRAYER");

    if (bSendNow) {
      m_Context.sendBroadcast (updateWidgetsIntent);
    } else {
    PendingIntent  pi = PendingIntent.getBroadcast (m_Context, 0, 
        updateWidgetsIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
      fireReminder (currPrayer.getTimeInMillis(), pi, false /*weakup*/, "PrayersWidgetProvider");
    }
    

    MiniSettings ms= MiniSettings.getInstance(m_Context);
    // The persistent "current - next prayer" notification is posted only when the setting asks for
    // it or the caller forces it.
    if (!rms.isPrayerTimeInNotification () && !bShowNotification)
      return;
    Logger.d("ReminderManager: updateWidgets(), will update notification");
    int identifier = R.id.reminderPrayerTimeNotification;
     
    Locale locale= LanguageUtils.getLocaleForNumbers(m_Context);
    String sPrayerName = rms.getPrayerName (currPrayer.getPrayerId());
    String sPrayerTime = Prayer.timeToString(currPrayer.getTimeInMillis(), -99999, ms.getTimeFormatNoLeadingZero (), locale); //not no leading zero: 9i5 or 10:35
          
    Prayer nextOne = prayerTimes.getNextPrayer ();
    String title = sPrayerName + " " + sPrayerTime 
        + " - " + rms.getPrayerName (nextOne.getPrayerId ()) + " " 
          + Prayer.timeToString(nextOne.getTimeInMillis(), -99999, ms.getTimeFormatNoLeadingZero (), locale) ;
     
    String sContentTicker = title;
    String sContentMsg = title;
    boolean vibrate =false;
    
    createRegularNotification(identifier, sContentTicker, 
        m_Context.getString(R.string.title_prayer_time_notifcation), sContentMsg, 
          null, null, vibrate, false, 0, 
               "Al-Moazin_Widget", null, /*iSoundVolumeInPercentage*/0);
  }
  
  /**
   * Builds the timeline for one prayer. The azan entry goes in first, then the enabled before and
   * after notices (no after notice for Jumuah), silent start and end, the wakeups, and finally the
   * clear entry. The timeline and its first entry are stored, and the alarm is armed for that
   * entry. Example: azan 12:30 with 10 min before and 15 min after gives 12:20→1, 12:30→2,
   * 12:45→3, then the clear entry.
   */
  private void scheduleReminder(Prayer prayer) throws IllegalStateException {
    Logger.d("ReminderManager: scheduleReminder(),");

    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    if (rms == null)
      throw new IllegalStateException ("Failure while scheduling reminders for prayer no. " + prayer.getPrayerId() + " " + prayer.timeToString(50) + " due to no initialization for settings.");
    
    updateWidgets (false, false);
    
    rms.setNextReminderPrayerId(prayer.getPrayerId());

    m_nCurrentPrayerEventType = INITIAL_EVENT;
    rms.setNextReminderEventType(INITIAL_EVENT);
    long currTime = new Date().getTime();
    Map <Long, Integer> MapReminders = new TreeMap<Long, Integer>();
    
    // Every entry here is only recorded (bForceFire false); just one alarm, for the earliest
    // entry, is armed at the end.
    setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 2, bSTREAM_MUTE_NO, currTime);
    if (CalendarHelper.isNowJumuahPrayer (prayer.getPrayerId ())) {
      if (rms.isJumuahBeforeAzanActive_From_Pref_Screen()) {
        setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 1, bSTREAM_MUTE_NO, currTime);
      } else {
        // With no before-azan entry the stage starts at AZAN_EVENT_NEXT, which kickOffAzan also
        // accepts.
        m_nCurrentPrayerEventType = AZAN_EVENT_NEXT;
        rms.setNextReminderEventType(AZAN_EVENT_NEXT);
      }
    } else {
      if (rms.isBeforeAzanActive (prayer.getPrayerId())) {
        setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 1, bSTREAM_MUTE_NO, currTime);
      } else {
        m_nCurrentPrayerEventType = AZAN_EVENT_NEXT;
        rms.setNextReminderEventType(AZAN_EVENT_NEXT);
      }
      if (rms.isAfterAzanActive (prayer.getPrayerId())) {
        setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 3, bSTREAM_MUTE_NO, currTime);
      }
    }
    
    // Silent start (8) and end (4) are added together, so an end exists for every start;
    // setReminder computes the end from the same shifts plus the silent period.
    if (CalendarHelper.isNowJumuahPrayer (prayer.getPrayerId()) ? 
        rms.isJumuahSilentModeActive_From_Pref_Screen() : rms.isSilentModeActive (prayer.getPrayerId()) ) {
      setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 8, bSTREAM_MUTE_NO, currTime);
      setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 4, bSTREAM_MUTE_NO, currTime);
    }
    // Any leftover snooze minutes are reset before each wakeup entry is placed, so setReminder
    // starts from the configured shift.
    if (rms.isPrayerWakeupActiveForPrayerId (prayer.getPrayerId())) {
      if(rms.isPrayerWakeupBeforeAzanActive_From_Pref_Screen()) {
        rms.resetPrayerWakeupBeforeSnooze ();
        setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 6, bSTREAM_MUTE_NO, currTime);
      }
      if(rms.isPrayerWakeupAfterAzanActive_From_Pref_Screen()) {
        rms.resetPrayerWakeupAfterSnooze ();
        setReminder(prayer, bDEVICEWAKEUP_YES, MapReminders, 7, bSTREAM_MUTE_NO, currTime);
      }
    }
    // the clear event goes last
    setReminder (prayer, bDEVICEWAKEUP_YES, MapReminders, 0, bSTREAM_MUTE_NO, currTime);
    
    // The first and last keys bound the reminders window that the update checks compare the clock
    // against. Fewer than two entries leaves the window as it was.
    if (MapReminders.size () >= 2) {
      rms.setRemindersStartTime ((long)MapReminders.keySet().toArray()[0]);
      rms.setRemindersEndTime ((long)MapReminders.keySet().toArray()[MapReminders.size()-1]);
    } else {
      Logger.w(this, "reminders count: "+MapReminders.size());
    }
    // The second argument, labelled bSetIndexNextEventToServe, is true here and false when snoozes
    // change the timeline.
    rms.setNextRemindersAndReset(MapReminders, /*bSetIndexNextEventToServe*/ true);
    
    rms.setNextReminderPrayerTimeInMinutes(prayer.getTimeInMinutes());
   
    MiniSettings ms= MiniSettings.getInstance(m_Context);
    // The alarm is armed for the earliest key with that entry's type. AlarmManager fires a trigger
    // time already in the past right away, so a late reschedule serves the first entry at once and
    // handleReminder's reconciliation then picks the correct one.
    if (ms.isRemindersEnabled()) {
      // fireReminder with waking
      setReminderForPrayerEvent(prayer, "com.solroren.prayers.action.GENERIC_ALARM",
          (int) MapReminders.get(MapReminders.keySet().toArray()[0]), (long) MapReminders.keySet().toArray()[0], /*wakeup*/true);

    } else {
      Logger.d(this, "fireReminder Reminders are disabled, only set reminder for updating widgets"); 
    }
    if (Logger.isLoggable()) {
      for(Map.Entry<Long, Integer> entry : MapReminders.entrySet()) {
        Logger.d(this, "time: " + Prayer.timeToString(entry.getKey(), 50) + ", type: " 
                    + Reminder.TYPE_REMINDERS[entry.getValue()]);
      }
    }
  }

  /**
   * A forced update wipes every stored pointer, snooze, ringer change and notification, drops the
   * cached PrayerTimes and schedules from a fresh instance. Otherwise it reschedules only when
   * IsUpdateRemindersNeededDueToMissingAlarm reports a problem, and else just refreshes the
   * widgets.
   */
  public void updateReminders(boolean bForce) {
    Logger.d(this , "forced:" + bForce);
    Settings settings = Settings.getInstance(m_Context);
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    PrayerTimes prayerTimes = PrayerTimes.getInstance(m_Context);

    if (bForce) {
      rms.setNextReminderPrayerId(-2); // uninitialized
      rms.setNextReminderEventType(-2); //uninitialized
      rms.setRemindersStartTime(-2L);
      rms.setRemindersEndTime(-2L);
      settings.saveFajrTimeForTestTimes (-2L);
      rms.setLongReminderTimeForTheNextToBeServed (0); // assume no missing when updated direct by user
      settings.resetSnoozeMinutes ();
      clearOldReminderActions();
      clearOldReminders();
      PrayerTimes.clearInstance ();

      scheduleReminders(PrayerTimes.getInstance(m_Context), m_Context);
    } else {
       if (IsUpdateRemindersNeededDueToMissingAlarm(prayerTimes)) {
         // The pending GENERIC_ALARM is cancelled before rescheduling so an alarm from the old
         // timeline cannot fire into the new one.
         cancelRegisteredReminder();
         settings.resetSnoozeMinutes ();
         clearOldReminderActions();
         clearOldReminders();
         scheduleReminders(prayerTimes, m_Context);
       } else {
         updateWidgets(false, false);
       }
    }
  }
  // This method to avoid unnecessary update to the alarm manager
  //  it compares the stored prayer and its time with the current and next ones
  public boolean isReminderUpdateNeeded() {
    String sTemp="";
    Logger.d (this, "");
    PrayerTimes prayerTimes = PrayerTimes.getInstance(m_Context);
    Prayer currPrayer = prayerTimes.getCurrPrayer();
    Prayer nextPrayer = prayerTimes.getNextPrayer();
    MiniSettings ms= MiniSettings.getInstance(m_Context);
    int nSavedPrayer = ms.getNextReminderPrayerId();
    int nNewPrayer= nextPrayer.getPrayerId();
    boolean bUpdateNeeded =false;
    
    // The saved prayer counts as different only when it is neither the next nor the current
    // prayer, so the period right after an azan does not trigger a reschedule.
    boolean bDifferentPrayer =nSavedPrayer != nNewPrayer && nSavedPrayer != currPrayer.getPrayerId();

    if (bDifferentPrayer) {
       sTemp = String.format(Locale.ENGLISH, "Prayer stored: %d, next: %d", nSavedPrayer, nextPrayer.getPrayerId());
       bUpdateNeeded = true;
    } else {
       RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
       int nStoredPrayerTime= rms.getNextReminderPrayerTimeInMinutes();
       
       // A stored time of -2 never asks for an update; otherwise the stored minutes must match
       // neither the next nor the current prayer's minutes.
       bUpdateNeeded =nStoredPrayerTime != -2 
           && nStoredPrayerTime != nextPrayer.getTimeInMinutes()
           && nStoredPrayerTime != currPrayer.getTimeInMinutes()
           ;
       if (bUpdateNeeded) {
         sTemp=String.format (Locale.ENGLISH, "Prayer time stored: %s(%d), current: %s(%d), next: %s(%d)", 
           Prayer.timeToString(nStoredPrayerTime*60000L, 50), (int)nStoredPrayerTime, 
           currPrayer.timeToString(50), (int)currPrayer.getTimeInMinutes(),
           nextPrayer.timeToString(50), (int)nextPrayer.getTimeInMinutes()
         ); 
         // A shift of at most 2 minutes is ignored while now lies inside the stored reminders
         // window. Example: stored 750, next 752, now inside the window, so no update.
         if (Math.abs(nStoredPrayerTime - nextPrayer.getTimeInMinutes()) <= 2 ||  
             Math.abs(nStoredPrayerTime - currPrayer.getTimeInMinutes()) <= 2) {
           long lRemindersStartTime = ms.getRemindersStartTime ();
           long lRemindersEndTime = rms.getRemindersEndTime ();
           long lNow= (new Date ()).getTime ();
           // check if it is within range... then we just skip it
           if (lNow > lRemindersStartTime && lNow < lRemindersEndTime) {
             bUpdateNeeded =false;
             Logger.d(this, "Skipped due to two minutes only diff for ("+sTemp+")");
           }
         }
       } 
    }
    if (bUpdateNeeded) {
      if (nSavedPrayer == -2) {
        return bUpdateNeeded;
      } else {
        Logger.v(this, sTemp);
      }
    }
    return bUpdateNeeded;
 
   }
  
  // This method checks that no alarm was missed: it checks whether the last 
  //  reminder was served or the stored prayer is out of the reminders time range
  public boolean IsUpdateRemindersNeededDueToMissingAlarm(PrayerTimes prayerTimes) {
    String sTemp="";
    Logger.d (this, "");
    Prayer nextPrayer = prayerTimes.getNextPrayer();
    prayerTimes.getCurrPrayer();
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    if (rms == null)
      throw new IllegalStateException ("Failure while scheduling reminders for prayer no.  due to no initialization for settings.");

    MiniSettings ms= MiniSettings.getInstance(m_Context);
    int nSavedPrayer = ms.getNextReminderPrayerId();
    if (nSavedPrayer < 0) { // badPrayerID
       Logger.d(this, "BAD PrayerID(Saved)=" + nSavedPrayer);
       return true;
    }
    long lStartTime = ms.getRemindersStartTime ();
    long lEndTime = rms.getRemindersEndTime ();
    long lCurrentTime= (new Date ()).getTime ();
        
    int nReminderToBeServed=rms.getNextReminderEventType ();

    Map<Long, Integer> TempSortedMapReminders = new TreeMap<Long, Integer>(rms.getNextReminders());
       
    long testDelaySpecial= Constants.TEST_TIMES ? 10 : 55;
    // Moving now back keeps an alarm that is due within the coming minute, and possibly still
    // pending, from being counted as missed.
    long lNowFromHandle= lCurrentTime-testDelaySpecial*1000; // checked even when it is pending 
    int nNextEventIdFromNow=getCurrentEventAndTime (TempSortedMapReminders, lNowFromHandle);
    int nFixedEventIdFromNow=getCurrentEventAndTimeFixed (TempSortedMapReminders, lNowFromHandle);
    int nExpectedEventID= rms.getNextReminderNextEventIndexToServe();
    if (Logger.isLoggable()) {
      if (nNextEventIdFromNow < 0) {
        Logger.d(this, "id -ive, unFixed: " + nNextEventIdFromNow +", Fixed: "+ nFixedEventIdFromNow+", expected: " + nExpectedEventID);
      }
    }
    if (nNextEventIdFromNow >= nExpectedEventID) {
      Logger.d(this, "time passed due event, unFixed: " + nNextEventIdFromNow 
          +", Fixed: "+ nFixedEventIdFromNow+", to be served: " + nExpectedEventID);
      return true;
    }
       
    if (nextPrayer.getPrayerId () != nSavedPrayer) {
      // Once the next prayer has changed and the window has ended, a 5 minute grace is added to
      // the end time so that late alarms still due can arrive before everything is rebuilt.
      if (lCurrentTime >= lEndTime) { // check if after time
        long lAcceptableMissedTime=300000; // tolerance period (5 minutes)
        if (lCurrentTime < lEndTime + lAcceptableMissedTime) {
          Logger.d(this, "will postpone resetting 5 min");
          lEndTime+=lAcceptableMissedTime;
        }
      }
    }
    if (Logger.isLoggable ()) {
     if (lEndTime > 0)
        sTemp = CalendarHelper.getTimeDiffTwoTimes(lCurrentTime, lStartTime, lEndTime);
      else 
        sTemp = "0:0";
    }
     
    String sEventName = nReminderToBeServed >= 0 && nReminderToBeServed<= EVENT_LAST ?
        PrayerEventMessage.get(nReminderToBeServed) : "Event not defined";
           
    // Besides a missed alarm, a new schedule is needed when the next prayer is no longer the saved
    // one and now lies outside the, possibly extended, reminders window.
    if (nextPrayer.getPrayerId () != nSavedPrayer && (lCurrentTime >= lEndTime ||  lCurrentTime <= lStartTime)) {
      if (Logger.isLoggable ()) {
        Logger.d(this, "will be setting new reminders, PrayerID(Saved)=" + 
                       nSavedPrayer
             + ", NextPrayerID(Queried)=" + 
                       nextPrayer.getPrayerId ()
             + ", PrayerEvent=" +sEventName
             + ", timeDiff=" + sTemp);
      }
      return true;
    }
       
    Logger.d(this, "no need for setting new reminders, PrayerID(Saved)=" + 
        nSavedPrayer
    + ", NextPrayerID(Queried)=" + 
        nextPrayer.getPrayerId ()
    + ", PrayerEvent=" +sEventName
    + ", timeDiff=" + sTemp);
    return false;
   }
  
  /**
   * Computes the time for one event type, rounds it up to the next minute, inserts it into
   * MapReminders and returns it. Wakeup types first remove their old entry and then recompute the
   * index to serve. With bForceFire the alarm for this entry is armed at once.
   */
  private long setReminder(Prayer prayer, boolean bWakeUpRequired, Map<Long, Integer> MapReminders, int nType, boolean bForceFire, long lCurrTimeFromHandle) {
    long          reminderTime = 0;
    long          lShift;
     
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    boolean bJumuah =CalendarHelper.isNowJumuahPrayer (prayer.getPrayerId ());
    boolean bRemovedCurrentType=false;
    switch (nType) {
      case 0: { // clear event, kept after all the other events
          // values().remove(0) removes one entry whose value is 0 (the clear type), so the last
          // remaining key is a real event before the new clear time is worked out.
          MapReminders.values ().remove (0);
          if (CalendarHelper.isNowJumuahPrayer (prayer.getPrayerId ())) {
            reminderTime = prayer.getTimeInMillis()
                + rms.getClearJumuahReminderShiftTime_From_Pref_Screen ();
          } else {
            // The distance from the prayer to the current last entry is passed to the settings so
            // the clear shift can take it into account.
            long lLastEventShift = (long) MapReminders.keySet().toArray()[MapReminders.size() - 1] - prayer.getTimeInMillis();
            reminderTime = prayer.getTimeInMillis()
                + rms.getClearReminderShiftTime_From_Pref_Screen (prayer.getPrayerId (), lLastEventShift);
          }
          // The clear entry must come after everything else. Example: last entry 12:50 and
          // computed clear 12:45 gives a clear at 12:51.
          if (reminderTime <= (long) MapReminders.keySet().toArray()[MapReminders.size() - 1]) {
            MapReminders.values ().remove (0);
            reminderTime = (long) MapReminders.keySet().toArray()[MapReminders.size() - 1] + 60 * 1000;
            Logger.d(this, "Clear shifted");
          }
          break;
      }
      case 1:
          // Before-azan sits the configured shift before the prayer, with a separate Jumuah shift.
          reminderTime = bJumuah ?
             prayer.getTimeInMillis() -
              rms.getJumuahBeforeAzanShiftTime ():
             prayer.getTimeInMillis() -
              rms.getBeforeAzanShiftTime (prayer.getPrayerId ());
          break;
      case 2: 
          reminderTime = prayer.getTimeInMillis();
          break;
      case 3: 
          reminderTime = prayer.getTimeInMillis()
          + rms.getAfterAzanShiftTime (prayer.getPrayerId ());
          break;
      // Silent mode starts when the azan sound ends, or when the after-azan notice's sound ends if
      // that notice is active. Jumuah always uses the azan sound period.
      case 8 : { // silent mode start
          if (bJumuah) {
            lShift = rms.getAzanSoundPeriod (prayer.getPrayerId ());
          } else if (rms.isAfterAzanActive (prayer.getPrayerId ())) {
            lShift = rms.getAfterAzanShiftTime (prayer.getPrayerId ())
                + rms.getAfterAzanSoundPeriod (prayer.getPrayerId ());
            Logger.d (this, "Calling getAfterAzanShiftTime,getAfterAzanSoundPeriod for TYPE_SILENT_MODE_START!!" +
                   Prayer.timeToString(lShift, 53) );
          } else {
            lShift = rms.getAzanSoundPeriod (prayer.getPrayerId ());
            Logger.d (this, "Calling getAzanSoundPeriod for TYPE_SILENT_MODE_START!!" +
                   Prayer.timeToString(lShift, 53) );
          }
          reminderTime = prayer.getTimeInMillis() + lShift;
          break;
      }
      // Silent end is the matching start shift plus the silent period. Example: after-azan shift
      // 10 min, its sound 1 min and silent period 20 min give an end 31 minutes after the prayer.
      case 4: { // silent mode end
          if (bJumuah) {
            lShift = rms.getJumuahSilentModePeriod ()
                + rms.getAzanSoundPeriod (prayer.getPrayerId ());
          } else if (rms.isAfterAzanActive (prayer.getPrayerId ())) {
            lShift = rms.getSilentModePeriod (prayer.getPrayerId ()) 
                + rms.getAfterAzanShiftTime (prayer.getPrayerId ())
                + rms.getAfterAzanSoundPeriod (prayer.getPrayerId ());
            Logger.d (this, "Calling getAfterAzanShiftTime,getAfterAzanSoundPeriod for TYPE_SILENT_MODE_END!!"+
                       Prayer.timeToString(lShift, 53) );
          } else {
            lShift = rms.getSilentModePeriod (prayer.getPrayerId ())
                + rms.getAzanSoundPeriod (prayer.getPrayerId ());
            Logger.d (this, "Calling getAzanSoundPeriod for TYPE_SILENT_MODE_END!!"+
                       Prayer.timeToString(lShift, 53) );
          }
          reminderTime = prayer.getTimeInMillis() + lShift;
          break;
      }
      case 6: {
          // Removing the old entry first means a snooze moves the wakeup instead of adding a
          // second one, and bRemovedCurrentType triggers the index recomputation below.
          if (MapReminders.containsValue (6)) {  // Remove it
            MapReminders.values ().remove (6);
            bRemovedCurrentType = true;
          }
          
          reminderTime = prayer.getTimeInMillis()
              - rms.getPrayerWakeupBeforeSnoozedShiftTime ();
          // When the wakeup would fall at the same shift as the before-azan notice, it moves one
          // minute later and one minute is added to the stored snooze. bForceFire is then cleared,
          // so no alarm is armed for this entry.
          if (rms.getBeforeAzanShiftTime (prayer.getPrayerId ()) == 
              rms.getPrayerWakeupBeforeSnoozedShiftTime ()) {
            rms.AddPrayerWakeupBeforeSnoozeMinutes (1); // 1 Mins
            bForceFire = false;
            Logger.d(this, "PrayerWakeup before shifted");
            reminderTime += 60 * 1000;
          }
          break;
      }
      case 7: {
          if (MapReminders.containsValue (7)) {  // Remove it
            MapReminders.values ().remove (7);
            bRemovedCurrentType = true;
          }
          
          reminderTime = prayer.getTimeInMillis()
              + rms.getPrayerWakeupAfterSnoozedShiftTime ();
          // Steps forward a minute at a time while the slot is held by any non-clear entry, adding
          // each minute to the stored snooze and cancelling the immediate arming.
          while (MapReminders.containsKey(reminderTime) && 
              MapReminders.get(reminderTime) != 0) { // increase one min to get a unique 
            reminderTime += 60*1000;
            rms.AddPrayerWakeupAfterSnoozeMinutes (1); // 1 Mins
            bForceFire = false;
            Logger.d(this, "Wakeup after shifted");
          }
          break;
      }
      default: {
          break;
      }
    }  // end switch 

    // Rounding up to the minute is applied after the collision checks above.
    reminderTime = CalendarHelper.roundMinuteUp (reminderTime);
    
    // A time already behind the caller's now is only logged; the entry is still stored.
    if (lCurrTimeFromHandle > reminderTime) {
      long lNextReminderTimeToBeServed= MiniSettings.getInstance(m_Context).getRemindersNextEventToServeTime();
      if ( lCurrTimeFromHandle > lNextReminderTimeToBeServed) {
        String sTemp = String.format(Locale.US, "reminder time passed, reminder: %s, next:%s" ,  
            Prayer.timeToString(reminderTime ,  50),
            Prayer.timeToString(lNextReminderTimeToBeServed ,  50));
        
        Logger.d(this, sTemp);//FYI only
  
      } else { 
        String sTemp = String.format(Locale.US, "reminder passed: %s, next:%s", 
            Prayer.timeToString(reminderTime, 50), 
            Prayer.timeToString(lNextReminderTimeToBeServed, 50));
        Logger.d(this, sTemp);
      }
    }
    
    // put replaces any entry already at this millis, so its earlier type is lost.
    MapReminders.put(reminderTime, nType);

    if (bRemovedCurrentType) {  // Update the served index
      // The index to serve becomes the first entry after the caller's time. Example: keys 05:00,
      // 05:15, 05:30 and time 05:12 give 1, whose time is stored alongside.
      int nRelatedIndex = getNextEventAndTime (MapReminders, lCurrTimeFromHandle);
      Logger.d(this, "index was:" + rms.getNextReminderNextEventIndexToServe() + ", now:" + nRelatedIndex );
      rms.setNextReminderNextEventIndexToServe (nRelatedIndex);
      rms.setRemindersNextEventToServeTime ((long)MapReminders.keySet().toArray()[nRelatedIndex]);
    }
    
    if (bForceFire) {
      setReminderForPrayerEvent(prayer, "com.solroren.prayers.action.GENERIC_ALARM", nType, reminderTime, bWakeUpRequired);
    }

    return reminderTime;
  }
  
  /**
   * Wraps the reminder so the alarm arrives as ACTION_TYPE_KICK_OFF_REMINDER, the path in
   * handleReminder that runs the event and chains to the next one.
   */
  private PendingIntent getPendingIntentForPrayerReminder(Reminder reminder, String action) { 
    Bundle extras = new Bundle();
    extras.putString("extra_action_type", "ACTION_TYPE_KICK_OFF_REMINDER");
    extras.putBundle("extra_reminder_info", reminder.writeToBundle());   
    PendingIntent pendingIntent = getReminderPendingIntent 
        (action, extras);
    
    return pendingIntent;
  }
  
  /**
   * The label is "(prayer id) time", with the time formatted using the user's time format and
   * number locale.
   */
  private Reminder getReminderForPrayerEvent (Prayer prayer, String action,
      int nType, long reminderTime) {
    int prayerId = prayer.getPrayerId();
    
    StringBuilder builder = new StringBuilder("(");
    Locale locale= LanguageUtils.getLocaleForNumbers(m_Context);
    MiniSettings ms= MiniSettings.getInstance(m_Context);
    builder.append(prayer.getPrayerId()).append(") ").append(prayer.timeToString (ms.getTimeFormat(), locale));

    return new Reminder(builder.toString(), action, prayerId, reminderTime, prayer.getTimeInMillis(),
        nType);
  }
  
  /**
   * Arms the waking alarm for one entry and, when it is the azan, adds the calendar event in the
   * background.
   */
  private void setReminderForPrayerEvent(Prayer prayer, String action,
      int nType, long reminderTime, boolean bWakeUpRequired) {
    Reminder reminder = getReminderForPrayerEvent (prayer, action, nType, reminderTime);
    
    PendingIntent pi = getPendingIntentForPrayerReminder(reminder, action);

    
    if (Logger.isLoggable()) {
      Logger.d("ReminderManager: setReminderForPrayerEvent(), prayer: " + action.substring(action.lastIndexOf ('.'))+"["+Reminder.TYPE_REMINDERS[nType]+"](" + prayer.getPrayerId()+")" + prayer.timeToString (50) +" ReminderTime "+  Prayer.timeToString(reminderTime, 50)) ;
    }
    fireReminder (reminderTime, pi, bWakeUpRequired, "ReminderReceiver");
    if (reminder.getType() == 2) {
      setSystemCalendarEvent(reminder.getPrayerId(), reminder.getReminderTime(), MiniSettings.getInstance(m_Context).getPrayerName (reminder.getPrayerId()));
    }
  }
  
  /**
   * Extras do not count toward PendingIntent identity, so this null-extras PendingIntent matches
   * the armed GENERIC_ALARM. Both the alarm and the PendingIntent are cancelled.
   */
  public void cancelRegisteredReminder() {
    AlarmManager alarmManager = (AlarmManager) m_Context.getSystemService (Context.ALARM_SERVICE);

    String action = "com.solroren.prayers.action.GENERIC_ALARM";
    PendingIntent pi = getReminderPendingIntent (action, null);

    alarmManager.cancel(pi);
    pi.cancel();
  }
  
  /**
   * Request code 0 with FLAG_UPDATE_CURRENT means every reminder with the same action shares one
   * PendingIntent whose extras are replaced; arming a new one replaces the older alarm.
   */
  private PendingIntent getReminderPendingIntent(String action, Bundle extras){
    Intent alarmReceiverIntent = ReminderReceiver.getIntent(m_Context, action, 0, extras);
    PendingIntent pi = PendingIntent.getBroadcast(m_Context, 0, alarmReceiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    return pi;
  }
  
  /**
   * Runs on a new thread so the content-provider work stays off the caller's thread. It first
   * deletes the event stored for this prayer id, then, if the system calendar option is on,
   * inserts a new event with an alert and stores its id.
   */
  private void setSystemCalendarEvent(final int nPrayerId, long lFrom, String sPrayerName) {
    Logger.d("ReminderManager: setSystemCalendarEvent(), for Prayer: " + nPrayerId);
      
    final String s=sPrayerName;
    final long timMillis=lFrom;
    Thread t = new Thread (new Runnable() {
      int nPrayerId;
      String sTitle;
      long startMillis;
      
      // Copies the values into the anonymous Runnable's fields and returns it, so they can be
      // passed in when the thread is built.
      public Runnable init (int nPrayerId, long startMillis, String sTitle) {
        this.nPrayerId = nPrayerId;
        this.startMillis = startMillis;
        this.sTitle = sTitle;
        return this;
      }
      
      public void run() {
        Logger.d("ReminderManager: setSystemCalendarEvent().Thread.run(), for Prayer: " + nPrayerId);
        clearSystemCalendarEvent(nPrayerId);
        RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
        
        if (rms.isUseSystemCalendar ()) {
          PackageManager packageManager = m_Context.getPackageManager();
          String sAppLabel = m_Context.getApplicationInfo().loadLabel (packageManager).toString ();
          // The title is prefixed with the app's own label.
          sTitle = sAppLabel + " - " + sTitle;
          final ContentResolver cr = m_Context.getContentResolver();
          ContentValues values = new ContentValues();
          
          final long offset= 1;
          final long duration= 15*60*1000;
          // Example: a prayer at 12:30:00 gives an event from 12:31 to 12:46.
          startMillis += offset *60* 1000;
          values.put(CalendarContract.Events.DTSTART, startMillis);
          values.put(CalendarContract.Events.DTEND, startMillis+duration);
          values.put(CalendarContract.Events.TITLE, sTitle);
          values.put(CalendarContract.Events.DESCRIPTION, m_sDescription);
          values.put(CalendarContract.Events.HAS_ALARM, 1);
          values.put(CalendarContract.Events.CALENDAR_ID, rms.getSystemCalendarId ());
          values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID()); 
          try {
            Uri uri = cr.insert(CalendarContract.Events.CONTENT_URI, values);
          
            if (uri != null) {
              // The new event's id is the last path segment of the returned URI, and the alert and
              // later deletion use that id.
              long eventID = Long.parseLong(uri.getLastPathSegment());
              Logger.d("ReminderManager: setSystemCalendarEvent().Thread.run(), for Prayer: " + nPrayerId + ", id:" + eventID);
              // need to setup reminder to change time
              final ContentValues addAlarm = new ContentValues();
              
              addAlarm.put(CalendarContract.Reminders.EVENT_ID, eventID);
              addAlarm.put(CalendarContract.Reminders.METHOD,  CalendarContract.Reminders.METHOD_ALERT);
              // An alert at 0 minutes goes off at the event's start.
              addAlarm.put(CalendarContract.Reminders.MINUTES, 0);
              
              final Uri reminderUri = cr.insert(CalendarContract.Reminders.CONTENT_URI, addAlarm);
              if (reminderUri==null) {
                Logger.v("ReminderManager: setSystemCalendarEvent().Thread.run(), insert reminders failed");
              }
              
              rms.saveSystemCalendarEventId (nPrayerId, eventID);
            } else {
              Logger.v("ReminderManager: setSystemCalendarEvent().Thread.run(), insert events failed");
            }
            
          }catch (SecurityException e){
              Logger.v("ReminderManager: setSystemCalendarEvent().Thread.run(), Permission exception, " + e.getMessage());
          } catch (IllegalArgumentException e){ 
            Logger.v("ReminderManager: setSystemCalendarEvent().Thread.run(), Illegal Argument exception, " + e.getMessage());
          } catch (SQLiteException e){  
            Logger.v("ReminderManager: setSystemCalendarEvent().Thread.run(), SQL Lite exception, " + e.getMessage());
          }
        }
      }
    }.init(nPrayerId, timMillis, s));
    
    t.start();
    Logger.d (this, "for Prayer: " + nPrayerId + "}");
  }
  
  /**
   * Deletes the event stored for this prayer id only if the row still exists, is not flagged
   * DELETED and carries this class's description, so events the user edited or removed are left
   * alone. The cursor is closed on every exit from the try.
   */
  private void clearSystemCalendarEvent(int nPrayerId) {  
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);

    long nSystemMilliID= rms.getSystemCalendarEventId(nPrayerId); 
      
    if (nSystemMilliID > 0) {
      Uri deleteEventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, nSystemMilliID);  
      ContentResolver cr = m_Context.getContentResolver(); 

      Cursor calendarcursor = null;
      try {
        calendarcursor = cr.query(deleteEventUri, null, null, null);
        if (calendarcursor != null && calendarcursor.getCount() > 0 && calendarcursor.moveToFirst()) {
          do {  // Check if it was deleted by calendar
            // A row the calendar has flagged as deleted is left alone.
            if (calendarcursor.getInt(calendarcursor.getColumnIndex(CalendarContract.Events.DELETED))==1) {
              Logger.v(this, "NOT OURS for Prayer: " + nPrayerId + ", id:" + nSystemMilliID); 
              break;
            }
            String description = calendarcursor.getString(calendarcursor.getColumnIndex (CalendarContract.Events.DESCRIPTION));       
            if (description != null && description.equalsIgnoreCase (m_sDescription)) { 
                cr.delete(deleteEventUri, null, null);
                Logger.v(this, "for Prayer: " + nPrayerId + ", id:" + nSystemMilliID); 
    
                break;
            }
          } while (calendarcursor.moveToNext());
        }
        else {
            Logger.v(this, "NOT FOUND for Prayer: " + nPrayerId + ", id:" + nSystemMilliID); 
        }
      } catch (SecurityException e){  
        Logger.v(this, "Permission exception, " + e.getMessage());
      } catch (NullPointerException e){  
        Logger.v(this, "Permission exception, " + e.getMessage());
      }
      if (calendarcursor != null)
        calendarcursor.close();
    }
  }

  
  private void fireReminder( long timeOffset, PendingIntent pi, boolean bDeviceWakeup, String sPackageClass) {
    AlarmManager alarmMgr = (AlarmManager) m_Context.getSystemService(Context.ALARM_SERVICE);

    // A wakeup request uses RTC_WAKEUP and otherwise RTC, both in wall-clock millis.
    setAlarmAPI23AndUp(alarmMgr, !bDeviceWakeup ?
        AlarmManager.RTC: AlarmManager.RTC_WAKEUP,
        timeOffset, pi);

    Logger.v(this, "(TOAST) Alarm: " + Prayer.timeToString(timeOffset, 50));
    if (Logger.isLoggable () && sPackageClass.equals("ReminderReceiver")) {
      Handler handler = new Handler(Looper.getMainLooper());
      handler.post(new Runnable() {
        public void run() {
          Toast.makeText(m_Context,
             "Next Reminder:" + Prayer.timeToString(timeOffset, 50), Toast.LENGTH_SHORT).show();
        }
      });
    }
    
    // Only ReminderReceiver alarms track the next-to-be-served time. handleReminder resets it to 0
    // when an alarm arrives, so a non-zero value here means the last armed alarm never came back.
    // Example: stored 10:10, now 10:15, arming 10:20 increments the missed counter.
    if (sPackageClass.equals("ReminderReceiver")) {
      RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
      
      if (rms.getLongReminderTimeForTheNextToBeServed () != 0) { // only set when proper
        // Invoked more than once
        if (timeOffset == rms.getLongReminderTimeForTheNextToBeServed ()) {
           // Re-arming the same time, or replacing a time still in the future, is logged but not
           // counted as missed.
           String sTemp = String.format(Locale.US, "MISSED REMINDER(%s)!! SAME TIME!!", Prayer.timeToString(rms.getLongReminderTimeForTheNextToBeServed (), 50)); 
           Logger.w(this, sTemp); 
        } else if (rms.getLongReminderTimeForTheNextToBeServed () > 
                     (new Date()).getTime ()) {
          String sTemp = String.format(Locale.US, "MISSED REMINDER(%s)!! NOT YET!!", Prayer.timeToString(rms.getLongReminderTimeForTheNextToBeServed (), 50));
          Logger.w(this, sTemp);
        } else {
          rms.incRemindersMissedCounter ();
          String sTemp = String.format(Locale.US, "MISSED REMINDER(%s)!! increment ReminderToBeServed to: %d", Prayer.timeToString(rms.getLongReminderTimeForTheNextToBeServed (), 50), rms.getRemindersMissedCounter ());
          Logger.w(this, sTemp);
        }
      }  
      // The new time becomes the reference for the next arming.
      rms.setLongReminderTimeForTheNextToBeServed(timeOffset); 
    }
  }
  
  /**
   * Exact, idle-permitted alarms keep prayer times precise in Doze. A SecurityException, such as
   * one thrown when exact-alarm permission is not granted, or an IllegalStateException is only
   * logged and leaves no alarm set.
   */
  private void setAlarmAPI23AndUp(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) { 
      try
      {
        Logger.d(this, "AlarmManager.setExactAndAllowWhileIdle");
        alarmManager.setExactAndAllowWhileIdle (type, triggerAtMillis, operation);
      } 
      catch (SecurityException e){
        Logger.w(this, "Permission exception, " + e.getMessage());
      } catch (IllegalStateException e){
        Logger.w(this, "Permission exception, " + e.getMessage());
      }
  }
  private Uri getInCallSound () {
    Uri uriSound = Uri.parse("android.resource://" + m_Context.getPackageName() + "/" + R.raw.in_call_alarm); // Default
    return uriSound;
  }

  /**
   * Wakeup state 0 snoozes and 1 dismisses; any other value does nothing.
   */
  private void kickOffPrayerWakeupEnd(Reminder reminder, Bundle extras) {
    Logger.d (this,"");
    int state = extras.getInt("extra_wakeup_state") ;
    switch (state) {
    case 0:  //Send snoozes
      snoozePrayerWakeup (reminder);
      break;
    case 1: // dismiss
      dismissPrayerWakeup (reminder);
    }
  }
 
  /**
   * Works out when the next snooze should ring, moves the wakeup entry in the timeline to that
   * time and posts the wakeup notification with snooze and dismiss buttons. When no sound remains
   * after mute-all, off and ringer-following, nothing is posted and no snooze is scheduled.
   */
  private void snoozePrayerWakeup(Reminder reminder) {
    Logger.d (this,"");
    // first process the sound part
    
    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    boolean bStreamMuteAll = rms.isMuteSounds ();
    boolean vibrate = false;
    Uri uriSound;
    
    if (bStreamMuteAll) {
      uriSound = null;
      Logger.d(this, "NO SOUND (MuteAll:" + bStreamMuteAll + ")");
    } else {
		uriSound = rms.getPrayerWakeupSound();
		if (MediaHelper.isSelectedSoundIsOff(uriSound, m_Context)) {
			uriSound = null;
		} else if (MediaHelper.isUriInvalidOrNotFound(uriSound, m_Context)) {
			uriSound = MediaHelper.getResourceSoundUri(RemindersMiniSettings.default_Azan_Audio_Resource_ID, m_Context);
		}
      // Same ringer-following rules as the azan: vibrate mode drops the sound, silent mode drops
      // both sound and vibration.
      if (rms.isFollowRingerMode()) {
        int ringerMode = getSystemRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
          vibrate = true;
          uriSound = null;
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
          vibrate = false;
          uriSound = null;
        } else {
          vibrate = rms.isVibrateWithSound ();
        }
      } else {
        vibrate = rms.isVibrateWithSound ();
      } 
    }
    if (uriSound == null) {  // no actions 
      Logger.d(this, "No sound -> no notification");
    } else {
      Prayer prayer = new Prayer (reminder.getPrayerTime(), reminder.getPrayerId ());
      boolean bSnoozeNotFinished = true; 
        
      long lNow= new Date().getTime();
      long lAzan= reminder.getPrayerTime();
      long lNextSnooze = -1;
      
      // The branch depends on whether now is before, equal to or after the azan time carried by
      // the reminder.
      if (lNow >= lAzan) {
        if (lNow > lAzan) {
          Logger.d(this, "2 - now > azanTime");
          int lastShift = -1;
          int nShift;
          // snooze until passing now or until the shift stops growing
          while (true) {
            // Adds one snooze period per pass until the next snooze reaches now, or until the
            // shift stops growing, which happens when the settings no longer increase it. Example:
            // azan 05:00, period 5 minutes, now 05:12: the shift goes 5, 10, 15 and stops at
            // 05:15.
            rms.AddPrayerWakeupAfterSnoozeMinutes (rms.getPrayerWakeupSnoozePeriodInMinutes_From_Pref_Screen ());
            nShift = rms.getPrayerWakeupAfterSnoozedShiftTime ();
            lNextSnooze = lAzan + nShift;
            if (nShift == lastShift || lNextSnooze >= lNow)
              break;
            lastShift = nShift;
          }

          // A positive shift with the after-azan wakeup enabled moves the type-7 entry and arms
          // its alarm, then places the clear entry after it again and stores the timeline without
          // resetting the index.
          if (nShift > 0 && 
                   rms.isPrayerWakeupAfterAzanActive_From_Pref_Screen ()
              ) {
            // move the others.. re-fix
            lAzan = setReminder(prayer, /*wakeup*/bDEVICEWAKEUP_YES, m_SortedMapReminders , 7, /*set alarm*/bSTREAM_MUTE_YES, m_lNowFromHandle);
            Logger.d (this, "After will snooze fix events");
            setReminder(prayer, /*wakeup*/bDEVICEWAKEUP_YES, m_SortedMapReminders , 0, /*set alarm*/bSTREAM_MUTE_NO, m_lNowFromHandle);
            
            rms.setNextRemindersAndReset(m_SortedMapReminders, false);
            
            if (Logger.isLoggable()) {
              for(Map.Entry<Long, Integer> entry : m_SortedMapReminders.entrySet()) {
                Logger.d(this, "time: " + Prayer.timeToString(entry.getKey(), 50) + ", type: "
                            + Reminder.TYPE_REMINDERS[entry.getValue()]);
              }
            }
          } else {
            // Otherwise snoozing ends: the counter is reset and the message shows the last
            // computed time.
            rms.resetPrayerWakeupAfterSnooze ();
            bSnoozeNotFinished = false; 
            lAzan = lNextSnooze;
          }
        } else {
          // Exactly at the azan time no snooze is computed, and the message shows the azan time.
          bSnoozeNotFinished = false; 
          
        }
      } else  { 
        Logger.d(this, "1 - now < azanTime, Now:" + Prayer.timeToString (lNow, 53) +
            ", Azan:" + Prayer.timeToString (lAzan, 53));
        
        int nShift;
        do {
          // Repeats until the next snooze, azan time minus the stored before-shift, is no earlier
          // than now.
          rms.AddPrayerWakeupBeforeSnoozeMinutes (rms.getPrayerWakeupSnoozePeriodInMinutes_From_Pref_Screen ());
          nShift = rms.getPrayerWakeupBeforeSnoozedShiftTime ();
          lNextSnooze = lAzan - nShift;
        } while (lNextSnooze < lNow);
        
        // A snooze that would land at or after the azan ends before-azan snoozing; the after-azan
        // wakeup is left to its own entry.
        if (lNextSnooze >= lAzan) {
          bSnoozeNotFinished = false; 
          Logger.d(this, "Before; next snooze >= Azan");
          lAzan = lNextSnooze;
        } else if (nShift > 0 &&
                rms.isPrayerWakeupBeforeAzanActive_From_Pref_Screen()
            ) {
          // move the others.. re-fix
          if (Logger.isLoggable()) {
            Logger.d (this, "Next snooze = " + Prayer.timeToString (lNextSnooze, 50) + 
                         ", shift = " + (nShift / 1000));
          }
          Logger.d (this, "Before will snooze fix events");

          // Moves the type-6 entry to the new snooze and arms its alarm; the clear entry is not
          // moved because it already lies after the azan.
          lAzan = setReminder(prayer, /*wakeup*/bDEVICEWAKEUP_YES, m_SortedMapReminders , 6, /*set alarm*/bSTREAM_MUTE_YES, m_lNowFromHandle);
          
          rms.setNextRemindersAndReset(m_SortedMapReminders, false);
          
          if (Logger.isLoggable()) {
            for(Map.Entry<Long, Integer> entry : m_SortedMapReminders.entrySet()) {
              Logger.d(this, "time: " + Prayer.timeToString(entry.getKey(), 50) + ", type: " 
                          + Reminder.TYPE_REMINDERS[entry.getValue()]);
            }
          } 
        } else { 
          Logger.d(this, "Before; Shift is Zero");
          rms.resetPrayerWakeupBeforeSnooze ();
          bSnoozeNotFinished = false; 
          lAzan = lNextSnooze;
        }
      }
    
      String sContentTicker = m_Context.getString(R.string.ticker_prayerwakeup_snooze);
      
      String title = m_Context.getString(R.string.title_prayerwakeup_snooze, rms.getPrayerName(reminder.getPrayerId ()));
  
      int resIdMsgsIlent = R.string.message_prayerwakeup_snooze_API16Plus ;
      String sDone = m_Context.getString(R.string.txt_dismiss);
      String sContentMsg = m_Context.getString(resIdMsgsIlent, Prayer.timeToString(lAzan, -99999, 
                  MiniSettings.getInstance(m_Context).getTimeFormat(), LanguageUtils.getLocaleForNumbers(m_Context)));
                  
      
      // On Q and later the notification itself plays the sound. Snooze continues with
      // NO_REMOVE_ACTIONS, while a finished snooze switches to the "ended" message and
      // REMOVE_NOTIFICATION.
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
          sContentTicker = m_Context.getString(R.string.ticker_prayerwakeup);
          title = m_Context.getString(R.string.title_prayerwakeup, rms.getPrayerName(reminder.getPrayerId ()));
  
          if (!bSnoozeNotFinished) {
            Logger.d(this, "NO SNOOZE");
            sContentMsg = m_Context.getString(R.string.message_prayerwakeup_ended);
          }
          
          if (uriSound != null) {  // Otherwise there is nothing to snooze for 
            // The action is written into the reminder so a button tap reaches the matching branch
            // of handleNotificationClicked.
            if (reminder.getType() == 6) {
              reminder.setAction ("com.solroren.prayers.action.WAKEUP_BEFORE");
            } else if (reminder.getType() == 7) {
              reminder.setAction("com.solroren.prayers.action.WAKEUP_AFTER");
            }
            
            NotificationActions notificationActions = new NotificationActions(); 
            
            // Add Close button
            Intent intentClicked = ReminderReceiver.getIntentForNotification (m_Context, "com.solroren.prayers.action.NOTIFICATION_CLICKED" , 0, reminder, 1); //cancel
            // The close button sends level 1 with request code 2, and the snooze button below
            // sends level 0 with request code 3, so each tap takes its own branch in
            // handleNotificationClicked.
            PendingIntent peClose = PendingIntent.getBroadcast(m_Context, 2, intentClicked, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationActions.addItem(android.R.drawable.ic_notification_clear_all, m_Context.getString(R.string.txt_dismiss), peClose);
            AfterSoundAction afterSoundAction = AfterSoundAction.NO_REMOVE_ACTIONS;
             // ok snooze
            if (bSnoozeNotFinished) {
              // Use intent to call the same receiver and kick off the actual pending intent
              intentClicked = ReminderReceiver.getIntentForNotification (m_Context, 
                  "com.solroren.prayers.action.NOTIFICATION_CLICKED" , 0, reminder, 0);
              PendingIntent peSnooze = PendingIntent.getBroadcast(m_Context, 3, intentClicked, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE); 
              notificationActions.addItem(0, m_Context.getString(R.string.txt_snooze), peSnooze);
            } else {
              afterSoundAction = AfterSoundAction.REMOVE_NOTIFICATION;
            }
            int iSoundVolumeInPercentage = rms.getPrayerWakeupSoundVolume();
            createIntentNotification(R.id.reminderPrayerWakeup, 
              sContentTicker, title, sContentMsg, 
                  /*Intent*/null, 
                  3,
                  uriSound, 
                  afterSoundAction, 
                  vibrate, 
                    /*bFollowRinger*/
                    false, 
                    /*MaxSoundCount*/2, 
                    "Al-Moazin_Wakeup", 
                    notificationActions, 
                    /*piActionVolumeControl*/ null, 
                    /*iVolume*/iSoundVolumeInPercentage);
          }
      } else {  // for older devices
        // Before Q, PrayerWakeupScreen plays the wakeup, so only a silent notification with a
        // close button is posted, and only while snoozing continues.
        if (bSnoozeNotFinished) {
          Logger.d(this, "Do Snooze");
            NotificationActions notificationActions = new NotificationActions(); 
            
            // Close button
            Intent intentClicked = ReminderReceiver.getIntentForNotification (m_Context, 
                "com.solroren.prayers.action.NOTIFICATION_CLICKED" , 0, reminder, 1); //cancel
            PendingIntent peClose = PendingIntent.getBroadcast(m_Context, 2, intentClicked, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            notificationActions.addItem(android.R.drawable.ic_notification_clear_all, sDone, peClose);
            
            createIntentNotification(R.id.reminderPrayerWakeup, sContentTicker, title, sContentMsg, 
                /*Intent*/null, 
              1, 
                /*uriSound*/null, AfterSoundAction.REMOVE_ACTIONS, 
                  /*bVibrate*/false, 
                  /*bFollowRinger*/false, 
                  /*MaxSoundCount*/ 0,
                  "Al-Moazin_Wakeup", 
                  notificationActions, 
                  /*piActionVolumeControl*/null, 
                  /*iVolume*/-1);
          } 
        }
    } // no sound case
  }

  /**
   * Ends a wakeup. It removes the notification, resets that type's snooze counter, marks the
   * pending wakeup entry as deleted and cancels the PendingIntent built for its WAKEUP action.
   * Whether the before or the after entry is cancelled depends on whether now is before or after
   * the azan; exactly at the azan time neither is.
   */
  private void dismissPrayerWakeup(Reminder reminder) {
    Logger.d("ReminderManager: dismissPrayerWakeup(), ");
    clearOneOldNotification(R.id.reminderPrayerWakeup);

    RemindersMiniSettings rms= RemindersMiniSettings.getInstance(m_Context);
    // Type 6 resets the before-azan snooze and any other type the after-azan snooze.
    if (reminder.getType() == 6) {
      rms.resetPrayerWakeupBeforeSnooze ();
    } else {
      rms.resetPrayerWakeupAfterSnooze ();
    }
    
    AlarmManager alarmManager = (AlarmManager) m_Context.getSystemService (Context.ALARM_SERVICE);

    String action = null;
    // Cancel the alarms
    long lNow = CalendarHelper.getNowInMillis ();
    long lAzan = reminder.getPrayerTime();
    if (lNow < lAzan) {
      if (rms.isPrayerWakeupBeforeAzanActive_From_Pref_Screen()) {
        action = "com.solroren.prayers.action.WAKEUP_BEFORE";
        // Marking the entry 9 means that even a delivered alarm for it is ignored by
        // kickOffReminder and skipped when the next alarm is chosen.
        deleteAReminder(6);
        PendingIntent pi = getReminderPendingIntent (action, null);
    
        alarmManager.cancel(pi);
        pi.cancel();
      }
    } else {
      if (lNow > lAzan) {
         if (rms.isPrayerWakeupAfterAzanActive_From_Pref_Screen()) {
           action = "com.solroren.prayers.action.WAKEUP_AFTER";
           deleteAReminder(7);
           PendingIntent pi = getReminderPendingIntent (action, null);
    
           alarmManager.cancel(pi);
           pi.cancel();
         }
       }
    }
  }
}
