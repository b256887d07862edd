/*
 * Turns the next prayer time into a time-ordered map of reminder events, persists that map through
 * RemindersMiniSettings and arms an exact alarm for its earliest entry. When an alarm comes back
 * through onReminderFired, the current time is matched against the stored map to correct the
 * reminder's type and time. The matching handler then shows a notification, starts a screen or
 * changes the ringer, and the alarm for the following entry is armed, so entries are served one
 * after another. The clear entry, booked last, restores the ringer and calls reschedule for the
 * next prayer, which starts the cycle again. The event state in currentEvent, the receive time,
 * the in-memory map and the context are shared by all of these steps, and the state checks only
 * accept events in their booked order.
 */
package app.reminder;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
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
import android.service.notification.StatusBarNotification;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.solroren.prayers.service.reminder.NotificationSoundService;
import com.solroren.prayers.service.reminder.ReminderReceiver;
import com.solroren.prayers.ui.activity.AzanScreen;
import com.solroren.prayers.ui.activity.PrayerWakeupScreen;
import com.solroren.prayers.ui.widget.PrayersWidgetProvider;
import com.solroren.prayers.ui.widget.PrayersWidgetProviderOld;

import com.solroren.utils.LanguageUtils;
import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.res2.RawResources;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.settings.MiniSettings;
import app.settings.RemindersMiniSettings;
import app.settings.Settings2;
import app.settings.SettingsBase;
import app.util2.AppConfig;
import app.util2.CalendarHelper;
import app.util2.MediaHelper;
import app.util2.NotificationActions;
import app.util2.NotificationHelper;

import static app.util2.LogFileManager.isLoggingEnabled;
import static app.util2.LogFileManager.logDebug;
import static app.util2.LogFileManager.logDebugFrom;
import static app.util2.LogFileManager.logError;
import static app.util2.LogFileManager.logErrorFrom;
import static app.util2.LogFileManager.logVerbose;
import static app.util2.LogFileManager.logVerboseFrom;
import static app.util2.LogFileManager.logWarning;
import static app.util2.LogFileManager.logWarningFrom;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

/**
 * A single lazily created instance holds the working state. Only RemindersMiniSettings and
 * MiniSettings keep state across processes, so onReminderFired reloads the event state and the
 * booked map from them on every delivery instead of trusting these fields.
 */
public class ReminderManager {

    /**
     * Set by init, which getInstance calls only while it is still null.
     */
    private static ReminderManager instance;
    /**
     * Wall-clock millis stamped at the start of each onReminderFired. kickOffAzan uses it to
     * measure lateness and the snooze rescheduling uses it as the reference time. It stays 0 until
     * the first alarm arrives in this process.
     */
    private long lastReceiveTime = 0;

    /**
     * Written as the description of every calendar event this class inserts. deleteCalendarEvent
     * deletes an event only when its description equals this text, ignoring case.
     */
    private final String calendarEventDescription = "Al-Moazin Event";

    /**
     * Event state of the current prayer, also an index into eventNames: -1 before any scheduling,
     * 0 after scheduling, 1 before-azan served or skipped, 2 azan, 3 after-azan, 4 silent started.
     * Each change is mirrored with setSavedPrayerEventType so it can be restored later.
     */
    private int currentEvent = -1;
    /**
     * Replaced by every getInstance call with a non-null context and again by reschedule, so it
     * always holds the context of the latest caller.
     */
    Context context;
    /**
     * Labels for currentEvent values 0 to 4, used only in log text. Values outside that range are
     * logged as not defined.
     */
    static final List eventNames = Arrays.asList(new String[]{"Initial State", "Azan is next", "Azan event called", "After Azan called", "Silent started"});
    /**
     * Fetched lazily in onReminderFired before any handler runs. While it is null, the call-state
     * checks find no call.
     */
    private TelephonyManager telephonyManager;

    /**
     * Keys are reminder times in epoch millis and values are type codes. TreeMap keeps the keys
     * ascending, so a position in keySet().toArray() is the reminder's order within the prayer.
     * Type 9 marks an entry as served.
     */
    private Map scheduledReminders = new TreeMap();


    private ReminderManager() {
    }

    /**
     * Scans the booked reminders in ascending time order and returns the first time whose type
     * matches, or 0 when none does. showAfterAzanSilentNotification uses it to read the silent-end
     * time.
     */
    private long findTimeOfType(int type) {
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        // Copied into a TreeMap so the scan runs in time order whatever map type the settings
        // return.
        Map booked = new TreeMap<>(remindersMiniSettings.getPrayerTimes());
        for (Object obj : booked.keySet()) {
            Long key = (Long) obj;
            // The int argument is boxed to Integer, so this compares by value against the stored
            // Integer codes.
            if (booked.get(key).equals(type)) {
                logDebugFrom(this, ReminderData.typeLabels[type]);
                return key;
            }
        }
        return 0;
    }

    /**
     * Always creates a fresh instance. An existing one is only logged about and then replaced.
     */
    private static void init() {
        logVerbose("ReminderManager: init(),");
        if (instance != null) {
            logDebug("ReminderManager: init(), already initialized.");
        }
        instance = new ReminderManager();
    }

    /**
     * Handles the after-azan reminder. It expects state 2. From any other state the late counter
     * is bumped, and the handler only stops when the state is above 3 (silent already started). So
     * states -1, 0, 1 and 3 still go on to state 3.
     */
    private void kickOffAfterAzan(ReminderData reminderData) {
        logDebugFrom(this, "prayer: " + reminderData.getLabel() + " At: " + PrayerTime.formatTime(reminderData.getTime(), 50));
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        if (currentEvent != 2) {
            remindersMiniSettings.incrementAzanTooLateCounter();
            logWarningFrom(this, "Event mismatch (Event:" + (currentEvent < 0 || currentEvent > 4 ? "Event not defined" : (String) eventNames.get(currentEvent)) + ")");
            if (currentEvent > 3) {
                return;
            }
        }
        // The state moves to 3 before the enabled check, so a disabled after-azan reminder still
        // advances the event order that later handlers rely on.
        currentEvent = 3;
        remindersMiniSettings.setSavedPrayerEventType(3);
        if (!remindersMiniSettings.isAfterReminderEnabled(reminderData.getPrayerId())) {
            logDebugFrom(this, "After Azan reminder is disabled");
            return;
        }
        Uri soundUri;
        boolean hasPhoneCall = false;
        // API 31 and later read the call state through getCallStateForSubscription, older versions
        // through getCallState. A SecurityException, such as when the phone-state permission is
        // missing, is logged and leaves hasPhoneCall false.
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (telephonyManager != null && telephonyManager.getCallStateForSubscription() != TelephonyManager.CALL_STATE_IDLE) {
                    hasPhoneCall = true;
                }
            } else {
                if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    hasPhoneCall = true;
                }
            }
        } catch (SecurityException ex) {
            logVerboseFrom(this, "Security exception, " + ex.getMessage());
        }
        // During a call the bundled in-call sound replaces the configured one, and the other
        // reminder notifications are cleared first.
        if (hasPhoneCall) {
            soundUri = getInCallSoundUri();
            logDebugFrom(this, "Phone call exists");
            clearReminderNotifications(false);
            showAfterAzanNotification(reminderData, soundUri);
        } else {
            // The configured after-azan sound is kept when it is the default URI, which
            // showAfterAzanNotification then turns into null. A non-default URI that cannot be
            // resolved falls back to the bundled iqama raw resource.
            soundUri = remindersMiniSettings.getAfterAzanSoundUri(reminderData.getPrayerId());
            if (!MediaHelper.isDefaultUri(soundUri, context)) {
                if (MediaHelper.isUriInvalidOrNotFound(soundUri, context)) {
                    logWarningFrom(this, "Notification soundUri is set to default as the current is invalid, soundUri:" + soundUri);
                    soundUri = MediaHelper.getUriForResId(RawResources.iqama, context);
                }
            }
            clearReminderNotifications(false);
            showAfterAzanNotification(reminderData, soundUri);
        }
    }


    /**
     * Handles the azan reminder: it sets the state to 2, judges lateness, picks a sound and shows
     * either a notification or the azan screen. The widgets are refreshed first, even when the
     * event is then rejected.
     */
    private void kickOffAzan(ReminderData reminderData, int ringerMode) {
        logDebugFrom(this, "prayer: " + reminderData.getLabel() + " At: " + PrayerTime.formatTime(reminderData.getTime(), 50));
        updateWidgets(true, false);
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        // Only states 0 (before-azan pending) and 1 (before-azan done or skipped) may lead to the
        // azan. Anything else returns without changing state or notifications.
        if (currentEvent != 1 && currentEvent != 0) {
            if (isLoggingEnabled()) {
                logWarningFrom(this, "Event mismatch: (Event:" + (currentEvent < 0 || currentEvent > 4 ? "Event not defined" : (String) eventNames.get(currentEvent)) + ")");
            }
            return;
        }
        // Type 2 is the normal sound notification. It becomes 3 only when a full-screen intent is
        // attached further down.
        int notificationType = 2;
        currentEvent = 2;
        remindersMiniSettings.setSavedPrayerEventType(2);
        // Prayer ids 1 and 4, which the log message names as non-prayers, still reach state 2 but
        // only clear notifications.
        if (1 == reminderData.getPrayerId() || 4 == reminderData.getPrayerId()) {
            logDebugFrom(this, "Not a prayer. It may be shurooq or sunset so no Azan screen");
            clearReminderNotifications(false);
            return;
        }
        clearReminderNotifications(false);
        // Lateness in seconds of the receive time against the booked time. For example, booked
        // 12:00:00 and received 12:03:00 gives 180. Anything over 1800 seconds (30 minutes) is
        // counted as too late and shows nothing.
        long delay = (lastReceiveTime - reminderData.getTime()) / 1000;
        if (delay > 1800) {
            remindersMiniSettings.incrementAzanTooLateCounter();
            logWarningFrom(this, "Azan reminder too late, SKIP");
            return;
        }
        // iqamaTime: non-zero when the Azan is late; dayPart: 2 when it is later than the accepted delay
        int iqamaTime = 0;
        int dayPart = 0;
        // With an accepted period of 0, a delay over 135 seconds means late with dayPart 2. With P
        // minutes, a delay above 135 seconds but at most P*60 means late with dayPart 1, and
        // anything beyond P*60 means dayPart 2. For P = 5: 200 seconds gives dayPart 1, and 400
        // seconds gives dayPart 2.
        if (remindersMiniSettings.getAcceptedDelayAzanPeriod() == 0) {
            if (delay > 135) {
                iqamaTime = 1;
                dayPart = 2;
            }
        } else if (delay <= ((long) remindersMiniSettings.getAcceptedDelayAzanPeriod()) * 60) {
            if (delay > 135) {
                iqamaTime = 1;
                dayPart = 1;
            }
        } else {
            iqamaTime = 1;
            dayPart = 2;
        }
        // The same id is cancelled by clearReminderNotifications, so a later event removes this
        // notification.
        int notificationId = ViewIdResources.reminderAzan;

        String prayerName = remindersMiniSettings.getPrayerName(reminderData.getPrayerId());
        String tickerText = context.getString(StringResources.ticker_reminder_azan);
        // The late strings replace the normal ticker and message when iqamaTime is non-zero. Both
        // formats take only the prayer name.
        tickerText = String.format(iqamaTime != 0 ? context.getString(StringResources.ticker_reminder_azan_late) : tickerText, prayerName);

        String contentTitle = context.getString(StringResources.title_reminder_azan);
        contentTitle = String.format(contentTitle, prayerName);

        String contentText = context.getString(StringResources.message_reminder_azan);
        contentText = String.format(iqamaTime != 0 ? context.getString(StringResources.message_reminder_azan_late) : contentText, prayerName);

        // When true, this setting skips both the direct azan screen below API 29 and the
        // full-screen intent on API 29 and later.
        boolean forceSilent = remindersMiniSettings.isAzanVisualReminderDisabled();
        int azanSoundVolume = remindersMiniSettings.getAzanVolume(reminderData.getPrayerId());
        boolean isLate = iqamaTime != 0;
        // Below API 29 a notification with no sound URI is posted and AzanScreen is started
        // directly as a new task, excluded from recents and history. The method then ends, so the
        // sound choice below is never reached.
        if (!forceSilent && Build.VERSION.SDK_INT < 29) {
            showNotification(notificationId, tickerText, contentTitle, contentText, null, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, false, false, 0, "Al-Moazin_Azan_10", null, azanSoundVolume);
            logDebugFrom(this, "Starting Azan Screen");
            Intent showAzanScreenIntent = AzanScreen.createIntent(context, null, Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS, ringerMode, reminderData, isLate, dayPart, false);
            context.startActivity(showAzanScreenIntent);
            return;
        }
        // From here the device is on API 29 or later, or the visual azan reminder is disabled.
        boolean muteAll = remindersMiniSettings.isMuteSounds();
        boolean visualOnly;
        // On the Friday prayer, as judged by CalendarHelper.isFriday, the Jumuah visual-only
        // setting replaces the per-prayer one.
        if (CalendarHelper.isFriday(reminderData.getPrayerId())) {
            visualOnly = remindersMiniSettings.isJumuahVisualReminderEnabled();
        } else {
            visualOnly = remindersMiniSettings.isVisualReminderEnabled(reminderData.getPrayerId());
        }
        PendingIntent fullScreenActivityIntent = null;
        boolean enableVibrate;
        Uri soundUri;
        if (!muteAll && !visualOnly) {
            // A dayPart of 2, past the accepted delay, swaps the configured azan for the bundled
            // alarm1 sound.
            if (dayPart == 2) {
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + RawResources.alarm1);
            } else {
                soundUri = remindersMiniSettings.getAzanSoundUri(reminderData.getPrayerId());
            }
            // A default URI becomes null and therefore leads to the plain notification at the end.
            // A URI that cannot be resolved falls back to the raw resource looked up from
            // SettingsBase.appNameRes.
            if (MediaHelper.isDefaultUri(soundUri, context)) {
                soundUri = null;
            } else if (MediaHelper.isUriInvalidOrNotFound(soundUri, context)) {
                soundUri = MediaHelper.getUriForResId(SettingsBase.appNameRes, context);
            }
            // With this setting on, the ringer mode captured when the reminder fired is applied:
            // vibrate drops the sound but vibrates, silent drops both, and normal keeps the sound
            // with the configured vibration.
            if (remindersMiniSettings.isAudioNotFollowingRinger()) {
                if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    enableVibrate = true;
                    soundUri = null;
                } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
                    soundUri = null;
                    enableVibrate = false;
                } else {
                    enableVibrate = remindersMiniSettings.isVibrateWithAudio();
                }
            } else {
                enableVibrate = remindersMiniSettings.isVibrateWithAudio();
            }
        } else {
            logDebugFrom(this, "NO SOUND (MuteAll:" + muteAll + ",VisualOnlyForAPrayer:" + visualOnly + ")");
            soundUri = null;
            enableVibrate = false;
        }
        // With a sound, a dismiss action stops NotificationSoundService playback. Request code 4
        // with FLAG_CANCEL_CURRENT replaces any earlier stop intent with the same code, such as
        // the after-azan one.
        if (soundUri != null) {
            NotificationActions actions = new NotificationActions();
            Intent stopIntent = NotificationSoundService.createIntent(context, "ACTION_STOP_PLAY_AUDIO", 0, null, 0, 0);
            PendingIntent actionIntent = PendingIntent.getService(context, 4, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            actions.add(android.R.drawable.ic_notification_clear_all, context.getString(StringResources.txt_dismiss), actionIntent);
            // The content intent opens AzanScreen. On API 29 and later, unless forced silent, it
            // is replaced by a full-screen PendingIntent with request code 5, and the notification
            // type becomes 3.
            Intent showAzanScreenIntent = AzanScreen.createIntent(context, null, Intent.FLAG_ACTIVITY_NEW_TASK, ringerMode, reminderData, isLate, dayPart, true);
            if (Build.VERSION.SDK_INT >= 29 && !forceSilent) {
                fullScreenActivityIntent = AzanScreen.createPendingIntent(context, null, 5, Intent.FLAG_ACTIVITY_NEW_TASK, ringerMode, reminderData, isLate, dayPart, true);
                notificationType = 3;
                showAzanScreenIntent = null;
            }
            showNotificationWithSound(notificationId, tickerText, contentTitle, contentText, showAzanScreenIntent, notificationType, soundUri, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, enableVibrate, false, 2, "Al-Moazin_Azan_10", actions, fullScreenActivityIntent, azanSoundVolume);
            return;
        }
        // Without a sound, the notification goes out at importance 1 with volume -1 instead of the
        // azan volume.
        showNotification(notificationId, tickerText, contentTitle, contentText, null, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, enableVibrate, false, 1, "Al-Moazin_Azan_10", null, -1);
    }

    /**
     * Handles the before-azan reminder. It accepts only state 0 and moves to state 1 before
     * checking the enabled settings, so a disabled reminder still lets the azan follow in order.
     */
    private void kickOffBeforeAzan(ReminderData reminderData) {
        logDebugFrom(this, "for prayer: " + reminderData.getLabel() + " At: " + PrayerTime.formatTime(reminderData.getTime(), 50));
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        if (currentEvent != 0) {
            if (isLoggingEnabled()) {
                logWarningFrom(this, "Event mismatch: (Event:" + (currentEvent < 0 || currentEvent > 4 ? "Event not defined" : (String) eventNames.get(currentEvent)) + ")");
            }
            return;
        }
        currentEvent = 1;
        remindersMiniSettings.setSavedPrayerEventType(1);
        if (CalendarHelper.isFriday(reminderData.getPrayerId())) {
            if (!remindersMiniSettings.isJumuahBeforeReminderEnabled()) {
                logDebugFrom(this, "Before Jumuah Azan reminder is disabled");
                return;
            }
        } else if (!remindersMiniSettings.isBeforeReminderEnabled(reminderData.getPrayerId())) {
            logDebugFrom(this, "Before Azan reminder is disabled");
            return;
        }
        clearReminderNotifications(false);
        int notificationId = ViewIdResources.reminderBeforeAzan;
        String prayerName = remindersMiniSettings.getPrayerName(reminderData.getPrayerId());
        Locale locale = LanguageUtils.getUserSelectedLocale(context);
        MiniSettings miniSettings = MiniSettings.getInstance(context);
        // The time shown is the prayer's own timestamp, not the reminder's, formatted in the
        // user's locale and time style.
        String formattedTime = PrayerTime.formatTimeWith(reminderData.getPrayerTimestamp(), -99999, miniSettings.getTimeFormatStyle(), locale);
        boolean hasCall = false;
        int tickerRes;
        int titleRes;
        int messageRes;
        // Prayer id 1 takes the shurooq string set, and every other id takes the azan set.
        if (reminderData.getPrayerId() == 1) {
            tickerRes = StringResources.ticker_reminder_before_shurooq;
            titleRes = StringResources.title_reminder_before_shurooq;
            messageRes = StringResources.message_reminder_before_shurooq;
        } else {
            tickerRes = StringResources.ticker_reminder_before_azan;
            titleRes = StringResources.title_reminder_before_azan;
            messageRes = StringResources.message_reminder_before_azan;
        }
        // The ticker and message formats take the prayer name and the time, while the title takes
        // only the name.
        String tickerText = String.format(context.getString(tickerRes), new Object[]{prayerName, formattedTime});
        String reminderTitle = String.format(context.getString(titleRes), new Object[]{prayerName});
        String contentText = String.format(context.getString(messageRes), new Object[]{prayerName, formattedTime});
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (telephonyManager != null && telephonyManager.getCallStateForSubscription() != TelephonyManager.CALL_STATE_IDLE) {
                    hasCall = true;
                }
            } else {
                if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    hasCall = true;
                }
            }
        } catch (SecurityException ex) {
            logVerboseFrom(this, "Security exception, " + ex.getMessage());
        }
        boolean enableVibrate = remindersMiniSettings.isVibrateWithAudio();
        Uri soundUri;
        if (hasCall) {
            soundUri = getInCallSoundUri();
            logDebugFrom(this, "Phone call exists");
        } else {
            // An unresolvable non-default before-azan sound falls back to the bundled alarm1
            // sound, unlike the after-azan path, which falls back to iqama.
            soundUri = remindersMiniSettings.getBeforeAzanSoundUri();
            if (!MediaHelper.isDefaultUri(soundUri, context) && MediaHelper.isUriInvalidOrNotFound(soundUri, context)) {
                logWarningFrom(this, "Notification soundUri is set to default as the current is invalid, soundUri:" + soundUri);
                soundUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + RawResources.alarm1);
            }
        }
        boolean muteAll = remindersMiniSettings.isMuteSounds();
        // Both a default URI and mute-all give no sound URI, and mute-all also turns vibration
        // off.
        Uri notificationSoundUri = MediaHelper.isDefaultUri(soundUri, context) || muteAll ? null : soundUri;
        boolean vibrate = !muteAll ? enableVibrate : false;
        int soundVolume = remindersMiniSettings.getBeforeAzanVolume();
        MiniSettings.getInstance(context).getNextEventTime();
        // This setting is passed on as the useAlarmStream flag of showNotification.
        boolean ringerModeRespected = remindersMiniSettings.isAudioNotFollowingRinger();
        showNotification(notificationId, tickerText, reminderTitle, contentText, notificationSoundUri, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, vibrate, ringerModeRespected, 0, "Al-Moazin_Before_Azan", null, soundVolume);
    }

    /**
     * Clears the reminder notifications, restores the saved ringer mode and schedules the reminders of the next prayer.
     */
    private void kickOffClearAzan(ReminderData reminderData) {
        // The order matters: notifications, including the wakeup one, go first, then the ringer is
        // restored with byReset true so an invalid saved mode is not logged. Next the stored state
        // is wiped to -2, and only then does reschedule write the next prayer's state. Wiping
        // after reschedule would erase the state it had just saved.
        logDebug("ReminderManager: kickOffClearAzan(), prayer: " + reminderData.getLabel() + " At: " + PrayerTime.formatTime(reminderData.getTime(), 50));
        clearReminderNotifications(true);
        setRingerState(false, true);
        clearOldReminders();
        reschedule(PrayerTimes.getInstance(context), context);
    }

    /**
     * Handles a wakeup reminder, where type 6 is before the azan and type 7 is after it. Any
     * earlier wakeup notification is cleared first. Snooze needs both the global snooze setting
     * and the permission for that wakeup type.
     */
    private void kickOffPrayerWakeup(ReminderData reminderData, int ringerMode) {
        logDebug("ReminderManager: kickOffPrayerWakeup(), for Fajr Prayer");
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        clearReminderNotification(ViewIdResources.reminderPrayerWakeup);
        boolean allowSnooze = remindersMiniSettings.isSnoozeEnabled();
        if (allowSnooze) {
            if (reminderData.getType() == 6) {
                allowSnooze = remindersMiniSettings.isWakeupBeforeSnoozeAllowed();
                logDebugFrom(this, "Before Allow Snooze(" + allowSnooze + ")");
            } else {
                allowSnooze = remindersMiniSettings.isWakeupAfterSnoozeAllowed();
                logDebugFrom(this, "After Allow Snooze(" + allowSnooze + ")");
            }
        }
        // On API 29 and later no activity is started. An end-of-reminder broadcast with wakeup
        // state 0 goes to ReminderReceiver, comes back through onReminderFired and
        // kickOffReminderEnd, and reaches handleWakeupState, which shows the wakeup notification.
        if (Build.VERSION.SDK_INT >= 29) {
            String intentMessage = "";
            if (reminderData.getType() == 6) {
                intentMessage = "com.solroren.prayers.action.WAKEUP_BEFORE";
            } else if (reminderData.getType() == 7) {
                intentMessage = "com.solroren.prayers.action.WAKEUP_AFTER";
            }
            Bundle bundle = new Bundle();
            bundle.putString("extra_action_type", "ACTION_TYPE_END_OF_REMINDER");
            bundle.putInt("extra_wakeup_state", 0);
            bundle.putBundle("extra_reminder_info", reminderData.toBundle());
            Intent intent = ReminderReceiver.buildIntent(context, intentMessage, 0, bundle);
            context.sendBroadcast(intent);
            return;
        }
        // Below API 29 PrayerWakeupScreen is started directly with the ringer mode, the reminder
        // bundle and the snooze flag as extras.
        Intent intent2 = new Intent(context, PrayerWakeupScreen.class);
        intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent2.putExtra("extra_system_ringer_mode", ringerMode);
        intent2.putExtra("extra_reminder_info", reminderData.toBundle());
        intent2.putExtra("extra_allow_snooze", allowSnooze);
        context.startActivity(intent2);
    }

    /**
     * Handles the end of a prayer wakeup reminder according to its wakeup state.
     */
    private void handleWakeupState(ReminderData reminderData, Bundle extras) {
        // A missing wakeup-state extra reads as 0 through Bundle.getInt, so it is treated as
        // started. Values other than 0 and 1 do nothing.
        logDebugFrom(this, "");
        int wakeupState = extras.getInt("extra_wakeup_state");
        switch (wakeupState) {
            case 0: // wakeup started
                showPrayerWakeupNotification(reminderData);
                break;
            case 1: // wakeup dismissed
                dismissPrayerWakeup(reminderData);
                break;
        }
    }

    /**
     * The ringer mode is read once before dispatch, so the azan and wakeup handlers see the mode
     * from before any change made here. Codes: 0 clear, 1 before, 2 azan, 3 after, 4 silent end, 6
     * and 7 wakeups, 8 silent start, 9 served (ignored), 10 generic (logged).
     */
    private void kickOffReminder(ReminderData reminderData) {
        int ringerMode = getRingerMode();
        int i = reminderData.getType();
        switch (i) {
            case 0:
                kickOffClearAzan(reminderData);
                return;
            case 1:
                kickOffBeforeAzan(reminderData);
                return;
            case 2:
                kickOffAzan(reminderData, ringerMode);
                return;
            case 3:
                kickOffAfterAzan(reminderData);
                return;
            case 4:
                kickOffSilentModeEnd(reminderData);
                return;
            case 6:
            case 7:
                kickOffPrayerWakeup(reminderData, ringerMode);
                return;
            case 8:
                kickOffSilentMode(reminderData);
                return;
            case 9:
                return;
            case 10:
                logWarning("ReminderManager: kickOffReminder(), Generic type: ");
                return;
            default:
                logWarning("ReminderManager: kickOffReminder(), Invalid type: " + i);
                return;
        }
    }

    /**
     * Dispatches end-of-reminder broadcasts. Silent start and end run the same handlers as on
     * kick-off, wakeups branch on their wakeup state, and every other type is only logged.
     */
    private void kickOffReminderEnd(ReminderData reminderData, Bundle extras) {
        int i = reminderData.getType();
        switch (i) {
            case 4:
                kickOffSilentModeEnd(reminderData);
                return;
            case 6:
            case 7:
                handleWakeupState(reminderData, extras);
                return;
            case 8:
                kickOffSilentMode(reminderData);
                return;
            case 10:
                logWarning("ReminderManager: kickOffReminderEnd(), Generic type: ");
                return;
            default:
                logWarning("ReminderManager: kickOffReminderEnd(), Invalid type: " + i);
                return;
        }
    }

    /**
     * Restores the ringer with byReset false, so an invalid saved mode gets logged, and clears the
     * reminder notifications. A notification follows only when both the silent period and the
     * after-azan reminder are enabled for this prayer.
     */
    private void kickOffSilentModeEnd(ReminderData reminderData) {
        logDebug("ReminderManager: kickOffSilentModeEnd(), prayer: " + reminderData.getLabel() + " At: " + PrayerTime.formatTime(reminderData.getTime(), 50));
        setRingerState(false, false);
        clearReminderNotifications(false);
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        if (!(remindersMiniSettings.isSilentPeriodEnabled(reminderData.getPrayerId())
                & remindersMiniSettings.isAfterReminderEnabled(reminderData.getPrayerId()))) {
            return;
        }
        int notificationId = ViewIdResources.reminderSilent;
        String prayerName = remindersMiniSettings.getPrayerName(reminderData.getPrayerId());
        String tickerText = context.getString(StringResources.ticker_reminder_silent_end);
        tickerText = String.format(tickerText, new Object[]{prayerName});
        String contentTitle = context.getString(StringResources.title_reminder_silent_end);
        contentTitle = String.format(contentTitle, new Object[]{prayerName});
        String contentText = context.getString(StringResources.message_reminder_silent_end);
        contentText = String.format(contentText, new Object[]{prayerName});
        // Vibration follows the vibrate-with-audio setting only when sounds are not muted. No
        // sound URI is given and the volume is -1.
        boolean vibrate = false;
        boolean enableVibrate = remindersMiniSettings.isVibrateWithAudio();
        boolean ringerModeRespected = remindersMiniSettings.isAudioNotFollowingRinger();
        if (!remindersMiniSettings.isMuteSounds()) {
            vibrate = enableVibrate;
        }
        showNotification(notificationId, tickerText, contentTitle, contentText, null, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, vibrate, ringerModeRespected, 0, "Al-Moazin_Silent_Azan_10", null, -1);
    }


    /**
     * Silent-mode start sets state 4 unconditionally. It then silences the device only when the
     * ringer is normal and no call is active.
     */
    private void kickOffSilentMode(ReminderData reminderData) {
        logDebugFrom(this, "prayer: " + reminderData.getLabel() + " At: " + PrayerTime.formatTime(reminderData.getTime(), 50));
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        currentEvent = 4;
        remindersMiniSettings.setSavedPrayerEventType(4);
        boolean hasPhoneCall = false;
        try {
            if (Build.VERSION.SDK_INT >= 31) {
                if (telephonyManager != null && telephonyManager.getCallStateForSubscription() != TelephonyManager.CALL_STATE_IDLE) {
                    hasPhoneCall = true;
                }
            } else {
                if (telephonyManager != null && telephonyManager.getCallState() != TelephonyManager.CALL_STATE_IDLE) {
                    hasPhoneCall = true;
                }
            }
        } catch (SecurityException ex) {
            logVerboseFrom(this, "Security exception, " + ex.getMessage());
        }
        // During a call the booked silent-end entry (type 4) is marked served, so the alarm for it
        // does not later restore a ringer that was never changed.
        if (hasPhoneCall) {
            markReminderServed(4);
            return;
        }
        // Only a ringing device is silenced, after the notification is shown. A device already in
        // silent or vibrate, or one whose mode could not be read (-1), gets its silent-end entry
        // marked served instead.
        if (getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
            clearReminderNotifications(false);
            showAfterAzanSilentNotification(reminderData);
            setRingerState(true, false);
            return;
        }
        markReminderServed(4);
    }

    /**
     * Builds the full reminder map for one prayer, stores it and arms only the earliest entry.
     * onReminderFired then arms each following entry in turn.
     */
    private void scheduleReminders(PrayerTime prayerTime) {
        logDebug("ReminderManager: scheduleReminder(),");
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        // No settings means no reminders can be computed, so scheduling stops with an exception.
        if (remindersMiniSettings == null) {
            throw new IllegalStateException("Failure while scheduling reminders for prayer no. " + prayerTime.getMethod() + " " + prayerTime.format(50) + " due to no initialization for settings.");
        }
        updateWidgets(false, false);
        remindersMiniSettings.setCurrentPrayerId(prayerTime.getMethod());
        // State 0 lets the before-azan handler run. When the before-azan reminder is disabled, the
        // state jumps straight to 1 so the azan handler still accepts the next event.
        currentEvent = 0;
        remindersMiniSettings.setSavedPrayerEventType(0);
        long currentTime = new Date().getTime();
        Map newPrayerTimes = new TreeMap();
        // The azan entry is added first, and it is always present.
        addReminder(prayerTime, true, newPrayerTimes, 2, false, currentTime);
        // On the Friday prayer only the Jumuah before-azan setting is checked, and no after-azan
        // entry is added.
        if (CalendarHelper.isFriday(prayerTime.getMethod())) {
            if (remindersMiniSettings.isJumuahBeforeReminderEnabled()) {
                addReminder(prayerTime, true, newPrayerTimes, 1, false, currentTime);
            } else {
                currentEvent = 1;
                remindersMiniSettings.setSavedPrayerEventType(1);
            }
        } else {
            if (remindersMiniSettings.isBeforeReminderEnabled(prayerTime.getMethod())) {
                addReminder(prayerTime, true, newPrayerTimes, 1, false, currentTime);
            } else {
                currentEvent = 1;
                remindersMiniSettings.setSavedPrayerEventType(1);
            }
            if (remindersMiniSettings.isAfterReminderEnabled(prayerTime.getMethod())) {
                addReminder(prayerTime, true, newPrayerTimes, 3, false, currentTime);
            }
        }
        // The silent start (8) and silent end (4) entries are always added together, and their
        // times come from the settings in addReminder.
        if (CalendarHelper.isFriday(prayerTime.getMethod()) ? remindersMiniSettings.isJumuahSilentPeriodEnabled() : remindersMiniSettings.isSilentPeriodEnabled(prayerTime.getMethod())) {
            addReminder(prayerTime, true, newPrayerTimes, 8, false, currentTime);
            addReminder(prayerTime, true, newPrayerTimes, 4, false, currentTime);
        }
        // The snooze counters are cleared before the wakeup entries are computed, so addReminder
        // uses the base wakeup offsets.
        if (remindersMiniSettings.isWakeupReminderForPrayer(prayerTime.getMethod())) {
            if (remindersMiniSettings.isBeforeAzanWakeupEnabled()) {
                remindersMiniSettings.clearWakeupBeforeSnooze();
                addReminder(prayerTime, true, newPrayerTimes, 6, false, currentTime);
            }
            if (remindersMiniSettings.isAfterAzanWakeupEnabled()) {
                remindersMiniSettings.clearWakeupAfterSnooze();
                addReminder(prayerTime, true, newPrayerTimes, 7, false, currentTime);
            }
        }
        // The clear entry goes in last because addReminder derives its time from the latest key
        // already in the map.
        addReminder(prayerTime, true, newPrayerTimes, 0, false, currentTime);
        // The first and last keys become the prayer's start and end window. With fewer than two
        // entries, which can happen when entries share a minute key and overwrite each other, the
        // window is left unchanged.
        if (newPrayerTimes.size() >= 2) {
            remindersMiniSettings.setPrayerStartTime(((Long) newPrayerTimes.keySet().toArray()[0]).longValue());
            remindersMiniSettings.setPrayerEndTime(((Long) newPrayerTimes.keySet().toArray()[newPrayerTimes.size() - 1]).longValue());
        } else {
            logWarningFrom(this, "reminders count: " + newPrayerTimes.size());
        }
        remindersMiniSettings.setCurrentPrayerTimes(newPrayerTimes, true);
        // Stored in epoch minutes, this is what isSkippedDuplicate compares against the current
        // and next prayer.
        remindersMiniSettings.setSavedNextTime(prayerTime.getEpochMinutes());
        if (MiniSettings.getInstance(context).isRemindersEnabled()) {
            // Only the first entry gets an alarm here, with wakeup set. When reminders are
            // disabled the map is still stored, but no reminder alarm is armed.
            setReminderForPrayerEvent(prayerTime, "com.solroren.prayers.action.GENERIC_ALARM", ((Integer) newPrayerTimes.get(newPrayerTimes.keySet().toArray()[0])).intValue(), ((Long) newPrayerTimes.keySet().toArray()[0]).longValue(), true);
        } else {
            logDebugFrom(this, "fireReminder Reminders are disabled, only set reminder for updating widgets");
        }
        if (isLoggingEnabled()) {
            for (Map.Entry entry : (Set<Map.Entry>) newPrayerTimes.entrySet()) {
                logDebugFrom(this, "time: " + PrayerTime.formatTime(((Long) entry.getKey()).longValue(), 50) + ", type: " + ReminderData.typeLabels[((Integer) entry.getValue()).intValue()]);
            }
        }
    }

    /**
     * A SecurityException, which setExactAndAllowWhileIdle throws when exact alarms are not
     * permitted, or an IllegalStateException is logged and swallowed. The alarm is then simply not
     * set.
     */
    private void setExactAlarm(AlarmManager alarmManager, int type, long triggerAtMillis, PendingIntent operation) {
        try {
            logDebugFrom(this, "AlarmManager.setExactAndAllowWhileIdle");
            alarmManager.setExactAndAllowWhileIdle(type, triggerAtMillis, operation);
        } catch (SecurityException | IllegalStateException ex) {
            logWarningFrom(this, "Permission exception, " + ex.getMessage());
        }
    }

    /**
     * Changes the ringer mode after requesting notification-policy access, which opens the
     * settings screen when access is missing. On a SecurityException a toast is posted to the main
     * looper, because a toast needs a looper thread and this may run from a receiver.
     */
    private void setRingerMode(int ringerMode) {
        logVerboseFrom(this, "Set Mute device to " + (ringerMode == AudioManager.RINGER_MODE_NORMAL ? "unmute" : "mute"));
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException e) {
            logErrorFrom(this, "getSystemService failed: , " + e.getMessage());
        }
        if (audioManager != null) {
            requestNotificationPolicyAccess();
            try {
                audioManager.setRingerMode(ringerMode);
                logVerboseFrom(this, "To: " + ringerMode);
            } catch (SecurityException ex) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context, "Please allow Do Not Disturb in audio settings.", Toast.LENGTH_SHORT).show();
                });
                logVerboseFrom(this, "Permission exception, " + ex.getMessage());
            }
        } else {
            logErrorFrom(this, "AudioManager was NULL");
        }
    }

    /**
     * This method schedules a reminder, if any, into the <em>reminders</em> map.
     *
     * @param prayerTime       Prayer time object reference
     * @param wakeup           Passed on when the reminder alarm is set: true to wake up the device
     * @param reminders        Map of reminders {time,type} to add the reminder to
     * @param type             Reminder type
     * @param scheduleReminder True to also set the alarm for this reminder
     * @param referenceTime    Time used to check whether the reminder time has already passed
     * @return Computed reminder time
     */
    private long addReminder(PrayerTime prayerTime, boolean wakeup, Map reminders, int type, boolean scheduleReminder, long referenceTime) {
        boolean reminderShifted = false;
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        long finalTime;
        boolean isFriday = CalendarHelper.isFriday(prayerTime.getMethod());
        long reminderTime;
        switch (type) {
            case 0:
                // Removes one earlier clear entry, if any, so re-adding clear moves it rather than
                // leaving two. values().remove drops a single matching entry.
                reminders.values().remove(0);
                if (CalendarHelper.isFriday(prayerTime.getMethod())) {
                    reminderTime = prayerTime.getTimestamp() + remindersMiniSettings.getClearJumuahShiftTime();
                } else {
                    // The duration from the prayer time to the latest booked entry is passed to
                    // the shift calculation. For example, prayer 12:00 with silent end at 12:40
                    // gives 40 minutes. The map must not be empty at this point.
                    long reminderDuration = ((Long) reminders.keySet().toArray()[reminders.size() - 1]).longValue() - prayerTime.getTimestamp();
                    reminderTime = prayerTime.getTimestamp() + remindersMiniSettings.getClearReminderShiftTime(prayerTime.getMethod(), reminderDuration);
                }
                // A clear time at or before the latest entry is moved to one minute after it. For
                // example, a latest entry at 12:40 and a computed clear at 12:30 give 12:41.
                if (reminderTime <= ((Long) reminders.keySet().toArray()[reminders.size() - 1]).longValue()) {
                    reminders.values().remove(0);
                    reminderTime = ((Long) reminders.keySet().toArray()[reminders.size() - 1]).longValue() + 60000;
                    logDebugFrom(this, "Clear shifted");
                }
                finalTime = reminderTime;
                break;
            case 1:
                if (CalendarHelper.isFriday(prayerTime.getMethod())) {
                    reminderTime = prayerTime.getTimestamp() - remindersMiniSettings.getJumuahBeforeAzanShiftMillis();
                } else {
                    // The before-azan time is the prayer time minus the per-prayer offset, or
                    // minus the Jumuah offset on the Friday prayer.
                    reminderTime = prayerTime.getTimestamp() - remindersMiniSettings.getBeforeReminderMillis(prayerTime.getMethod());
                }
                finalTime = reminderTime;
                break;
            case 2:
                finalTime = prayerTime.getTimestamp();
                break;
            case 3:
                finalTime = prayerTime.getTimestamp() + remindersMiniSettings.getAfterReminderMillis(prayerTime.getMethod());
                break;
            case 4:
            case 8:
                long updateReminderTime;
                // The offsets are measured from the prayer time. On the Friday prayer, start =
                // azan sound period and end = Jumuah silent period + sound period. With the
                // after-azan reminder on, start = after offset + after sound period and end adds
                // the silent period. Otherwise start = azan sound period and end adds the silent
                // period. Example: after 10 minutes, sound 1 minute and silent 20 minutes give
                // start +11 and end +31.
                if (isFriday) {
                    if (type == 4) {
                        updateReminderTime = remindersMiniSettings.getJumuahSilentPeriodMillis() + remindersMiniSettings.getAzanSoundPeriodFor(prayerTime.getMethod());
                    } else {
                        updateReminderTime = remindersMiniSettings.getAzanSoundPeriodFor(prayerTime.getMethod());
                    }
                } else if (remindersMiniSettings.isAfterReminderEnabled(prayerTime.getMethod())) {
                    if (type == 4) {
                        updateReminderTime = remindersMiniSettings.getSilentPeriodMillis(prayerTime.getMethod()) + remindersMiniSettings.getAfterReminderMillis(prayerTime.getMethod()) + remindersMiniSettings.getAfterAzanSoundPeriod(prayerTime.getMethod());
                        logDebugFrom(this, "Calling getAfterAzanShiftTime,getAfterAzanSoundPeriod for TYPE_SILENT_MODE_END!!" + PrayerTime.formatTime(updateReminderTime, 53));
                    } else {
                        updateReminderTime = remindersMiniSettings.getAfterReminderMillis(prayerTime.getMethod()) + remindersMiniSettings.getAfterAzanSoundPeriod(prayerTime.getMethod());
                        logDebugFrom(this, "Calling getAfterAzanShiftTime,getAfterAzanSoundPeriod for TYPE_SILENT_MODE_START!!" + PrayerTime.formatTime(updateReminderTime, 53));
                    }
                } else if (type == 4) {
                    updateReminderTime = remindersMiniSettings.getSilentPeriodMillis(prayerTime.getMethod()) + remindersMiniSettings.getAzanSoundPeriodFor(prayerTime.getMethod());
                    logDebugFrom(this, "Calling getAzanSoundPeriod for TYPE_SILENT_MODE_END!!" + PrayerTime.formatTime(updateReminderTime, 53));
                } else {
                    updateReminderTime = remindersMiniSettings.getAzanSoundPeriodFor(prayerTime.getMethod());
                    logDebugFrom(this, "Calling getAzanSoundPeriod for TYPE_SILENT_MODE_START!!" + PrayerTime.formatTime(updateReminderTime, 53));
                }
                finalTime = prayerTime.getTimestamp() + updateReminderTime;
                break;
            case 6:
                // On a snooze an existing before-wakeup entry is dropped so it can be replaced.
                // The flag also makes the next-to-serve index be recomputed below.
                reminderShifted = reminders.containsValue(6);
                if (reminderShifted) {
                    reminders.values().remove(6);
                }
                finalTime = prayerTime.getTimestamp() - remindersMiniSettings.getWakeupBeforeMillis();
                // A before-wakeup that would share the before-azan offset is moved one minute
                // later, and the before-snooze minutes are bumped by one. This call then arms no
                // alarm itself.
                if (remindersMiniSettings.getBeforeReminderMillis(prayerTime.getMethod()) == remindersMiniSettings.getWakeupBeforeMillis()) {
                    remindersMiniSettings.addWakeupBeforeSnoozeMinutes(1);
                    logDebugFrom(this, "PrayerWakeup before shifted");
                    finalTime += 60000;
                    scheduleReminder = false;
                }
                break;
            case 7:
                reminderShifted = reminders.containsValue(7);
                if (reminderShifted) {
                    reminders.values().remove(7);
                }
                finalTime = prayerTime.getTimestamp() + remindersMiniSettings.getWakeupAfterMillis();
                // While the chosen minute is held by any entry other than clear, the after-wakeup
                // moves one minute later. For example, with the after reminder at +10, it goes to
                // +11, or to +12 if +11 is also taken. A clear entry at that minute is overwritten
                // by the put below.
                while (reminders.containsKey(Long.valueOf(finalTime)) && ((Integer) reminders.get(Long.valueOf(finalTime))).intValue() != 0) {
                    finalTime += 60000;
                    remindersMiniSettings.addWakeupAfterSnoozeMinutes(1);
                    logDebugFrom(this, "Wakeup after shifted");
                    scheduleReminder = false;
                }
                break;
            default:
                finalTime = 0;
                break;
        }
        // The stored key is the time after CalendarHelper.ceilToMinute, and that same value is
        // returned and used for the alarm.
        long finalTime2 = CalendarHelper.ceilToMinute(finalTime);
        // A time already in the past is only logged. It is still stored and, if requested, armed.
        if (referenceTime > finalTime2) {
            long nextEventTime = MiniSettings.getInstance(context).getNextEventTime();
            if (referenceTime > nextEventTime) {
                logDebugFrom(this, String.format(Locale.US, "reminder time passed, reminder: %s, next:%s", new Object[]{PrayerTime.formatTime(finalTime2, 50), PrayerTime.formatTime(nextEventTime, 50)}));
            } else {
                logDebugFrom(this, String.format(Locale.US, "reminder passed: %s, next:%s", new Object[]{PrayerTime.formatTime(finalTime2, 50), PrayerTime.formatTime(nextEventTime, 50)}));
            }
        }
        // TreeMap.put replaces any type already booked at this minute, so two reminders computed
        // for the same minute keep only the one added later.
        reminders.put(Long.valueOf(finalTime2), Integer.valueOf(type));
        // After a wakeup was re-placed, the next entry to serve becomes the first key after
        // referenceTime. For example, keys 11:40, 11:50, 12:00 and 12:10 with a reference of 11:52
        // give index 2, with next time 12:00.
        if (reminderShifted) {
            int currentEventIndex = remindersMiniSettings.getSavedNextEventToServe();
            int futureEventIndex = findIndexAfter(reminders, referenceTime);
            logDebugFrom(this, "index was:" + currentEventIndex + ", now:" + futureEventIndex);
            remindersMiniSettings.setNextEventToServe(futureEventIndex);
            remindersMiniSettings.setNextEventTime(((Long) reminders.keySet().toArray()[futureEventIndex]).longValue());
        }
        // Set only on request. scheduleReminders passes false, and the snooze path in
        // showPrayerWakeupNotification passes true.
        if (scheduleReminder) {
            setReminderForPrayerEvent(prayerTime, "com.solroren.prayers.action.GENERIC_ALARM", type, finalTime2, wakeup);
        }
        return finalTime2;
    }

    /**
     * Create a ReminderData object for the specified prayer time and set an alarm with a PendingIntent for ReminderReceiver.
     *
     * @param prayerTime Prayer time
     * @param action     action message for intent
     * @param type       reminder type
     * @param time       Reminder time
     * @param wakeup     true to wake up the device
     */
    private void setReminderForPrayerEvent(PrayerTime prayerTime, String action, int type, long time, boolean wakeup) {
        ReminderData reminderData = createReminder(prayerTime, action, type, time);
        PendingIntent pendingIntent = createReminderIntent(reminderData, action);
        if (isLoggingEnabled()) {
            StringBuilder sb = new StringBuilder();
            // substring from the last dot keeps only the final action segment, dot included, for
            // the log.
            sb.append("ReminderManager: setReminderForPrayerEvent(), prayer: ").append(action.substring(action.lastIndexOf('.'))).append("[")
                    .append(ReminderData.typeLabels[type]).append("](").append(prayerTime.getMethod()).append(")")
                    .append(prayerTime.format(50)).append(" ReminderTime ").append(PrayerTime.formatTime(time, 50));
            logDebug(sb.toString());
        }
        setAlarm(time, pendingIntent, wakeup, "ReminderReceiver");
        // Only azan reminders get a system calendar event, which is written on a background
        // thread.
        if (reminderData.getType() == 2) {
            setSystemCalendarEvent(reminderData.getPrayerId(), reminderData.getTime(), MiniSettings.getInstance(context).getPrayerName(reminderData.getPrayerId()));
        }
    }

    /**
     * Policy access is requested before the stream volumes are changed.
     */
    private void setStreamsMuted(boolean mute) {
        logVerboseFrom(this, "Set Mute device streams to " + (mute ? "mute" : "unmute"));
        requestNotificationPolicyAccess();
        applyStreamMute(mute);
    }

    /**
     * Muting saves the alarm-stream volume and then sets it to 0. Unmuting writes the saved level
     * back. The music, system and notification streams are muted and unmuted through
     * adjustStreamVolume. A SecurityException shows a toast on the main looper.
     */
    private void applyStreamMute(boolean mute) {
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException e) {
            logErrorFrom(this, "getSystemService failed: , " + e.getMessage());
        }
        if (audioManager != null) {
            int adjustStreamVolume = mute ? AudioManager.ADJUST_MUTE : AudioManager.ADJUST_UNMUTE;
            if (mute) {
                logDebugFrom(this, "mute streams");
            } else {
                logDebugFrom(this, "unmute streams");
            }
            try {
                if (mute) {
                    RemindersMiniSettings preferenceEntry = RemindersMiniSettings.getInstance(context);
                    // The volume must be saved before it is zeroed, or the restore would later
                    // write back 0.
                    preferenceEntry.setAlarmVolumeLevel(audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                    logDebugFrom(this, "STREAM_ALARM AudioVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, 0, AudioManager.FLAG_SHOW_UI);
                    logDebugFrom(this, "STREAM_ALARM muted: " + audioManager.isStreamMute(AudioManager.STREAM_ALARM) + ", STREAM_ALARM AudioVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                } else {
                    logDebugFrom(this, "STREAM_ALARM muted was: " + audioManager.isStreamMute(AudioManager.STREAM_ALARM) + ", STREAM_ALARM AudioVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                    // Unmuting restores the level saved by the most recent mute, whatever the
                    // alarm volume is now.
                    audioManager.setStreamVolume(AudioManager.STREAM_ALARM, RemindersMiniSettings.getInstance(context).getSavedAlarmVolumeLevel(), AudioManager.FLAG_SHOW_UI);
                    logDebugFrom(this, "STREAM_ALARM muted now: " + audioManager.isStreamMute(AudioManager.STREAM_ALARM) + ", STREAM_ALARM AudioVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_ALARM));
                }
                audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, adjustStreamVolume, 0);
                logDebugFrom(this, "STREAM_MUSIC muted: " + audioManager.isStreamMute(AudioManager.STREAM_MUSIC) + ", STREAM_MUSIC AudioVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
                audioManager.adjustStreamVolume(AudioManager.STREAM_SYSTEM, adjustStreamVolume, 0);
                logDebugFrom(this, "STREAM_SYSTEM muted: " + audioManager.isStreamMute(AudioManager.STREAM_SYSTEM) + ", STREAM_SYSTEM AudioVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM));
                audioManager.adjustStreamVolume(AudioManager.STREAM_NOTIFICATION, adjustStreamVolume, 0);
                logDebugFrom(this, "STREAM_NOTIFICATION muted: " + audioManager.isStreamMute(AudioManager.STREAM_NOTIFICATION) + ", STREAM_NOTIFICATION AudioVolume: " + audioManager.getStreamVolume(AudioManager.STREAM_NOTIFICATION));
            } catch (SecurityException ex) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    Toast.makeText(context, "Please allow Do Not Disturb in audio settings.", Toast.LENGTH_SHORT).show();
                });
                logWarningFrom(this, "Permission exception, " + ex.getMessage());
            }
            return;
        }
        logErrorFrom(this, "AudioManager was NULL");
    }

    /**
     * Inserts the calendar event and its alert on a new thread, since the calendar
     * content-provider calls are blocking I/O. withArgs copies the arguments into the runnable's
     * fields before the thread starts.
     */
    private void setSystemCalendarEvent(int prayerId, long eventStartTime, String eventTitle) {
        logDebug("ReminderManager: setSystemCalendarEvent(), for Prayer: " + prayerId);
        Thread thread = new Thread(new Runnable() {

            int prayerId;
            long startTime;
            String eventTitle;

            Runnable withArgs(int prayerId, long eventStartTime, String eventTitle) {
                this.prayerId = prayerId;
                this.startTime = eventStartTime;
                this.eventTitle = eventTitle;
                return this;
            }

            @Override
            public void run() {
                logDebug("ReminderManager: setSystemCalendarEvent().Thread.run(), for Prayer: " + prayerId);
                // Any earlier event for this prayer is deleted first, even when the system
                // calendar is switched off, so turning the setting off removes the stale event on
                // the next azan.
                deleteCalendarEvent(prayerId);
                RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
                if (remindersMiniSettings.isUseSystemCalendar()) {
                    PackageManager packageManager = context.getPackageManager();
                    // The title is prefixed with the application's label and a dash.
                    eventTitle = context.getApplicationInfo().loadLabel(packageManager).toString() + " - " + eventTitle;
                    ContentResolver resolver = context.getContentResolver();
                    ContentValues values = new ContentValues();
                    // The start is one minute after the given time, and the event lasts fifteen
                    // minutes. For example, a prayer at 12:00 gives 12:01 to 12:16. startTime is
                    // advanced in place, so the end is computed from the shifted start.
                    values.put(CalendarContract.Events.DTSTART, Long.valueOf(startTime += 60 * 1000)); // one minute after the prayer time
                    values.put(CalendarContract.Events.DTEND, Long.valueOf(startTime + 15 * 60 * 1000)); // lasts 15 minutes
                    values.put(CalendarContract.Events.TITLE, eventTitle);
                    values.put(CalendarContract.Events.DESCRIPTION, calendarEventDescription);
                    values.put(CalendarContract.Events.HAS_ALARM, 1);
                    values.put(CalendarContract.Events.CALENDAR_ID, Long.valueOf(remindersMiniSettings.getSavedCalendarId()));
                    values.put(CalendarContract.Events.EVENT_TIMEZONE, Calendar.getInstance().getTimeZone().getID());
                    try {
                        Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, values);
                        if (uri != null) {
                            // The new event's id is the last path segment of the returned URI. An
                            // alert reminder at 0 minutes is attached, and the id is stored per
                            // prayer so deleteCalendarEvent can find it.
                            long eventId = Long.parseLong(uri.getLastPathSegment());
                            logDebug("ReminderManager: setSystemCalendarEvent().Thread.run(), for Prayer: " + prayerId + ", id:" + eventId);
                            ContentValues values2 = new ContentValues();
                            values2.put("event_id", Long.valueOf(eventId));
                            values2.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                            values2.put(CalendarContract.Reminders.MINUTES, 0);
                            if (resolver.insert(CalendarContract.Reminders.CONTENT_URI, values2) == null) {
                                logVerbose("ReminderManager: setSystemCalendarEvent().Thread.run(), insert reminders failed");
                            }
                            remindersMiniSettings.saveCalendarEventTime(prayerId, eventId);
                        } else {
                            logVerbose("ReminderManager: setSystemCalendarEvent().Thread.run(), insert events failed");
                        }
                    } catch (SecurityException e) {
                        logVerbose("ReminderManager: setSystemCalendarEvent().Thread.run(), Permission exception, " + e.getMessage());
                    } catch (IllegalArgumentException e) {
                        logVerbose("ReminderManager: setSystemCalendarEvent().Thread.run(), Illegal Argument exception, " + e.getMessage());
                    } catch (SQLiteException e) {
                        logVerbose("ReminderManager: setSystemCalendarEvent().Thread.run(), SQL Lite exception, " + e.getMessage());
                    }
                }
            }
        }.withArgs(prayerId, eventStartTime, eventTitle));
        thread.start();
        logDebugFrom(this, "for Prayer: " + prayerId + "}");
    }

    /**
     * Sets the ringer mode of the device according to specified mode.
     *
     * @param setSilent <b>true</b> to switch a ringing device to silent (or vibrate) mode, <b>false</b> to restore the saved ringer mode
     * @param byReset   it's called by reset and not by after prayer reminder event
     */
    private void setRingerState(boolean setSilent, boolean byReset) {
        logDebugFrom(this, "set ringer state to " + (setSilent ? "silent mode" : "last saved mode"));
        RemindersMiniSettings remindersEntry = RemindersMiniSettings.getInstance(context);
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException e) {
            logErrorFrom(this, "getSystemService failed: , " + e.getMessage());
        }
        int target = 0;
        // savedMode holds the quiet mode to switch to: vibrate when vibrate-in-silent is set,
        // otherwise silent.
        int savedMode = remindersEntry.isVibrateInSilent() ? AudioManager.RINGER_MODE_VIBRATE : AudioManager.RINGER_MODE_SILENT;
        if (audioManager != null) {
            int deviceMode = audioManager.getRingerMode();
            if (setSilent) {
                // Only a device that is ringing normally is silenced. Its previous mode is stored
                // first, so the restore knows this code changed it. A device already quiet is left
                // as is and nothing is stored.
                if (deviceMode == AudioManager.RINGER_MODE_NORMAL) {
                    remindersEntry.setDeviceMode(deviceMode);
                    setStreamsMuted(true);
                    setRingerMode(savedMode);
                    if (isLoggingEnabled()) {
                        // The result is checked again only when logging is on, so a mode the
                        // system refused is merely logged.
                        deviceMode = audioManager.getRingerMode();
                        if (deviceMode != savedMode) {
                            logVerboseFrom(this, "not able to set silent, stuck to: " + deviceMode);
                        }
                    }
                    logDebugFrom(this, "saved state = " + deviceMode);
                }
            } else {
                // A negative saved mode means there is nothing to restore: -2 means cleared by an
                // earlier restore, and any other negative value means never set. target only
                // chooses the wording of that log.
                int lastSetting = remindersEntry.getSavedMode();
                if (lastSetting < 0) {
                    if (!byReset) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("invalid saved ringer mode due to (");
                        if (lastSetting == -2) {
                            target = 1;
                        }
                        sb.append(target != 0 ? "state cleared" : "state uninitialized").append(")");
                        logVerboseFrom(this, sb.toString());
                    }
                } else {
                    // The mode is restored only while the device is still in the quiet mode this
                    // code set. A mode the user changed in the meantime is left alone. Either way
                    // the saved mode becomes -2, so a restore happens at most once.
                    if (savedMode == deviceMode) {
                        setRingerMode(lastSetting);
                        setStreamsMuted(false);
                        logDebugFrom(this, "restoring ringer mode to :" + lastSetting);
                    } else {
                        logVerboseFrom(this, "current ringer mode was modified by user to=" + deviceMode + ", instead of: " + savedMode);
                    }
                    remindersEntry.setDeviceMode(-2);
                }
            }
        } else {
            logErrorFrom(this, "AudioManager was NULL");
        }
    }


    /**
     * Builds the after-azan notification. Prayer id 1 uses the shurooq strings, and all three
     * texts are formatted with the prayer name alone.
     */
    private void showAfterAzanNotification(ReminderData reminder, Uri soundUri) {
        logDebug("ReminderManager: showAfterAzanNotification(), ");
        int notificationId = ViewIdResources.reminderAfterAzan;
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        String prayerName = remindersMiniSettings.getPrayerName(reminder.getPrayerId());
        String tickerText;
        String contentTitle;
        String contentText;
        if (reminder.getPrayerId() == 1) {
            tickerText = context.getString(StringResources.ticker_reminder_after_shurooq);
            contentTitle = context.getString(StringResources.title_reminder_after_shurooq);
            contentText = context.getString(StringResources.message_reminder_after_shurooq);
        } else {
            tickerText = context.getString(StringResources.ticker_reminder_after_azan);
            contentTitle = context.getString(StringResources.title_reminder_after_azan);
            contentText = context.getString(StringResources.message_reminder_after_azan);
        }
        String tickerText2 = String.format(tickerText, new Object[]{prayerName});
        String contentTitle2 = String.format(contentTitle, new Object[]{prayerName});
        String contentText2 = String.format(contentText, new Object[]{prayerName});

        boolean isMuted = remindersMiniSettings.isMuteSounds();
        // A default URI or mute-all means no sound. Otherwise, with the ringer-respecting setting
        // on, ringer mode 1 (vibrate) gives vibration only, 0 (silent) gives neither, and normal
        // keeps the sound with the configured vibration.
        Uri soundUri2 = MediaHelper.isDefaultUri(soundUri, context) ? null : soundUri;
        if (isMuted) {
            soundUri2 = null;
        }
        boolean enableVibrate = false;
        if (!isMuted) {
            if (remindersMiniSettings.isAudioNotFollowingRinger()) {
                int deviceRingerMode = getRingerMode();
                if (deviceRingerMode == 1) {
                    enableVibrate = true;
                    soundUri2 = null;
                } else if (deviceRingerMode == 0) {
                    soundUri2 = null;
                    enableVibrate = false;
                } else {
                    enableVibrate = remindersMiniSettings.isVibrateWithAudio();
                }
            } else {
                enableVibrate = remindersMiniSettings.isVibrateWithAudio();
            }
        }
        boolean respectRingerMode = remindersMiniSettings.isAudioNotFollowingRinger();
        int currentAfterAzanVolume = remindersMiniSettings.getAfterAzanVolume();
        // With a sound, a dismiss action stops NotificationSoundService audio, using request code
        // 4 like the azan path, at importance 2. Without a sound a plain notification goes out at
        // importance 0.
        if (soundUri2 != null) {
            NotificationActions actions = new NotificationActions();
            Intent stopIntent = NotificationSoundService.createIntent(context, "ACTION_STOP_PLAY_AUDIO", 0, null, 0, 0);
            PendingIntent actionIntent = PendingIntent.getService(context, 4, stopIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            actions.add(android.R.drawable.ic_notification_clear_all, context.getString(StringResources.txt_dismiss), actionIntent);
            showNotificationWithSound(notificationId, tickerText2, contentTitle2, contentText2, (Intent) null, 2, soundUri2, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, enableVibrate, respectRingerMode, 2, "Al-Moazin_After_Azan", actions, (PendingIntent) null, currentAfterAzanVolume);
            return;
        }
        showNotification(notificationId, tickerText2, contentTitle2, contentText2, soundUri2, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, enableVibrate, respectRingerMode, 0, "Al-Moazin_After_Azan", (PendingIntent) null, currentAfterAzanVolume);
    }

    /**
     * Shows the silent-period notification, with no sound and with vibration. Its message gives
     * the end time from the first booked silent-end entry, which findTimeOfType turns into 0 when
     * none is booked.
     */
    private void showAfterAzanSilentNotification(ReminderData reminderData) {
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        logDebug("ReminderManager: showAfterAzanSilentNotification(), ");
        String tickerText = context.getString(StringResources.ticker_reminder_silent);
        String contentTitle = context.getString(StringResources.title_reminder_silent);
        contentTitle = String.format(contentTitle, new Object[]{remindersMiniSettings.getPrayerName(reminderData.getPrayerId())});
        String dismissText = context.getString(StringResources.txt_dismiss);
        Locale locale = LanguageUtils.getUserSelectedLocale(context);
        MiniSettings miniSettings = MiniSettings.getInstance(context);
        String contentText = context.getString(StringResources.message_reminder_silent_API16Plus, new Object[]{PrayerTime.formatTimeWith(findTimeOfType(4), -99999, miniSettings.getTimeFormat(), locale)});
        NotificationActions notificationActions = new NotificationActions();
        // The dismiss button broadcasts NOTIFICATION_CLICKED with this reminder's data and request
        // code 1. onNotificationClicked then takes its type-8 branch and restores the ringer
        // early.
        Intent intent = ReminderReceiver.buildClickIntent(context, "com.solroren.prayers.action.NOTIFICATION_CLICKED", 0, reminderData, 0);
        PendingIntent actionIntent = PendingIntent.getBroadcast(context, 1, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        notificationActions.add(android.R.drawable.ic_notification_clear_all, dismissText, actionIntent);
        showNotificationWithSound(ViewIdResources.reminderSilent, tickerText, contentTitle, contentText, (Intent) null, 1, (Uri) null, NotificationHelper.ActionRemoval.REMOVE_NOTIFICATION, true, false, 2, "Al-Moazin_Silent_Azan_10", notificationActions, (PendingIntent) null, -1);
    }

    /**
     * Shows the wakeup notification and, when snooze applies, re-books the wakeup entry further
     * ahead. It returns before any rescheduling when no sound results from mute-all, a quiet
     * ringer under the ringer-respecting setting, or a default wakeup URI.
     */
    private void showPrayerWakeupNotification(ReminderData reminderData) {
        logDebugFrom(this, "");
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        boolean muteAllSounds = remindersMiniSettings.isMuteSounds();
        Uri soundUri = null;
        boolean enableVibrate;
        if (muteAllSounds) {
            logDebugFrom(this, "NO SOUND (MuteAll:" + muteAllSounds + ")");
            enableVibrate = false;
        } else {
            Uri wakeupSoundUri = remindersMiniSettings.getWakeupSoundUri();
            if (MediaHelper.isDefaultUri(wakeupSoundUri, context)) {
                wakeupSoundUri = null;
            } else if (MediaHelper.isUriInvalidOrNotFound(wakeupSoundUri, context)) {
                wakeupSoundUri = MediaHelper.getUriForResId(SettingsBase.appNameRes, context);
            }
            if (remindersMiniSettings.isAudioNotFollowingRinger()) {
                int deviceRingerMode = getRingerMode();
                if (deviceRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                    enableVibrate = true;
                } else if (deviceRingerMode == AudioManager.RINGER_MODE_SILENT) {
                    enableVibrate = false;
                } else {
                    enableVibrate = remindersMiniSettings.isVibrateWithAudio();
                    soundUri = wakeupSoundUri;
                }
            } else {
                enableVibrate = remindersMiniSettings.isVibrateWithAudio();
                soundUri = wakeupSoundUri;
            }
        }
        if (soundUri == null) {
            logDebugFrom(this, "No sound -> no notification");
            return;
        }
        PrayerTime prayerTime = new PrayerTime(reminderData.getPrayerTimestamp(), reminderData.getPrayerId());
        long now = new Date().getTime();
        long azanTime = reminderData.getPrayerTimestamp();
        boolean isAllowSnooze = false;
        long nextKickOffTime;
        // After the azan, each pass adds one snooze period to the after-snooze minutes and reads
        // the offset again. The loop stops once the next time is not in the past or the offset
        // stopped changing. For example, azan 05:00 with an offset read of 15 minutes and now
        // 05:12 gives 05:15, so it stops.
        if (now > azanTime) {
            logDebugFrom(this, "2 - now > azanTime");
            int lastShiftTime = -1;
            while (true) {
                remindersMiniSettings.addWakeupAfterSnoozeMinutes(remindersMiniSettings.getSnoozePeriodMinutes());
                int shiftTime = remindersMiniSettings.getWakeupAfterMillis();
                nextKickOffTime = shiftTime + azanTime;
                // stop when the next snooze is not in the past or the shift no longer grows
                if (shiftTime == lastShiftTime || nextKickOffTime >= now) {
                    // A positive offset with the after-wakeup enabled re-books entry 7 with its
                    // own alarm, re-places the clear entry after it and stores the map. Otherwise
                    // the snooze count is reset and snooze is not offered. azanTime then carries
                    // the next wake time into the message text.
                    if (shiftTime > 0 && remindersMiniSettings.isAfterAzanWakeupEnabled()) {
                        azanTime = addReminder(prayerTime, true, this.scheduledReminders, 7, true, lastReceiveTime);
                        logDebugFrom(this, "After will snooze fix events");
                        addReminder(prayerTime, true, this.scheduledReminders, 0, false, lastReceiveTime);
                        remindersMiniSettings.setCurrentPrayerTimes(this.scheduledReminders, false);
                        if (isLoggingEnabled()) {
                            for (Map.Entry entry : (Set<Map.Entry>) this.scheduledReminders.entrySet()) {
                                logDebugFrom(this, "time: " + PrayerTime.formatTime(((Long) entry.getKey()).longValue(), 50) + ", type: " + ReminderData.typeLabels[((Integer) entry.getValue()).intValue()]);
                            }
                        }
                        isAllowSnooze = true;
                    } else {
                        remindersMiniSettings.clearWakeupAfterSnooze();
                        azanTime = nextKickOffTime;
                    }
                    break;
                }
                lastShiftTime = shiftTime;
            }
        } else if (now < azanTime) {
            logDebugFrom(this, "1 - now < azanTime, Now:" + PrayerTime.formatTime(now, 53) + ", Azan:" + PrayerTime.formatTime(azanTime, 53));
            int shiftTime;
            do {
                remindersMiniSettings.addWakeupBeforeSnoozeMinutes(remindersMiniSettings.getSnoozePeriodMinutes());
                shiftTime = remindersMiniSettings.getWakeupBeforeMillis();
                nextKickOffTime = azanTime - ((long) shiftTime);
            } while (nextKickOffTime < now);
            // A next time at or after the azan, from an offset of zero or less, ends the
            // before-snooze. The same holds for a disabled before-wakeup. Only the remaining case
            // re-books entry 6 with an alarm and stores the map.
            if (nextKickOffTime >= azanTime) {
                logDebugFrom(this, "Before; next snooze >= Azan");
                azanTime = nextKickOffTime;
            } else if (shiftTime <= 0 || !remindersMiniSettings.isBeforeAzanWakeupEnabled()) {
                logDebugFrom(this, "Before; Shift is Zero");
                remindersMiniSettings.clearWakeupBeforeSnooze();
                azanTime = nextKickOffTime;
            } else {
                if (isLoggingEnabled()) {
                    StringBuilder sb = new StringBuilder();
                    sb.append(PrayerTime.formatTime(nextKickOffTime, 50));
                    long shiftSeconds = shiftTime / 1000;
                    logDebugFrom(this, "Next snooze = " + sb.append(", shift = ").append(shiftSeconds));
                }
                logDebugFrom(this, "Before will snooze fix events");
                azanTime = addReminder(prayerTime, true, this.scheduledReminders, 6, true, lastReceiveTime);
                remindersMiniSettings.setCurrentPrayerTimes(this.scheduledReminders, false);
                if (isLoggingEnabled()) {
                    for (Map.Entry entry : (Set<Map.Entry>) this.scheduledReminders.entrySet()) {
                        logDebugFrom(this, "time: " + PrayerTime.formatTime(((Long) entry.getKey()).longValue(), 50) + ", type: " + ReminderData.typeLabels[((Integer) entry.getValue()).intValue()]);
                    }
                }
                isAllowSnooze = true;
            }
        }
        String tickerText = context.getString(StringResources.ticker_prayerwakeup_snooze);
        String contentTitle = context.getString(StringResources.title_prayerwakeup_snooze, remindersMiniSettings.getPrayerName(reminderData.getPrayerId()));
        String button_txt_dismiss = context.getString(StringResources.txt_dismiss);
        MiniSettings miniSettings = MiniSettings.getInstance(context);
        Locale locale = LanguageUtils.getUserSelectedLocale(context);
        String contentText = context.getString(StringResources.message_prayerwakeup_snooze_API16Plus, new Object[]{PrayerTime.formatTimeWith(azanTime, -99999, miniSettings.getTimeFormat(), locale)});
        // On API 29 and later the notification itself carries the sound. The reminder's action is
        // set so that clicks reach the WAKEUP_BEFORE or WAKEUP_AFTER branch of
        // onNotificationClicked. When there is no snooze, the message says the wakeup ended.
        if (Build.VERSION.SDK_INT >= 29) {
            tickerText = context.getString(StringResources.ticker_prayerwakeup);
            contentTitle = context.getString(StringResources.title_prayerwakeup, remindersMiniSettings.getPrayerName(reminderData.getPrayerId()));

            if (!isAllowSnooze) {
                logDebugFrom(this, "NO SNOOZE");
                contentText = context.getString(StringResources.message_prayerwakeup_ended);
            }
            if (reminderData.getType() == 6) {
                reminderData.setAction("com.solroren.prayers.action.WAKEUP_BEFORE");
            } else if (reminderData.getType() == 7) {
                reminderData.setAction("com.solroren.prayers.action.WAKEUP_AFTER");
            }
            NotificationActions actions = new NotificationActions();
            // Dismiss uses request code 2 with click type 1. Snooze, added only when allowed, uses
            // request code 3 with click type 0 and no icon, and keeps the actions on the
            // notification.
            Intent dismissIntent = ReminderReceiver.buildClickIntent(context, "com.solroren.prayers.action.NOTIFICATION_CLICKED", 0, reminderData, 1);
            PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 2, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            actions.add(android.R.drawable.ic_notification_clear_all, context.getString(StringResources.txt_dismiss), dismissPendingIntent);
            NotificationHelper.ActionRemoval actionRemoval;
            if (isAllowSnooze) {
                Intent snoozeIntent = ReminderReceiver.buildClickIntent(context, "com.solroren.prayers.action.NOTIFICATION_CLICKED", 0, reminderData, 0);
                PendingIntent snoozePendingIntent = PendingIntent.getBroadcast(context, 3, snoozeIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                actions.add(0, context.getString(StringResources.txt_snooze), snoozePendingIntent);
                actionRemoval = NotificationHelper.ActionRemoval.NO_REMOVE_ACTIONS;
            } else {
                actionRemoval = NotificationHelper.ActionRemoval.REMOVE_NOTIFICATION;
            }
            int soundVolume = remindersMiniSettings.getWakeupVolume();
            showNotificationWithSound(ViewIdResources.reminderPrayerWakeup, tickerText, contentTitle, contentText, null, 3, soundUri, actionRemoval, enableVibrate, false, 2, "Al-Moazin_Wakeup", actions, null, soundVolume);
        } else {
            // Below API 29 a notification appears only when snooze is allowed. It has no sound and
            // only a dismiss action.
            if (isAllowSnooze) {
                logDebugFrom(this, "Do Snooze");
                NotificationActions actions = new NotificationActions();
                Intent cancelIntent = ReminderReceiver.buildClickIntent(context, "com.solroren.prayers.action.NOTIFICATION_CLICKED", 0, reminderData, 1);
                PendingIntent cancelPending = PendingIntent.getBroadcast(context, 2, cancelIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                actions.add(android.R.drawable.ic_notification_clear_all, button_txt_dismiss, cancelPending);
                showNotificationWithSound(ViewIdResources.reminderPrayerWakeup, tickerText, contentTitle, contentText, null, 1, null, NotificationHelper.ActionRemoval.REMOVE_ACTIONS, false, false, 0, "Al-Moazin_Wakeup", actions, null, -1);
            }
        }
    }

    /**
     * Stops NotificationSoundService playback with the stop action variant that differs from the
     * notification's own dismiss button.
     */
    private void stopAlarmSound(Context context) {
        Intent intent = NotificationSoundService.createIntent(context, "ACTION_STOP_PLAY_AUDIO_NO_REMOVE_ACTION", 0, null, 0, 0);
        context.startService(intent);
    }

    /**
     * Opens the notification-policy access settings as a new task whenever access is missing. It
     * runs before every ringer or stream change, so the screen can open each time. A failure to
     * start it is logged.
     */
    private void requestNotificationPolicyAccess() {
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean isGranted = nm.isNotificationPolicyAccessGranted();
        if (!isGranted) {
            logDebugFrom(this, "get Permission ");
            Intent intent = new Intent("android.settings.NOTIFICATION_POLICY_ACCESS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            try {
                context.startActivity(intent);
            } catch (RuntimeException e) {
                logErrorFrom(this, "Failed to get Bundle" + e.getMessage());
            }
        }
    }

    /**
     * The before, azan, after and silent notifications are always cancelled. The wakeup one is
     * cancelled only on request, so a running wakeup notification survives the other reminder
     * events.
     */
    private void clearReminderNotifications(boolean removeWakeupNotification) {
        logDebugFrom(this, "Clearing old reminder's notification");
        try {
            NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
            notificationHelper.cancel(context, ViewIdResources.reminderBeforeAzan);
            notificationHelper.cancel(context, ViewIdResources.reminderAzan);
            notificationHelper.cancel(context, ViewIdResources.reminderAfterAzan);
            notificationHelper.cancel(context, ViewIdResources.reminderSilent);
            if (removeWakeupNotification) {
                notificationHelper.cancel(context, ViewIdResources.reminderPrayerWakeup);
            }
        } catch (IllegalStateException e) {
            logDebugFrom(this, "Failed to clear old reminder notifications");
        }
    }

    private void clearReminderNotification(int id) {
        logDebugFrom(this, "Clearing old reminder notification: " + id);
        try {
            NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
            notificationHelper.cancel(context, id);
        } catch (IllegalStateException e) {
            logDebugFrom(this, "Failed to clear old reminder notification");
        }
    }

    /**
     * Only an event id stored for this prayer and greater than 0 is looked up. A row flagged
     * deleted stops the check. The event is deleted only when its description matches this class's
     * marker text, ignoring case. The cursor is closed after any caught exception too.
     */
    private void deleteCalendarEvent(int prayerId) {
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        long eventId = remindersMiniSettings.getSavedCalendarEventTime(prayerId);
        if (eventId > 0) {
            Uri eventUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, eventId);
            ContentResolver eventCR = context.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = eventCR.query(eventUri, null, null, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    do {
                        int deletedInfo = cursor.getInt(cursor.getColumnIndex("deleted"));
                        if (deletedInfo == 1) {
                            logVerboseFrom(this, "NOT OURS for Prayer: " + prayerId + ", id:" + eventId);
                            break;
                        }

                        String description = cursor.getString(cursor.getColumnIndex("description"));
                        if (description != null && description.equalsIgnoreCase(calendarEventDescription)) {
                            eventCR.delete(eventUri, null, null);
                            logVerboseFrom(this, "for Prayer: " + prayerId + ", id:" + eventId);

                            break;
                        }
                    } while (cursor.moveToNext());
                } else {
                    logVerboseFrom(this, "NOT FOUND for Prayer: " + prayerId + ", id:" + eventId);
                }
            } catch (SecurityException e) {
                logVerboseFrom(this, "Permission exception, " + e.getMessage());
            } catch (NullPointerException ex) {
                logVerboseFrom(this, "Permission exception, " + ex.getMessage());
            }
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Passes every option to NotificationHelper.createNotification, including the content intent,
     * the actions and the full-screen intent, then shows the notification by its id.
     */
    private void showNotificationWithSound(int notificationId, String tickerText, String contentTitle, String contentText, Intent contentIntent, int reminderType, Uri soundUri, NotificationHelper.ActionRemoval actionRemoval, boolean vibrate, boolean useAlarmStream, int importance, String channelId, NotificationActions actions, PendingIntent fullScreenIntent, int alarmSoundVolume) {
        logDebugFrom(this, contentTitle);
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        notificationHelper.createNotification(context, notificationId, tickerText, contentTitle, contentText, contentIntent, reminderType, soundUri, actionRemoval, vibrate, useAlarmStream, importance, channelId, fullScreenIntent, actions, alarmSoundVolume);
        notificationHelper.showNotification(context, notificationId);
    }

    /**
     * Same as showNotificationWithSound, without a content intent or actions. The PendingIntent
     * argument goes to createNotificationWithIntent.
     */
    private void showNotification(int notificationId, String tickerText, String contentTitle, String contentText, Uri soundUri, NotificationHelper.ActionRemoval actionRemoval, boolean vibrate, boolean useAlarmStream, int importance, String channelId, PendingIntent fullScreenIntent, int alarmSoundVolume) {
        logDebugFrom(this, "(" + contentTitle + ")");
        NotificationHelper notificationHelper = NotificationHelper.getInstance(context);
        notificationHelper.createNotificationWithIntent(context, notificationId, tickerText, contentTitle, contentText, soundUri, actionRemoval, vibrate, useAlarmStream, importance, channelId, fullScreenIntent, alarmSoundVolume);
        notificationHelper.showNotification(context, notificationId);
    }

    /**
     * Changes the earliest booked entry of the given type to 9 and stores the map. onReminderFired
     * skips a 9 when chaining, and kickOffReminder ignores it if it fires. Only the first match
     * changes, and scheduledReminders is replaced by the updated copy.
     */
    private void markReminderServed(int eventType) {
        RemindersMiniSettings entry = RemindersMiniSettings.getInstance(context);
        Map booked = new TreeMap<>(entry.getPrayerTimes());
        for (Object obj : booked.keySet()) {
            Long t = (Long) obj;
            if (booked.get(t).equals(eventType)) {
                booked.put(t, 9);
                logDebugFrom(this, ReminderData.typeLabels[eventType]);
                scheduledReminders = new TreeMap<>(booked);
                entry.setPrayerTimeReminders(booked);
                break;
            }
        }
    }

    /**
     * Dismisses a wakeup and resets its snooze count by type. Whether the before or after wakeup
     * is cancelled depends on the current time against the prayer time, not on the type. At
     * exactly the prayer time nothing is cancelled.
     */
    private void dismissPrayerWakeup(ReminderData reminderData) {
        logDebug("ReminderManager: dismissPrayerWakeup(), ");
        clearReminderNotification(ViewIdResources.reminderPrayerWakeup);
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);

        if (reminderData.getType() == 6) {
            remindersMiniSettings.clearWakeupBeforeSnooze();
        } else {
            remindersMiniSettings.clearWakeupAfterSnooze();
        }
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        long now = CalendarHelper.getCurrentMillis();
        long prayerTimeInMillis = reminderData.getPrayerTimestamp();
        PendingIntent cancelIntent;
        if (now < prayerTimeInMillis) {
            if (remindersMiniSettings.isBeforeAzanWakeupEnabled()) {
                markReminderServed(6);
                // The PendingIntent built here carries the wakeup action with request code 0 and
                // no extras. Extras play no part in PendingIntent matching, so it cancels any
                // alarm armed with an equal intent.
                cancelIntent = createBroadcastIntent("com.solroren.prayers.action.WAKEUP_BEFORE", (Bundle) null);
                am.cancel(cancelIntent);
                cancelIntent.cancel();
            }
        } else if (now > prayerTimeInMillis) {
            if (remindersMiniSettings.isAfterAzanWakeupEnabled()) {
                markReminderServed(7);
                cancelIntent = createBroadcastIntent("com.solroren.prayers.action.WAKEUP_AFTER", (Bundle) null);
                am.cancel(cancelIntent);
                cancelIntent.cancel();
            }
        }
    }


    /**
     * Schedules an alarm for a future trigger time using {@code setExactAndAllowWhileIdle}.
     * When called for ReminderReceiver, the previously expected reminder time is checked for a missed reminder.
     *
     * @param time   The time in the time zone of UTC when the alarm goes off
     * @param intent The PendingIntent to be broadcast when the alarm goes off
     * @param wakeup Whether the alarm wakes up the device
     * @param src    source of who called this method
     */
    private void setAlarm(long time, PendingIntent intent, boolean wakeup, String src) {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // wakeup chooses RTC_WAKEUP, otherwise plain RTC.
        setExactAlarm(am, wakeup ? AlarmManager.RTC_WAKEUP : AlarmManager.RTC, time, intent);
        logVerboseFrom(this, "(TOAST) Alarm: " + PrayerTime.formatTime(time, 50));
        if (isLoggingEnabled() && src.equals("ReminderReceiver")) {
            new Handler(Looper.getMainLooper()).post(() -> {
                Toast.makeText(context, "Next Reminder:" + PrayerTime.formatTime(time, 50), Toast.LENGTH_SHORT).show();
            });
        }
        // onReminderFired zeroes the stored next time on receipt, so a non-zero value here means
        // the previous alarm never arrived. The same time means re-arming, a future time means not
        // yet due, and a past time is counted as missed. The new time is then stored.
        if (src.equals("ReminderReceiver")) {
            RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
            if (remindersMiniSettings.getNextReminderTime() != 0) {
                if (time == remindersMiniSettings.getNextReminderTime()) {
                    logWarningFrom(this, "" + String.format(Locale.US, "MISSED REMINDER(%s)!! SAME TIME!!", PrayerTime.formatTime(remindersMiniSettings.getNextReminderTime(), 50)));
                } else if (remindersMiniSettings.getNextReminderTime() > (new Date()).getTime()) {
                    logWarningFrom(this, "" + String.format(Locale.US, "MISSED REMINDER(%s)!! NOT YET!!", PrayerTime.formatTime(remindersMiniSettings.getNextReminderTime(), 50)));
                } else {
                    remindersMiniSettings.incrementRemindersMissedCounter();
                    logWarningFrom(this, "" + String.format(Locale.US, "MISSED REMINDER(%s)!! increment ReminderToBeServed to: %d", PrayerTime.formatTime(remindersMiniSettings.getNextReminderTime(), 50), remindersMiniSettings.getRemindersMissedCounter()));
                }
            }
            remindersMiniSettings.setNextReminderTime(time);
        }
    }

    /**
     * Finds the reminder just before or equal reference time. If no reminder is after the reference time, the last index is returned.
     * <p>If logging is enabled, this method logs each reminder time with its type.</p>
     *
     * @param reminders Reminders map: {time, type}
     * @param refTime   Time of the reference to compare with reminders before it
     * @return Index before reference Time, negative may be returned
     */
    private int findIndexBefore(Map reminders, long refTime) {
        // Returns the index of the last entry at or before refTime, since an equal key counts as
        // before. For example, with keys 10:00, 10:10 and 10:20, a reference of 10:15 gives 1,
        // 09:50 gives -1 and 10:30 gives 2. An empty map gives -1.
        logDebugFrom(this, "time in: " + PrayerTime.formatTime(refTime, 50));
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) reminders.entrySet()) {
            if (isLoggingEnabled()) {
                logDebugFrom(this, "time(" + i + "): " + PrayerTime.formatTime((Long) entry.getKey(), 50) + ", type: " + ReminderData.typeLabels[(Integer) entry.getValue()]);
            }
            if ((Long) entry.getKey() > refTime) {
                if (i == 0) {
                    return -1;
                }
                return i - 1;
            }
            ++i;
        }
        return i - 1;
    }

    /**
     * Returns the first index whose key is strictly after refTime, or the last index when none is.
     * For example, with keys 10:00 and 10:10, a reference of 10:05 gives 1 and 10:30 gives 1. An
     * empty map gives -1.
     */
    private int findIndexAfter(Map reminders, long refTime) {
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) reminders.entrySet()) {
            if ((Long) entry.getKey() > refTime) {
                return i;
            }
            ++i;
        }
        return i - 1;
    }

    // Index of the reminder within 25 seconds of testTime, else the index of the last reminder before it
    private int findClosestIndex(Map reminders, long testTime) {
        // The 25-second check runs before the order check on each entry. For example, with keys
        // 10:00:00 and 10:10:00, a reference of 10:09:40 gives 1, 10:05 gives 0, 09:59:50 gives 0
        // and 09:50 gives -1.
        int i = 0;
        for (Map.Entry entry : (Set<Map.Entry>) reminders.entrySet()) {
            if (Math.abs(testTime - (Long) entry.getKey()) <= 25000) {
                return i;
            }
            if (testTime < (Long) entry.getKey()) {
                return i - 1;
            }
            ++i;
        }
        return i - 1;
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id.
     */
    private Uri getInCallSoundUri() {
        return Uri.parse("android.resource://" + context.getPackageName() + "/" + RawResources.in_call_alarm);
    }

    /**
     * A null context is logged with the caller trace, and the instance is returned still holding
     * its previous context. A non-null context is passed through setContextLocaleIfNeeded and
     * replaces the shared context for every later call.
     */
    public static ReminderManager getInstance(Context context) {
        if (context == null) {
            logError("ReminderManager: getInstance(), context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace("ReminderManager"));
        }
        if (instance == null) {
            init();
        }
        if (context != null) {
            Context localizedContext = LanguageUtils.setContextLocaleIfNeeded(context);
            instance.context = localizedContext;
        }
        return instance;
    }

    /**
     * Wraps the reminder's bundle with the kick-off action type, which routes it to
     * kickOffReminder when it fires.
     */
    private PendingIntent createReminderIntent(ReminderData reminderData, String action) {
        Bundle bundle = new Bundle();
        bundle.putString("extra_action_type", "ACTION_TYPE_KICK_OFF_REMINDER");
        bundle.putBundle("extra_reminder_info", reminderData.toBundle());
        return createBroadcastIntent(action, bundle);
    }

    /**
     * The label is the prayer number from getMethod in parentheses, followed by the prayer time in
     * the user's time format and locale.
     */
    private ReminderData createReminder(PrayerTime prayerTime, String action, int type, long time) {
        int prayerId = prayerTime.getMethod();
        StringBuilder builder = new StringBuilder();
        Locale locale = LanguageUtils.getUserSelectedLocale(context);
        MiniSettings miniSettings = MiniSettings.getInstance(context);
        builder.append("(");
        builder.append(prayerTime.getMethod());
        builder.append(") ");
        builder.append(prayerTime.formatIn(miniSettings.getTimeFormat(), locale));
        long prayerTimestamp = prayerTime.getTimestamp();
        return new ReminderData(builder.toString(), action, prayerId, time, prayerTimestamp, type);
    }

    /**
     * Request code 0 with FLAG_UPDATE_CURRENT means a later call for an equal intent updates the
     * extras of the existing PendingIntent rather than creating another.
     */
    private PendingIntent createBroadcastIntent(String action, Bundle bundle) {
        Intent intent = ReminderReceiver.buildIntent(context, action, 0, bundle);
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }

    /**
     * Returns -1 when no AudioManager is available. Callers compare against RINGER_MODE_NORMAL, so
     * -1 counts as not ringing.
     */
    private int getRingerMode() {
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException e) {
            logError("ReminderManager: getSystemRingerMode(), getSystemService failed: , " + e.getMessage());
        }
        if (audioManager == null) {
            return -1;
        }
        int ringerMode = audioManager.getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            logDebug("ReminderManager: getSystemRingerMode(), AudioManager.RINGER_MODE_VIBRATE!!");
        } else if (ringerMode == AudioManager.RINGER_MODE_SILENT) {
            logDebug("ReminderManager: getSystemRingerMode(), AudioManager.RINGER_MODE_SILENT!!");
        } else if (ringerMode == AudioManager.RINGER_MODE_NORMAL) {
            logDebug("ReminderManager: getSystemRingerMode(), AudioManager.RINGER_MODE_NORMAL");
        }
        return ringerMode;
    }

    /**
     * Handles a click on a reminder notification action (snooze or dismiss of a prayer wakeup, or ending the silent mode).
     */
    public void onNotificationClicked(Intent intent) {
        Bundle extras = intent.getExtras();
        ReminderData reminderData = null;
        Bundle reminderInfo;
        if (extras != null) {
            try {
                reminderInfo = extras.getBundle("extra_reminder_info");
            } catch (BadParcelableException ex) {
                logErrorFrom(this, "Failed to get Bundle" + ex.getMessage());
                reminderInfo = null;
            }
        } else {
            logVerboseFrom(this, "Extras is Null");
            reminderInfo = null;
        }
        if (reminderInfo != null) {
            reminderData = new ReminderData(reminderInfo);
        }
        if (reminderData == null) {
            logDebugFrom(this, "No reminder info sent");
            return;
        }
        String action = reminderData.getAction();
        // extras cannot be null here, because a reminder was read from them. Click type 0 is
        // snooze and 1 is dismiss, as set by buildClickIntent's last argument.
        int clickType = extras.getInt("extra_notification_action_type");
        logDebugFrom(this, "action: " + action + ", reminder: " + PrayerTime.formatTime(reminderData.getTime(), 50) + ", ReminderType: " + ReminderData.typeLabels[reminderData.getType()]);
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        if ("com.solroren.prayers.action.WAKEUP_BEFORE".equals(action)) {
            // On API 29 and later the sound stops first. Snooze keeps the notification with only a
            // dismiss action, since the next wakeup alarm was already armed when the notification
            // was built. Dismiss marks entry 6 served and removes the notification.
            if (Build.VERSION.SDK_INT >= 29) {
                stopAlarmSound(context);
                if (clickType == 0) {
                    logDebugFrom(this, "Clicking PrayerWakeup notification: Before: SNOOZE");
                    NotificationActions actions = new NotificationActions();
                    Intent dismissIntent = ReminderReceiver.buildClickIntent(context, "com.solroren.prayers.action.NOTIFICATION_CLICKED", 0, reminderData, 1);
                    PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 2, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    actions.add(android.R.drawable.ic_notification_clear_all, context.getString(StringResources.txt_dismiss), dismissPendingIntent);
                    NotificationHelper.getInstance(context).updateActions(context, ViewIdResources.reminderPrayerWakeup, actions);
                } else {
                    logVerboseFrom(this, "Clicking PrayerWakeup notification: Before: DISMISS");
                    markReminderServed(6);
                    clearReminderNotification(ViewIdResources.reminderPrayerWakeup);
                }
            } else {
                // Below API 29 every click dismisses: entry 6 is marked served so its booked alarm
                // does nothing.
                logVerboseFrom(this, "Clicking PrayerWakeup notification: Before: DISMISS NEXT WAKEUP");
                markReminderServed(6);
                clearReminderNotification(ViewIdResources.reminderPrayerWakeup);
            }
        } else if ("com.solroren.prayers.action.WAKEUP_AFTER".equals(action)) {
            if (Build.VERSION.SDK_INT >= 29) {
                stopAlarmSound(context);
                if (clickType == 0) {
                    logDebugFrom(this, "Clicking PrayerWakeup notification: After: SNOOZE");
                    NotificationActions actions = new NotificationActions();
                    Intent dismissIntent = ReminderReceiver.buildClickIntent(context, "com.solroren.prayers.action.NOTIFICATION_CLICKED", 0, reminderData, 1);
                    PendingIntent dismissPendingIntent = PendingIntent.getBroadcast(context, 2, dismissIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
                    actions.add(android.R.drawable.ic_notification_clear_all, context.getString(StringResources.txt_dismiss), dismissPendingIntent);
                    NotificationHelper.getInstance(context).updateActions(context, ViewIdResources.reminderPrayerWakeup, actions);
                } else {
                    logVerboseFrom(this, "Clicking PrayerWakeup notification: After: DISMISS");
                    markReminderServed(7);
                    clearReminderNotification(ViewIdResources.reminderPrayerWakeup);
                }
            } else {
                logVerboseFrom(this, "Clicking PrayerWakeup notification: After: DISMISS NEXT WAKEUP");
                markReminderServed(7);
                clearReminderNotification(ViewIdResources.reminderPrayerWakeup);
            }
        } else if (reminderData.getType() == 8 && remindersMiniSettings.isSilentPeriodEnabled(reminderData.getPrayerId())) {
            setRingerState(false, false);
            markReminderServed(4);
            clearReminderNotification(ViewIdResources.reminderSilent);
        } else {
            logErrorFrom(this, "Invalid case!!");
        }
    }

    /**
     * Entry point for reminder alarms delivered through ReminderReceiver. The reminder is matched against the booked reminders,
     * kicked off, and the next booked reminder is scheduled.
     */
    public void onReminderFired(Intent intent) {
        String message;
        // Stamped first, so every index lookup below and the lateness check in kickOffAzan use the
        // moment of delivery.
        lastReceiveTime = new Date().getTime();
        Bundle extras = intent.getExtras();
        Bundle reminderInfo = null;
        ReminderData reminderData = null;
        if (extras != null) {
            try {
                reminderInfo = extras.getBundle("extra_reminder_info");
            } catch (BadParcelableException ex) {
                logErrorFrom(this, "Failed to get Bundle: " + ex.getMessage());
            }
        } else {
            logVerboseFrom(this, "Extras is Null");
        }
        if (reminderInfo != null) {
            reminderData = new ReminderData(reminderInfo);
        }
        String action = intent.getAction();
        String type = "";
        try {
            // With no extras this throws a NullPointerException, caught here as a
            // RuntimeException, and type stays empty, which matches neither action type below.
            type = extras.getString("extra_action_type");
        } catch (RuntimeException ex) {
            logErrorFrom(this, "Runtime exception calling getString, " + ex.getMessage());
        }
        if (reminderData != null) {
            logDebugFrom(this, "action: " + action.substring(action.lastIndexOf('.')) + "(" + type + ")" + ", reminder:" + PrayerTime.formatTime(reminderData.getTime(), 50) + ", prayer(" + reminderData.getPrayerId() + "):" + PrayerTime.formatTime(reminderData.getPrayerTimestamp(), 50));
            if ("com.solroren.prayers.action.WAKEUP_BEFORE".equals(action)
                    || "com.solroren.prayers.action.WAKEUP_AFTER".equals(action)
                    || "com.solroren.prayers.action.GENERIC_ALARM".equals(action)) {
                RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
                MiniSettings miniSettings = MiniSettings.getInstance(context);
                // Zeroed on receipt so setAlarm's missed-reminder check only flags alarms that
                // never arrived.
                remindersMiniSettings.setNextReminderTime(0);
                // The in-memory map is replaced with the stored one, because the process may have
                // restarted since scheduling.
                scheduledReminders = new TreeMap(remindersMiniSettings.getPrayerTimes());
                Object[] bookedReminders = scheduledReminders.keySet().toArray();
                int currentPrayerId = miniSettings.getCurrentPrayerId();
                int idIndex = -2;
                int countOfReminders = 0;
                // The index correction runs only for generic alarms. Wakeup broadcasts keep
                // idIndex at -2, so nothing is chained after them.
                if ("com.solroren.prayers.action.GENERIC_ALARM".equals(action)) {
                    // An alarm booked for a prayer other than the saved one is stale and is
                    // dropped.
                    if (currentPrayerId != reminderData.getPrayerId()) {
                        logVerboseFrom(this, "expected Pr_ID:" + currentPrayerId + ", reminder Pr_ID:" + reminderData.getPrayerId());
                        return;
                    }
                    currentEvent = remindersMiniSettings.getSavedPrayerEventType();
                    int reminderCount = scheduledReminders.size();
                    // unFixed is the last entry at or before delivery, and fixed also accepts an
                    // entry up to 25 seconds early. For example, with keys 12:00 and 12:10,
                    // delivery at 11:59:50 gives -1 and 0, which is fixed to the first entry.
                    // Delivery at 11:58 gives fixed -1, which is too early and is dropped.
                    int unFixedIndex = findIndexBefore(scheduledReminders, lastReceiveTime);
                    int fixedIndex = findClosestIndex(scheduledReminders, lastReceiveTime);
                    int expectedEventIndex = remindersMiniSettings.getSavedNextEventToServe();
                    if (isLoggingEnabled()) {
                        if (unFixedIndex != fixedIndex) {
                            logDebugFrom(this, "event id mismatch, unFixed: " + unFixedIndex + ", Fixed: " + fixedIndex + ", expected: " + expectedEventIndex);
                        }
                        if (fixedIndex < 0) {
                            logDebugFrom(this, "event id -ive, unFixed: " + unFixedIndex + ", Fixed: " + fixedIndex + ", expected: " + expectedEventIndex);
                        }
                    }
                    idIndex = unFixedIndex;
                    countOfReminders = reminderCount;
                    if (unFixedIndex < 0) {
                        if (isLoggingEnabled()) {
                            if (fixedIndex < reminderCount && fixedIndex >= 0) {
                                try {
                                    logVerboseFrom(this, "Before time: Expected: " + expectedEventIndex + ", matching event: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[fixedIndex])] + "(" + fixedIndex + ")");
                                } catch (ArrayIndexOutOfBoundsException ex) {
                                    logErrorFrom(this, "Before time: Expected: " + expectedEventIndex + ", matching event time: " + bookedReminders[fixedIndex] + ", At: " + fixedIndex);
                                    logErrorFrom(this, "Before time: Expected: " + expectedEventIndex + ", matching event reminder: " + scheduledReminders.get(bookedReminders[fixedIndex]) + ", At: " + fixedIndex);
                                }
                            } else if (fixedIndex >= reminderCount) {
                                logVerboseFrom(this, "Before time: Expected: " + expectedEventIndex + ", matching event(0): " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[0])] + "(" + fixedIndex + "), While count: " + reminderCount);
                            }
                        }
                        if (fixedIndex != 0) {
                            logVerboseFrom(this, "TOO EARLY!!");
                            return;
                        }
                        logVerboseFrom(this, "FIXED to first:" + fixedIndex);
                        idIndex = fixedIndex;
                    }
                    // The booked type overrides the type carried by the intent.
                    if (idIndex >= bookedReminders.length) {
                        logErrorFrom(this, "Fix Type, was: " + ReminderData.typeLabels[reminderData.getType()] + ", NO AVAILABLE, length:" + bookedReminders.length + " (" + idIndex + ")");
                    } else if (reminderData.getType() != (Integer) scheduledReminders.get(bookedReminders[idIndex])) {
                        if (reminderData.getType() != 10) {
                            logDebugFrom(this, "Fix Type, was: " + ReminderData.typeLabels[reminderData.getType()] + ", set to: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[idIndex])]);
                        }
                        reminderData.setType(((Integer) scheduledReminders.get(bookedReminders[idIndex])).intValue());
                    }
                    // A saved next index one above idIndex means this entry was already served.
                    // The delivery is kept only when the 25-second match points at the saved next
                    // entry. For example, with keys 12:00 and 12:10, expected 1 and delivery at
                    // 12:09:45, entry 1 is served. Delivery at 12:05 returns.
                    if (expectedEventIndex == idIndex + 1) {
                        if (expectedEventIndex >= bookedReminders.length) {
                            logErrorFrom(this, "Already served, Expected: NO AVAILABLE, Length=" + bookedReminders.length + " (" + expectedEventIndex + "), matching event: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[idIndex])] + "(" + idIndex + ")");
                        } else {
                            logVerboseFrom(this, "Already served, Expected: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[expectedEventIndex])] + "(" + expectedEventIndex + "), matching event: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[idIndex])] + "(" + idIndex + ")");
                        }
                        if (expectedEventIndex == fixedIndex) {
                            logVerboseFrom(this, "FIXED to: " + fixedIndex + ",id and reminder");
                            reminderData.setType(((Integer) scheduledReminders.get(bookedReminders[fixedIndex])).intValue());
                            reminderData.setTime(((Long) bookedReminders[fixedIndex]).longValue());
                            idIndex = fixedIndex;
                        } else {
                            return;
                        }
                    }
                    // The && binds tighter than the ||. When the expected entry is still unserved,
                    // only the time is aligned to the booked key. Otherwise both type and time
                    // come from the booked entry, and a 9 is then ignored by kickOffReminder.
                    if (expectedEventIndex == idIndex && ((Integer) scheduledReminders.get(bookedReminders[idIndex])).intValue() != 9 || idIndex >= reminderCount) {
                        if (reminderData.getTime() != ((Long) bookedReminders[idIndex]).longValue()) {
                            logDebugFrom(this, "Fix reminder time from: " + PrayerTime.formatTime(reminderData.getTime(), 50) + ",To:" + PrayerTime.formatTime(((Long) bookedReminders[idIndex]).longValue(), 50));
                            if (idIndex != fixedIndex) {
                                logWarningFrom(this, "EventIndexFromNow MISMATCH 3 unFixed:" + idIndex + ",Fixed:" + fixedIndex);
                            }
                            reminderData.setTime(((Long) bookedReminders[idIndex]).longValue());
                        }
                        logDebugFrom(this, "Expected2: " + expectedEventIndex + ", matching event: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[idIndex])] + "(" + idIndex + ")");
                    } else {
                        reminderData.setType(((Integer) scheduledReminders.get(bookedReminders[idIndex])).intValue());
                        reminderData.setTime(((Long) bookedReminders[idIndex]).longValue());
                        if (expectedEventIndex != idIndex && expectedEventIndex < reminderCount) {
                            logDebugFrom(this, "Expected1: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[expectedEventIndex])] + "(" + expectedEventIndex + "), matching event: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[idIndex])] + "(" + idIndex + ")");
                        } else {
                            logVerboseFrom(this, "Reminder was deleted");
                        }
                    }
                }
                // With reminders disabled nothing runs and nothing is chained, so no further alarm
                // is armed from here.
                if (!miniSettings.isRemindersEnabled()) {
                    logDebugFrom(this, "Reminders are disabled");
                } else {
                    // Fetched once and reused by the call-state checks in the handlers.
                    if (telephonyManager == null) {
                        try {
                            telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                        } catch (NullPointerException e5) {
                            logErrorFrom(this, "getSystemService failed: , " + e5.getMessage());
                        }
                    }
                    if ("ACTION_TYPE_KICK_OFF_REMINDER".equals(type)) {
                        kickOffReminder(reminderData);
                        // Once the azan reminder itself has run, the calendar event for that
                        // prayer is deleted.
                        if (reminderData.getType() == 2) {
                            deleteCalendarEvent(reminderData.getPrayerId());
                        }
                        // Chaining moves to the next booked entry, skipping one entry marked
                        // served. No alarm is armed past the last entry, and that entry is the
                        // clear one, whose handler reschedules the next prayer.
                        idIndex++;
                        if ("com.solroren.prayers.action.GENERIC_ALARM".equals(action) && idIndex < countOfReminders) {
                            if ((Integer) scheduledReminders.get(bookedReminders[idIndex]) == 9) {
                                idIndex++;
                                if (idIndex < countOfReminders) {
                                    logDebugFrom(this, "next reminder was deleted: the next one: " + ReminderData.typeLabels[(Integer) scheduledReminders.get(bookedReminders[idIndex])]);
                                }
                            }
                            if (idIndex < countOfReminders) {
                                // The saved next index feeds the duplicate check on the next
                                // delivery. reminderData is changed in place so the new intent
                                // carries the next type and time.
                                remindersMiniSettings.setNextEventToServe(idIndex);
                                remindersMiniSettings.setNextEventTime(((Long) bookedReminders[idIndex]).longValue());
                                reminderData.setType(((Integer) scheduledReminders.get(bookedReminders[idIndex])).intValue());
                                reminderData.setTime(((Long) bookedReminders[idIndex]).longValue());
                                PendingIntent reminderPendingIntent = createReminderIntent(reminderData, action);
                                setAlarm(reminderData.getTime(), reminderPendingIntent, true, "ReminderReceiver");
                                // An azan entry about to be armed also gets its calendar event
                                // written.
                                if (reminderData.getType() == 2) {
                                    setSystemCalendarEvent(reminderData.getPrayerId(), reminderData.getTime(), remindersMiniSettings.getPrayerName(reminderData.getPrayerId()));
                                }
                                if (isLoggingEnabled()) {
                                    logDebugFrom(this, "fire next reminder: action: " + action.substring(action.lastIndexOf('.')) + "[" + ReminderData.typeLabels[reminderData.getType()] + "](" + reminderData.getPrayerId() + ")" + PrayerTime.formatTime(reminderData.getPrayerTimestamp(), 50) + ", ReminderTime " + PrayerTime.formatTime(reminderData.getTime(), 50));
                                }
                            }
                        }
                    } else if ("ACTION_TYPE_END_OF_REMINDER".equals(type)) {
                        // End-of-reminder broadcasts are dispatched without any index correction
                        // or chaining.
                        kickOffReminderEnd(reminderData, extras);
                    }
                    logDebugFrom(this, "END");
                }
            } else {
                logVerboseFrom(this, "Invalid action: " + action);
                message = "Invalid action: " + action;
                throw new IllegalStateException(message);
            }
        } else {
            message = "action:" + action + ", END.";
            logDebugFrom(this, message);
        }
    }

    /**
     * Checks whether the stored prayer or prayer time no longer matches the current or next prayer,
     * except when the stored time differs by two minutes or less while the booked reminders are still running.
     */
    public boolean isSkippedDuplicate() {
        String reason = "";
        logDebugFrom(this, "");
        PrayerTimes prayerTimes = PrayerTimes.getInstance(context);
        PrayerTime currentTime = prayerTimes.getCurrentPrayer();
        PrayerTime nextTime = prayerTimes.getNextPrayer();
        MiniSettings miniSettings = MiniSettings.getInstance(context);
        int savedPrayerId = miniSettings.getCurrentPrayerId();
        boolean skip = true;
        // A saved prayer id equal to neither the current nor the next prayer means the saved state
        // is stale.
        if (savedPrayerId != nextTime.getMethod() && savedPrayerId != currentTime.getMethod()) {
            reason = String.format(Locale.ENGLISH, "Prayer stored: %d, next: %d", savedPrayerId, nextTime.getMethod());
        } else {
            // The stored time is in epoch minutes. -2 marks a cleared state and is treated as a
            // match. Any other value must equal the current or next prayer's minute.
            int lastPrayerTime = RemindersMiniSettings.getInstance(context).getSavedPrayerNextTime();
            skip = false;
            if (lastPrayerTime != -2 && lastPrayerTime != nextTime.getEpochMinutes() && lastPrayerTime != currentTime.getEpochMinutes()) {
                skip = true;
            }
            if (skip) {
                reason = String.format(Locale.ENGLISH, "Prayer time stored: %s(%d), current: %s(%d), next: %s(%d)",
                        PrayerTime.formatTime(lastPrayerTime * 60000L, 50), lastPrayerTime,
                        currentTime.format(50), currentTime.getEpochMinutes(),
                        nextTime.format(50), nextTime.getEpochMinutes());
                // A mismatch of at most two minutes is tolerated while now lies strictly inside
                // the saved start and end window. For example, stored 1000 against a next prayer
                // at 1002 qualifies.
                if (Math.abs(lastPrayerTime - nextTime.getEpochMinutes()) <= 2 || Math.abs(lastPrayerTime - currentTime.getEpochMinutes()) <= 2) {
                    MiniSettings preferenceEntry = MiniSettings.getInstance(context);
                    RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
                    long nextPrayerStartTime = preferenceEntry.getCurrentPrayerStartTime();
                    long nextPrayerEndTime = remindersMiniSettings.getSavedPrayerEndTime();
                    long now = (new Date()).getTime();
                    if (now > nextPrayerStartTime && now < nextPrayerEndTime) {
                        logDebugFrom(this, "Skipped due to two minutes only diff for (" + reason + ")");
                        skip = false;
                    }
                }
            }
        }
        // A saved prayer id of -2, the cleared value, suppresses the log but not the result.
        if (skip && savedPrayerId != -2) {
            logVerboseFrom(this, reason);
        }
        return skip;
    }

    /**
     * Schedules the reminders of the next prayer. When too many reminders were late or missed, the system calendar events
     * of the prayers are set again.
     *
     * @param prayerTimes prayers times object
     * @param context     context to use after scheduling
     */
    public void reschedule(PrayerTimes prayerTimes, Context context) {
        PrayerTime nextPrayerTime = prayerTimes.getNextPrayer();
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(this.context);
        int lateCounter = remindersMiniSettings.getAzanTooLateCounter();
        int missedCounter = remindersMiniSettings.getRemindersMissedCounter();
        // The calendar events are rewritten only when more than 30 azans were too late or more
        // than 10 reminders were missed.
        if (lateCounter > 30 || missedCounter > 10) {
            PrayerTime[] prayerTimesArr = prayerTimes.getTodayTimes();
            // When the next prayer is after today's last entry, tomorrow's times are used instead.
            if (nextPrayerTime.getTimestamp() > prayerTimesArr[prayerTimesArr.length - 1].getTimestamp()) {
                logDebugFrom(this, "Getting tomorrow prayer times");
                prayerTimesArr = prayerTimes.getTomorrowTimes();
            }
            int i = 0;
            while (i < prayerTimesArr.length) {
                // Position 4 is skipped. Positions below the next prayer's id lose their event,
                // and the rest get a new one. Null entries at or after that id are only logged.
                if (4 != i) {
                    if (i < nextPrayerTime.getMethod()) {
                        if (prayerTimesArr[i] != null)
                            deleteCalendarEvent(prayerTimesArr[i].getMethod());
                    } else {
                        if (prayerTimesArr[i] != null) {
                            int prayerId = prayerTimesArr[i].getMethod();
                            setSystemCalendarEvent(prayerId, prayerTimesArr[i].getTimestamp(), remindersMiniSettings.getPrayerName(prayerId));
                        } else {
                            logErrorFrom(this, "Prayer not found at index: " + i + "");
                        }
                    }
                }
                i++;
            }
            logVerboseFrom(this, String.format(Locale.US, "set System Calendar: counters late,missed (%d,%d), starting at: %d", lateCounter, missedCounter, nextPrayerTime.getMethod()));
        }
        // The given context becomes the shared one before scheduling, so scheduleReminders and the
        // alarms it arms use it.
        this.context = context;
        scheduleReminders(nextPrayerTime);
    }

    /**
     * Checks whether reminders have to be scheduled again for the given prayer times.
     */
    public boolean needsRescheduling(PrayerTimes prayerTimes) {
        logDebugFrom(this, "");
        PrayerTime nextPrayerTime = prayerTimes.getNextPrayer();
        prayerTimes.getCurrentPrayer();
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        if (remindersMiniSettings == null) {
            throw new IllegalStateException("Failure while scheduling reminders for prayer no. " + " due to no initialization for settings.");
        }
        MiniSettings miniSettings = MiniSettings.getInstance(context);
        int currentPrayerId = miniSettings.getCurrentPrayerId();
        if (currentPrayerId < 0) {
            logDebugFrom(this, "BAD PrayerID(Saved)=" + currentPrayerId);
            return true;
        }
        long startTime = miniSettings.getCurrentPrayerStartTime();
        long endTime = remindersMiniSettings.getSavedPrayerEndTime();
        long now = (new Date()).getTime();
        int lastEventSent = remindersMiniSettings.getSavedPrayerEventType();
        TreeMap bookedReminders = new TreeMap(remindersMiniSettings.getPrayerTimes());
        // The lookback lets an entry due within the last 55 seconds (10 in debug mode) count as
        // not yet due, since its alarm may still be arriving.
        long milliseconds = AppConfig.debugMode ? 10000 : 55000;
        int eventIndexFromNow = findIndexBefore(bookedReminders, now - milliseconds);
        int eventIndexFixed = findClosestIndex(bookedReminders, now - milliseconds);
        int nextExpectedEvent = remindersMiniSettings.getSavedNextEventToServe();

        if (isLoggingEnabled()) {
            if (eventIndexFromNow < 0) {
                logDebugFrom(this, "id -ive, unFixed: " + eventIndexFromNow + ", Fixed: " + eventIndexFixed + ", expected: " + nextExpectedEvent);
            }
        }
        // An entry that fell due before the lookback and is at or past the saved next index was
        // never served. For example, with expected 2, entry 2 at 12:00 and now 12:01:30, the
        // reference 12:00:35 gives index 2, so the reminders are reset.
        if (eventIndexFromNow >= nextExpectedEvent) {
            logDebugFrom(this, "time passed due event, unFixed: " + eventIndexFromNow + ", Fixed: " + eventIndexFixed + ", to be served: " + nextExpectedEvent);
            return true;
        }
        // When the saved prayer is not the next one and now is at most five minutes past the saved
        // end, the end is pushed out five minutes. For example, end 12:40 and now 12:43 give
        // 12:45.
        if (currentPrayerId != nextPrayerTime.getMethod()) {
            if (now >= endTime) {
                int extraTime = 60000 * 5;
                long currentPrayerEndTime = endTime + extraTime;
                if (now < currentPrayerEndTime) {
                    logDebugFrom(this, "will postpone resetting 5 min");
                    endTime = currentPrayerEndTime;
                }
            }
        }
        String strRemainingTime = "";
        if (isLoggingEnabled()) {
            if (endTime > 0)
                strRemainingTime = CalendarHelper.formatCountdown(now, startTime, endTime);
            else
                strRemainingTime = "0:0";
        }
        String strPrayerEvent;
        if ((lastEventSent < 0) || (lastEventSent > 4)) {
            strPrayerEvent = "Event not defined";
        } else {
            strPrayerEvent = eventNames.get(lastEventSent).toString();
        }
        // A reset is needed when the saved prayer is not the next prayer and now lies outside the
        // saved start and end window.
        if (currentPrayerId != nextPrayerTime.getMethod() && (now >= endTime || now <= startTime)) {
            if (isLoggingEnabled()) {
                logDebugFrom(this, "will be setting new reminders, PrayerID(Saved)=" + currentPrayerId + ", NextPrayerID(Queried)=" + nextPrayerTime.getMethod() + ", PrayerEvent=" + strPrayerEvent + ", timeDiff=" + strRemainingTime);
            }
            return true;
        }
        logDebugFrom(this, "no need for setting new reminders, PrayerID(Saved)=" + currentPrayerId + ", NextPrayerID(Queried)=" + nextPrayerTime.getMethod() + ", PrayerEvent=" + strPrayerEvent + ", timeDiff=" + strRemainingTime);
        return false;
    }


    /**
     * Resets the reminders and schedules them again. When not forced, reminders are only rescheduled if needed,
     * otherwise only the widgets are updated.
     *
     * @param forced true to force the reset
     */
    public void resetReminders(boolean forced) {
        logDebugFrom(this, "forced:" + forced);
        Settings2 settings = Settings2.getInstance(context);
        RemindersMiniSettings remindersMiniSettings = RemindersMiniSettings.getInstance(context);
        PrayerTimes prayerTimes = PrayerTimes.getInstance(context);
        // A forced reset wipes every saved reminder value to -2 or 0, restores the ringer, clears
        // notifications and recomputes the prayer times through PrayerTimes.reset. It then
        // schedules from the fresh instance.
        if (forced) {
            remindersMiniSettings.setCurrentPrayerId(-2);
            remindersMiniSettings.setSavedPrayerEventType(-2);
            remindersMiniSettings.setPrayerStartTime(-2);
            remindersMiniSettings.setPrayerEndTime(-2);
            settings.saveTestFajrTime(-2L);
            remindersMiniSettings.setNextReminderTime(0);
            settings.resetReminders();
            clearOldReminderActions();
            clearOldReminders();
            PrayerTimes.reset();
            reschedule(PrayerTimes.getInstance(context), context);
        } else {
            // Otherwise the armed generic alarm is cancelled and the stored state wiped before
            // rescheduling, but only when needsRescheduling says so.
            if (needsRescheduling(prayerTimes)) {
                cancelGenericAlarm();
                settings.resetReminders();
                clearOldReminderActions();
                clearOldReminders();
                reschedule(prayerTimes, context);
            } else {
                updateWidgets(false, false);
            }
        }
    }

    /**
     * Updates the launcher widgets now if {@code sendBroadcastNow} is true, otherwise schedules their update at the current prayer time.
     * Also refreshes the prayer time notification when it changed.
     *
     * @param sendBroadcastNow True to send broadcast to update widgets immediately
     * @param forceNotification True to show the prayer time notification even if it is not enabled in settings
     */
    public void updateWidgets(boolean sendBroadcastNow, boolean forceNotification) {
        logDebug("ReminderManager: updateWidgets(),");
        RemindersMiniSettings preferenceEntry = RemindersMiniSettings.getInstance(context);
        PrayerTimes prayerTimes = PrayerTimes.getInstance(context);
        PrayerTime currentPrayerTime = prayerTimes.getCurrentPrayer();
        Intent intent = new Intent(context.getApplicationContext(), PrayersWidgetProviderOld.class);
        intent.setAction("com.solroren.prayers.WIDGET_NEW_PRAYER");
        boolean noNotification = false;
        if (sendBroadcastNow) {
            context.sendBroadcast(intent);
        } else {
            // Each widget update uses request code 0, FLAG_ONE_SHOT and a non-waking RTC alarm at
            // the current prayer's time. The source name is not ReminderReceiver, so setAlarm
            // skips its missed-reminder bookkeeping.
            PendingIntent operation = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            setAlarm(currentPrayerTime.getTimestamp(), operation, false, "PrayersWidgetProviderOld");
        }
        Intent intent2 = new Intent(context.getApplicationContext(), PrayersWidgetProvider.class);
        intent2.setAction("com.solroren.prayers.WIDGET_NEW_PRAYER");
        if (sendBroadcastNow) {
            context.sendBroadcast(intent2);
        } else {
            PendingIntent operation2 = PendingIntent.getBroadcast(context, 0, intent2, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
            setAlarm(currentPrayerTime.getTimestamp(), operation2, false, "PrayersWidgetProvider");
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
        int length = activeNotifications.length;
        int i = 0;
        // Looks for an active notification from this package on the widget channel. noNotification
        // becomes true when none is found.
        while (true) {
            if (i >= length) {
                noNotification = true;
                break;
            } else if (activeNotifications[i].getPackageName().equals(context.getPackageName())) {
                if ("Al-Moazin_Widget".equals(activeNotifications[i].getNotification().getChannelId())) {
                    logDebug("ReminderManager: updateWidgets(), notification is present");
                    break;
                }
                ++i;
            } else {
                ++i;
            }
        }
        MiniSettings miniPreferenceEntry = MiniSettings.getInstance(context);
        Locale locale = LanguageUtils.getUserSelectedLocale(context);
        String firstPrayerName = preferenceEntry.getPrayerName(currentPrayerTime.getMethod());
        String firstPrayerTime = PrayerTime.formatTimeWith(currentPrayerTime.getTimestamp(), -99999, miniPreferenceEntry.getTimeFormatStyle(), locale);
        PrayerTime nextPrayerTime = prayerTimes.getNextPrayer();
        // The text takes the form: current prayer name and time, a dash, then the next prayer name
        // and time.
        String text = firstPrayerName + " " + firstPrayerTime + " - " + preferenceEntry.getPrayerName(nextPrayerTime.getMethod()) + " " + PrayerTime.formatTimeWith(nextPrayerTime.getTimestamp(), -99999, miniPreferenceEntry.getTimeFormatStyle(), locale);
        // An existing notification whose stored ticker text differs from the new text is treated
        // as needing a rebuild.
        if (!noNotification && !preferenceEntry.getNotificationTickerText().equals(text)) {
            logDebug("ReminderManager: updateWidgets(), notification need update");
            noNotification = true;
        }
        // Shown only when the setting is on, or when the caller forces it with forceNotification.
        if (noNotification && (preferenceEntry.isPrayerTimeNotificationEnabled() || forceNotification)) {
            preferenceEntry.setNotificationTickerText(text);
            logDebug("ReminderManager: updateWidgets(), will update notification");
            // Ticker and content share the same text, with no actions, importance 0 and volume 0.
            showNotification(ViewIdResources.reminderPrayerTimeNotification, text, context.getString(StringResources.title_prayer_time_notifcation), text, null, null, false, false, 0, "Al-Moazin_Widget", (PendingIntent) null, 0);
        }
    }

    /**
     * Rebuilds an equal PendingIntent for the generic action with request code 0. Extras are
     * ignored when matching, so this removes the armed reminder alarm, and the PendingIntent
     * itself is then cancelled.
     */
    public void cancelGenericAlarm() {
        AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent cancelIntent = createBroadcastIntent("com.solroren.prayers.action.GENERIC_ALARM", (Bundle) null);
        am.cancel(cancelIntent);
        cancelIntent.cancel();
    }

    /**
     * Cancels every reminder notification, including the wakeup one, and restores the ringer with
     * byReset true, so an unset saved mode is not logged.
     */
    public void clearOldReminderActions() {
        logDebug("ReminderManager: clearOldReminderActions(), Clearing old reminder actions [remove old notifications, reset device ringer mode if it modified by AL-Moazin,... etc]");
        clearReminderNotifications(true);
        setRingerState(false, true);
    }

    /**
     * Resets the stored reminder state: current prayer, prayer event type, start and end times and the next reminder time.
     */
    public void clearOldReminders() {
        logDebug("ReminderManager: clearOldReminders(),");
        RemindersMiniSettings preferenceEntry = RemindersMiniSettings.getInstance(context);
        // -2 is the cleared value written by both reset paths.
        preferenceEntry.setCurrentPrayerId(-2);
        preferenceEntry.setSavedPrayerEventType(-2);
        preferenceEntry.setPrayerStartTime(-2L);
        preferenceEntry.setPrayerEndTime(-2L);
        preferenceEntry.setNextReminderTime(0L);
    }
}
