/*
 * Builds, posts, updates and cancels the app's status-bar notifications and creates the
 * notification channels they post to. Callers get the lazily created singleton and call one of the
 * create overloads. These narrow down to a private builder that resolves sound, vibration, channel
 * and intents, may start the sound service at once, and stores the builder in a map keyed by
 * notification id. notify then builds and posts the stored builder, while the action methods edit
 * a stored or rebuilt builder and repost it. cancel drops map entries, and release sets the map
 * and the singleton to null, after which getNotificationBuilder, notify and updateNotification
 * throw on that instance.
 */
package com.solroren.prayers.util;

import com.solroren.update.utils.Logger;

import android.app.ActivityManager;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.FileUriExposedException;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import androidx.core.app.NotificationCompat;
import androidx.core.content.FileProvider;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.service.reminder.NotificationSoundService;
import com.solroren.utils.CompatHelper;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

public class NotificationHelper {
    public static final String AZAN_CHANNEL_ID_OLD = "Al-Moazin_Azan";
    public static final String SILENT_AZAN_CHANNEL_ID_OLD = "Al-Moazin_Silent_Azan";
    public static final String AZAN_CHANNEL_ID = "Al-Moazin_Azan_10";
    public static final String SILENT_AZAN_CHANNEL_ID = "Al-Moazin_Silent_Azan_10";
    public static final String AFTER_AZAN_CHANNEL_ID = "Al-Moazin_After_Azan";
    public static final String BEFORE_AZAN_CHANNEL_ID = "Al-Moazin_Before_Azan";
    public static final String AZAN_WIDGET_CHANNEL_ID = "Al-Moazin_Widget";
    public static final String WAKEUP_CHANNEL_ID = "Al-Moazin_Wakeup";
    public static final String APP_CHANNEL_ID = "Al-Moazin_App";
    public static final String LOCATION_TZ_CHANNEL_ID = "Al-Moazin_Location_TZ";
    public static final String USAGE_CHANNEL_ID = "Al-Moazin_Usage";
    /**
     * Values for create's intentStartType: START_ACTIVITY wraps the intent in an activity
     * PendingIntent, and any other value gives a broadcast one from API 31 or a service one
     * before; types 1 and 2 also choose a different PendingIntent flag.
     */
    public static final int UPDATE_CURRENT = 3;
    public static final int START_ACTIVITY = 2;
    public static final int START_SERVICE = 1;
    private static final int START_NONE = 0;
    /**
     * Resource ids exposed as fixed notification ids for location change and time zone change
     * notices.
     */
    public static final int LOCATION_CHANGES_NOTIFICATION = R.id.notificationLocationChanges;
    public static final int TIMEZONE_CHANGES_NOTIFICATION = R.id.notificationTimezoneChanges;
    private static NotificationHelper ms_Instance;
    /**
     * Passed to setLights as on and off durations in milliseconds: 500 on, 2500 off.
     */
    private static final int[] LED_ON_OFF_PATTERN = {500, 2500};
    /**
     * Short vibration used when withVibrate is set; it also becomes the channel's pattern when
     * create makes or remakes a channel, since channels get a pattern only when one is given.
     */
    private static final long[] VIBRATE_PATTERN = {500, 500};
    public static final long[] VIBRATE_LONG_PATTERN = {1000, 500, 1000, 500, 1000, 1000, 1000, 1000, 1000, 2000};
    /**
     * Builders keyed by notification id: create and updateNotification fill it, notify reads it,
     * cancel removes entries, and release sets it to null.
     */
    private HashMap<Integer, NotificationCompat.Builder> mNotificationCompatMap = new HashMap<>();

    /**
     * Chooses the start action string sent to the sound service: NO_REMOVE_ACTIONS and
     * REMOVE_NOTIFICATION map to their own strings, REMOVE_ACTIONS to the plain play action.
     */
    public enum AfterSoundAction {
        REMOVE_ACTIONS,
        NO_REMOVE_ACTIONS,
        REMOVE_NOTIFICATION
    }

    /**
     * Synchronized on the class; any earlier instance is released, which cancels all of the app's
     * notifications, before a fresh instance with an empty map takes its place.
     */
    private static synchronized void initInstance(Context context) {
        Logger.v("NotificationHelper: initInstance(),");
        if (ms_Instance != null) {
            Logger.w("NotificationHelper: initInstance(), already initialized. It will release old instance.");
            ms_Instance.release(context);
        }
        ms_Instance = new NotificationHelper();
    }

    /**
     * Creates the instance on first use; after release has cleared it, the next call builds a new
     * one whose map is empty, so builders stored earlier are no longer reachable through it.
     */
    public static NotificationHelper getInstance(Context context) {
        if (ms_Instance == null) {
            initInstance(context);
        }
        return ms_Instance;
    }

    private NotificationHelper() {
    }

    /**
     * Shortcut with no tap intent and start type 0, so the notification opens nothing when tapped.
     */
    private NotificationCompat.Builder create(Context context, int id, String ticker, String contentTitle, String contentText, boolean withSound, boolean withVibrate, boolean followMode, int alarmType, String channelId, int flags) {
        return create(context, id, ticker, contentTitle, contentText, null, 0, withSound, withVibrate, followMode, alarmType, channelId, flags);
    }

    /**
     * withSound resolves to the bundled notification sound resource URI, or null for no sound;
     * there is no full-screen intent and no actions, and the sound service is told to keep actions
     * after playback.
     */
    public NotificationCompat.Builder create(Context context, int id, String ticker, String contentTitle, String contentText, Intent intent, int intentStartType, boolean withSound, boolean withVibrate, boolean followMode, int alarmType, String channelId, int flags) {
        Uri soundUri = withSound ? MediaHelper.getResourceSoundUri(R.raw.notification, context) : null;
        return create(context, id, ticker, contentTitle, contentText, intent, intentStartType, soundUri, AfterSoundAction.NO_REMOVE_ACTIONS, withVibrate, followMode, alarmType, channelId, null, null, flags);
    }

    /**
     * Variant for callers that pass their own sound URI, after-sound behavior and optional
     * full-screen intent, but no tap intent or actions; the builder is stored but not returned, so
     * notify(context, id) must follow to show it.
     */
    public void create(Context context, int id, String ticker, String contentTitle, String contentText, Uri soundUri, AfterSoundAction afterSoundAction, boolean withVibrate, boolean followMode, int alarmType, String channelId, PendingIntent fullScreenIntent, int flags) {
        create(context, id, ticker, contentTitle, contentText, null, 0, soundUri, afterSoundAction, withVibrate, followMode, alarmType, channelId, fullScreenIntent, null, flags);
    }

    /**
     * Resolves vibration and follow-mode sound, stamps the current time and passes a defaults mask
     * of 25 to the core builder; the core reads bits 8 and 16 of it, so only-alert-once and
     * auto-cancel are always on from this path.
     */
    public NotificationCompat.Builder create(Context context, int id, String ticker, String contentTitle, String contentText, Intent intent, int intentStartType, Uri soundUri, AfterSoundAction afterSoundAction, boolean withVibrate, boolean followMode, int alarmType, String channelId, PendingIntent fullScreenIntent, NotificationActions notificationActions, int flags) {
        Uri soundUri2;
        int smallIcon = R.drawable.ic_launcher_prayers_transparent2;
        long[] vibrationPattern = null;
        Date today = new Date();
        long whenTime = today.getTime();
        if (withVibrate) {
            vibrationPattern = VIBRATE_PATTERN;
        }
        // In follow mode the system ringer mode decides whether sound and vibration are used
        if (followMode) {
            // Ringer mode 0 (silent) drops both sound and vibration, 1 (vibrate) drops only the
            // sound, and 2 (normal) or -1 (no audio manager) keeps the requested sound. For
            // example, withVibrate in vibrate mode gives no sound but VIBRATE_PATTERN.
            int oldStatusRingerMode = getSystemRingerMode(context);
            if (oldStatusRingerMode == 0) {
                Logger.v("NotificationHelper: create1(), follow mode and mode was silent.");
                soundUri2 = null;
                vibrationPattern = null;
            } else if (oldStatusRingerMode == 1) {
                Logger.v("NotificationHelper: create1(), follow mode and mode was vibrate.");
                soundUri2 = null;
            } else {
                soundUri2 = soundUri;
            }
        } else {
            soundUri2 = soundUri;
        }
        return create(context, id, smallIcon, ticker, contentTitle, contentText, intent, intentStartType, whenTime, 25, soundUri2, afterSoundAction, vibrationPattern, LED_ON_OFF_PATTERN, alarmType, channelId, fullScreenIntent, notificationActions, flags);
    }

    /**
     * Builds and stores the builder without posting it. It turns the intent into a PendingIntent
     * and shares file sounds through the FileProvider. It makes sure the channel exists with
     * matching vibration and may start the sound service right away. Finally it sets content,
     * color, lights and actions.
     */
    private NotificationCompat.Builder create(Context context, int id, int smallIcon, String ticker, String contentTitle, String contentText, Intent intent, int intentStartType, long when, int defaults, Uri soundUri, AfterSoundAction afterSoundAction, long[] vibrationPattern, int[] lightsPattern, int alarmType, String channelId, PendingIntent fullScreenIntent, NotificationActions notificationActions, int flags) {
        String str = channelId;
        Uri playUri = soundUri;
        PendingIntent pendingIntent;
        Logger.v("NotificationHelper: create2(), a new notification: \"" + contentText + "\"");
        if (intent != null) {
            // Start types 1 and 2 use FLAG_CANCEL_CURRENT (268435456) and others
            // FLAG_UPDATE_CURRENT (134217728), always OR'd with FLAG_IMMUTABLE (67108864);
            // START_ACTIVITY therefore gives 268435456 | 67108864.
            boolean started = intentStartType == 1 || intentStartType == 2;
            int pendingIntentFlag = (started ? 268435456 : 134217728) | 67108864;
            // The intent must name a component, because its class name is read for this log line.
            Logger.d("NotificationHelper: create2(), Intent to PendingIntent" + String.format(Locale.US, "component name: %s", intent.getComponent().getClassName()));
            // Request code 0 for every kind means intents that match by filter share one
            // PendingIntent, so the flag above decides whether it is replaced or its extras
            // updated.
            if (intentStartType == START_ACTIVITY) {
                pendingIntent = PendingIntent.getActivity(context, 0, intent, pendingIntentFlag);
            } else if (Build.VERSION.SDK_INT >= 31) {
                pendingIntent = PendingIntent.getBroadcast(context, 0, intent, pendingIntentFlag);
            } else {
                pendingIntent = PendingIntent.getService(context, 0, intent, pendingIntentFlag);
            }
        } else {
            pendingIntent = null;
        }
        if (soundUri != null) {
            // file:// URIs are exposed to the system UI through the FileProvider
            if (soundUri.toString().startsWith("file")) {
                Uri uriFromFile = FileProvider.getUriForFile(context, "com.solroren.prayers.lite.provider", new File(soundUri.getPath()));
                playUri = uriFromFile;
                Logger.d("NotificationHelper: create2(), soundUri:" + soundUri + ", " + soundUri.getPath() + "\", \"" + uriFromFile.toString() + "\"");
                // Flags 3 grant read and write access to the provider URI to the system UI package
                // so it can open the sound; the sound service later receives this content URI, not
                // the file URI.
                context.grantUriPermission("com.android.systemui", uriFromFile, 3);
            } else {
                Logger.d("NotificationHelper: create2(), soundUri:" + soundUri);
            }
        }
        String afterSoundActionIntentString = afterSoundAction == AfterSoundAction.NO_REMOVE_ACTIONS ? "ACTION_START_PLAY_AUDIO_NO_REMOVE_ACTION" : afterSoundAction == AfterSoundAction.REMOVE_NOTIFICATION ? "ACTION_START_PLAY_AUDIO_REMOVE_NOTIFICATION" : "ACTION_START_PLAY_AUDIO";
        StringBuilder sb = new StringBuilder(128);
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        // Old azan channel ids are deleted before the lookup so only the current ones remain; a
        // missing channel is then created with the requested vibration.
        removeNotificationChannelIfNeeded(context, str);
        if (notificationManager.getNotificationChannel(str) == null) {
            Logger.d("NotificationHelper: create2(), channel: " + str + " NOT FOUND!!");
            createNotificationChannels(context, str, vibrationPattern);
        }
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context, str);
        NotificationChannel channel = notificationManager.getNotificationChannel(str);
        // Only whether a pattern exists is compared, not its values: a channel made with
        // VIBRATE_PATTERN and a request without vibration is deleted and recreated without one.
        // The channel object read here still describes the state before any recreation.
        long[] channelVibrationPattern = channel != null ? channel.getVibrationPattern() : null;
        // Recreate the channel when its vibration setting no longer matches the request
        if ((vibrationPattern == null && channelVibrationPattern != null) || (vibrationPattern != null && channelVibrationPattern == null)) {
            notificationManager.deleteNotificationChannel(str);
            createNotificationChannels(context, str, vibrationPattern);
        }
        if (Logger.isLoggable()) {
            sb.append("Channel:").append(channelId).append(",");
        }
        // Sound plays only when the channel is missing or its importance is not 0 (none) and a
        // sound URI remains; the channels set no sound of their own, so the URI goes into the
        // sound service intent. The service gets this id only when actions exist, otherwise 0.
        if ((channel == null || channel.getImportance() != 0) && playUri != null) {
            int notificationId = notificationActions != null ? id : 0;
            Intent intent2 = NotificationSoundService.getIntent(context, afterSoundActionIntentString, 0, playUri.toString(), flags, notificationId);
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            ActivityManager.getMyMemoryState(myProcess);
            // Importance 100 (foreground) or 200 (visible) lets the process start a plain service;
            // otherwise a foreground service start is used. On API 31 and up, a refused foreground
            // start falls back to a plain start, and a refusal of that is only logged.
            if (myProcess.importance == 100 || myProcess.importance == 200) {
                Logger.d("NotificationHelper: create2(), Calling startService NOT startForegroundService");
                context.startService(intent2);
            } else {
                Logger.d("NotificationHelper: create2(), Calling startForegroundService importance: " + myProcess.importance);
                if (Build.VERSION.SDK_INT >= 31) {
                    try {
                        context.startForegroundService(intent2);
                    } catch (ForegroundServiceStartNotAllowedException fgE) {
                        Logger.v("NotificationHelper: create2(), ForegroundServiceStartNotAllowedException: " + fgE.getMessage());
                        try {
                            context.startService(intent2);
                        } catch (BackgroundServiceStartNotAllowedException bgE) {
                            Logger.v("NotificationHelper: create2(), BackgroundServiceStartNotAllowedException: " + bgE.getMessage());
                        }
                    }
                } else {
                    context.startForegroundService(intent2);
                }
            }
        }
        // The full-screen intent is set as high priority, and from API 29 it also replaces the tap
        // intent.
        if (fullScreenIntent != null) {
            Logger.d("NotificationHelper: create2(), setFullScreenIntent");
            notificationBuilder.setFullScreenIntent(fullScreenIntent, true);
            if (Logger.isLoggable()) {
                sb.append("fullScreenIntent:,");
            }
            if (Build.VERSION.SDK_INT >= 29) {
                pendingIntent = fullScreenIntent;
            }
        }
        // With the defaults value of 25 from the public overloads, only-alert-once and auto-cancel
        // are both set; a null pendingIntent leaves the notification without a tap action.
        notificationBuilder.setOnlyAlertOnce((defaults & 8) != 0).setAutoCancel((defaults & 16) != 0).setContentIntent(pendingIntent).setSmallIcon(smallIcon).setTicker(ticker).setWhen(when).setContentTitle(contentTitle).setContentText(contentText);
        if (Logger.isLoggable()) {
            sb.append("contentIntent:,smallIcon:").append(smallIcon).append(",ticker:").append(ticker).append(",when:").append(when).append(",title:").append(contentTitle).append(",contentText:").append(contentText).append(",");
        }
        notificationBuilder.setColor(CompatHelper.getResColor(context, R.color.almoazin_dark_green));
        if (Logger.isLoggable()) {
            sb.append("Color:").append(R.color.almoazin_dark_green).append(",");
        }
        // The light color is opaque blue (0xFF0000FF), with on and off times from the pattern; a
        // shorter or null array sets no lights.
        if (lightsPattern != null && lightsPattern.length >= 2) {
            notificationBuilder.setLights(-16776961, lightsPattern[0], lightsPattern[1]);
            if (Logger.isLoggable()) {
                sb.append("Lights:Blue,");
            }
        }
        // Any action makes the notification ongoing, so the user can't swipe it away until
        // clearActionsForNotification resets that.
        if (notificationActions != null && notificationActions.getSize() > 0) {
            for (int i = 0; i < notificationActions.getSize(); i++) {
                notificationBuilder.addAction(notificationActions.getIconId(i), notificationActions.getTitle(i), notificationActions.getPendingIntent(i));
                notificationBuilder.setOngoing(true);
                if (Logger.isLoggable()) {
                    sb.append("action:").append(notificationActions.getTitle(i)).append(",");
                }
            }
        }
        // The map is recreated if release cleared it, so create works again on a released
        // instance; a new builder for an id overwrites the previous one.
        if (this.mNotificationCompatMap == null) {
            this.mNotificationCompatMap = new HashMap<>();
        }
        this.mNotificationCompatMap.put(Integer.valueOf(id), notificationBuilder);
        return notificationBuilder;
    }

    /**
     * Deletes the old azan or silent azan channel when its replacement id is requested; any other
     * id does nothing.
     */
    public static void removeNotificationChannelIfNeeded(Context context, String channelId) {
        if (channelId.equals(AZAN_CHANNEL_ID)) {
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel(AZAN_CHANNEL_ID_OLD) != null) {
                notificationManager.deleteNotificationChannel(AZAN_CHANNEL_ID_OLD);
            }
        }
        if (channelId.equals(SILENT_AZAN_CHANNEL_ID)) {
            NotificationManager notificationManager2 = context.getSystemService(NotificationManager.class);
            if (notificationManager2.getNotificationChannel(SILENT_AZAN_CHANNEL_ID_OLD) != null) {
                notificationManager2.deleteNotificationChannel(SILENT_AZAN_CHANNEL_ID_OLD);
            }
        }
    }

    /**
     * Creates the channel for one id, or all nine for "*"; an unknown id creates none. The prayer,
     * widget and silent-period channels use importance 4 (high) and the rest 2 (low), and none has
     * a sound. Recreating an existing id does not change its vibration, which is why create
     * deletes a channel first.
     */
    public static void createNotificationChannels(Context context, String channelId, long[] vibrationPattern) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        if (channelId.equals("*") || channelId.equals(APP_CHANNEL_ID)) {
            NotificationChannel channel2 = new NotificationChannel(APP_CHANNEL_ID, "Al-Moazin reminders", 2);
            channel2.setDescription("Al-Moazin notifications for app");
            channel2.setSound(null, null);
            channel2.enableLights(true);
            // Green light (0xFF00FF00) for the app, prayer and widget channels.
            channel2.setLightColor(-16711936);
            if (vibrationPattern != null) {
                channel2.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel2);
        }
        if (channelId.equals("*") || channelId.equals(AZAN_CHANNEL_ID)) {
            NotificationChannel channel3 = new NotificationChannel(AZAN_CHANNEL_ID, "Prayer reminders", 4);
            channel3.setDescription("Al-Moazin notifications for prayer reminders, and other information");
            channel3.setSound(null, null);
            channel3.enableLights(true);
            channel3.setLightColor(-16711936);
            if (vibrationPattern != null) {
                channel3.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel3);
        }
        if (channelId.equals("*") || channelId.equals(AZAN_WIDGET_CHANNEL_ID)) {
            NotificationChannel channel4 = new NotificationChannel(AZAN_WIDGET_CHANNEL_ID, "Prayer times", 4);
            channel4.setDescription("Al-Moazin notifications for showing next prayer time");
            channel4.setSound(null, null);
            channel4.enableLights(true);
            channel4.setLightColor(-16711936);
            if (vibrationPattern != null) {
                channel4.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel4);
        }
        if (channelId.equals("*") || channelId.equals(BEFORE_AZAN_CHANNEL_ID)) {
            NotificationChannel channel5 = new NotificationChannel(BEFORE_AZAN_CHANNEL_ID, "Before Azan reminder", 2);
            channel5.setDescription("Al-Moazin notifications before Azan time");
            channel5.setSound(null, null);
            channel5.enableLights(true);
            channel5.setLightColor(-16776961);
            if (vibrationPattern != null) {
                channel5.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel5);
        }
        if (channelId.equals("*") || channelId.equals(AFTER_AZAN_CHANNEL_ID)) {
            NotificationChannel channel6 = new NotificationChannel(AFTER_AZAN_CHANNEL_ID, "After Azan reminder", 2);
            channel6.setDescription("Al-Moazin notifications after Azan time");
            channel6.setSound(null, null);
            channel6.enableLights(true);
            channel6.setLightColor(-16776961);
            if (vibrationPattern != null) {
                channel6.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel6);
        }
        if (channelId.equals("*") || channelId.equals(SILENT_AZAN_CHANNEL_ID)) {
            // The silent-period channel is high importance, bypasses Do Not Disturb and uses a red
            // light (0xFFFF0000).
            NotificationChannel channel7 = new NotificationChannel(SILENT_AZAN_CHANNEL_ID, "After Azan silent period", 4);
            channel7.setDescription("Al-Moazin notifications for silent period after Azan");
            channel7.setSound(null, null);
            channel7.enableLights(true);
            channel7.setLightColor(-65536);
            channel7.setBypassDnd(true);
            if (vibrationPattern != null) {
                channel7.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel7);
        }
        if (channelId.equals("*") || channelId.equals(WAKEUP_CHANNEL_ID)) {
            NotificationChannel channel8 = new NotificationChannel(WAKEUP_CHANNEL_ID, "Wakeup alarm", 2);
            channel8.setDescription("Al-Moazin notifications for wakeup alarm");
            channel8.setLightColor(-16776961);
            channel8.enableLights(true);
            channel8.setSound(null, null);
            channel8.enableLights(true);
            channel8.setLightColor(-16776961);
            if (vibrationPattern != null) {
                channel8.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel8);
        }
        if (channelId.equals("*") || channelId.equals(LOCATION_TZ_CHANNEL_ID)) {
            // The location and usage channels enable no lights.
            NotificationChannel channel9 = new NotificationChannel(LOCATION_TZ_CHANNEL_ID, "Follow Me", 2);
            channel9.setDescription("Provide information about location changes and possibly prayer times");
            channel9.setSound(null, null);
            if (vibrationPattern != null) {
                channel9.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel9);
        }
        if (channelId.equals("*") || channelId.equals(USAGE_CHANNEL_ID)) {
            NotificationChannel channel10 = new NotificationChannel(USAGE_CHANNEL_ID, "Al-Moazin usage reporting", 2);
            channel10.setDescription("Al-Moazin notifications for sending usage information to Corvella");
            channel10.setSound(null, null);
            if (vibrationPattern != null) {
                channel10.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel10);
        }
    }

    /**
     * Removes all actions and the ongoing state from the stored or rebuilt builder, stores it back
     * and reposts it under the same id; nothing happens when no builder is found.
     */
    public void clearActionsForNotification(Context context, int id) {
        NotificationCompat.Builder builder = getNotificationBuilder(context, id);
        if (builder != null) {
            Logger.d("NotificationSoundService: clearActionsForNotification(), clearing actions");
            builder.mActions.clear();
            builder.setOngoing(false);
            updateNotification(id, builder);
            notify(context, id);
        }
    }

    /**
     * Replaces the actions with the given set, leaving none for null or empty, then stores the
     * builder and reposts it; unlike create, it keeps whatever ongoing state the builder already
     * had.
     */
    public void setActionsForNotification(Context context, int id, NotificationActions notificationActions) {
        NotificationCompat.Builder builder = getNotificationBuilder(context, id);
        if (builder != null) {
            Logger.d("NotificationSoundService: setActionsForNotification(), clearing actions");
            builder.mActions.clear();
            if (notificationActions != null && notificationActions.getSize() > 0) {
                for (int i = 0; i < notificationActions.getSize(); i++) {
                    builder.addAction(notificationActions.getIconId(i), notificationActions.getTitle(i), notificationActions.getPendingIntent(i));
                }
            }
            updateNotification(id, builder);
            notify(context, id);
        }
    }

    /**
     * Returns the stored builder, or rebuilds one from an active notification with the same id.
     * The rebuilt builder copies channel, ticker, small icon, time, title, text and color, but not
     * intents, actions or flags. It is not stored, and null comes back when no such notification
     * is showing.
     */
    public NotificationCompat.Builder getNotificationBuilder(Context context, int notifyId) {
        HashMap<Integer, NotificationCompat.Builder> hashMap = this.mNotificationCompatMap;
        if (hashMap == null) {
            throw new NullPointerException("No map found. This instance may have been released before. You need to reinitialize this instance.");
        } else if (!hashMap.containsKey(Integer.valueOf(notifyId))) {
            // Rebuild a builder from the matching active notification
            NotificationManager notificationManager = (NotificationManager) context.getSystemService("notification");
            StatusBarNotification[] activeNotifications = notificationManager.getActiveNotifications();
            if (activeNotifications != null) {
                for (StatusBarNotification notification : activeNotifications) {
                    if (notification.getId() == notifyId) {
                        StringBuilder sb = new StringBuilder(128);
                        Notification instance = notification.getNotification();
                        Bundle extras = instance.extras;
                        NotificationCompat.Builder foundBuilder = new NotificationCompat.Builder(context, instance.getChannelId());
                        foundBuilder.setTicker(instance.tickerText);
                        int smallIcon = extras.getInt(NotificationCompat.EXTRA_SMALL_ICON);
                        // An icon of 0 means the extras carried no small icon, so the app icon is
                        // used.
                        if (smallIcon == 0) {
                            smallIcon = R.drawable.ic_launcher_prayers_transparent2;
                        }
                        foundBuilder.setSmallIcon(smallIcon);
                        foundBuilder.setWhen(instance.when);
                        foundBuilder.setContentTitle(extras.getString(NotificationCompat.EXTRA_TITLE));
                        foundBuilder.setContentText(extras.getString(NotificationCompat.EXTRA_TEXT));
                        foundBuilder.setColor(instance.color);
                        if (Logger.isLoggable()) {
                            sb.append("Channel:").append(instance.getChannelId()).append(",");
                            sb.append("smallIcon:").append(smallIcon).append(",ticker:").append(instance.tickerText);
                        }
                        return foundBuilder;
                    }
                }
            }
            return null;
        } else {
            return this.mNotificationCompatMap.get(Integer.valueOf(notifyId));
        }
    }

    /**
     * Stores or replaces the builder for the id; it throws a NullPointerException after release,
     * since the map is then null.
     */
    public void updateNotification(int id, NotificationCompat.Builder builder) {
        this.mNotificationCompatMap.put(Integer.valueOf(id), builder);
    }

    /**
     * Posts the stored builder for the id, so create or updateNotification must come first; an id
     * without a builder is logged and skipped. When logging is on, a short toast is posted through
     * the main looper, so this can run off the main thread.
     */
    public void notify(Context context, int id) throws NullPointerException {
        if (this.mNotificationCompatMap == null) {
            throw new NullPointerException("No map found. This instance may have been released before. You need to reinitialize this instance.");
        }
        if (!this.mNotificationCompatMap.containsKey(Integer.valueOf(id))) {
            Logger.e("NotificationHelper: notify(), Notify Id not found!!: " + id);
        }
        NotificationCompat.Builder builder = this.mNotificationCompatMap.get(Integer.valueOf(id));
        if (builder == null) {
            Logger.e("NotificationHelper: notify(), Notification Builder not found in Map!!");
            return;
        }
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        Notification notification = builder.build();
        String contentTitle = notification.extras.getString(NotificationCompat.EXTRA_TITLE);
        Logger.v("NotificationHelper: notify(), (TOAST) a new notification: " + contentTitle);
        try {
            if (Logger.isLoggable()) {
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "New NOTIFICATION added", 0).show());
            }
        } catch (Exception e) {
            Logger.e("NotificationHelper: notify(), IllegalAccessException: " + e.getMessage());
        }
        notifyAPI24AndUp(context, manager, id, notification);
    }

    /**
     * Posting errors are caught and not rethrown; only an exposed file URI produces a toast, and
     * any other error is dropped without a log.
     */
    private void notifyAPI24AndUp(Context context, NotificationManager manager, int id, Notification notification) {
        try {
            Logger.d("NotificationHelper: notifyAPI24AndUp(), id=" + id);
            manager.notify(id, notification);
        } catch (Exception ex) {
            if (ex instanceof FileUriExposedException) {
                Logger.e("NotificationHelper: notifyAPI24AndUp(), failed: due to FileUriExposedException" + ex.getMessage());
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Please don't choose audio files from other apps for notifications!", 0).show());
            }
        }
    }

    /**
     * An id of -1 cancels every notification of the app and empties the map; any other id cancels
     * that one and drops its builder. Without a NotificationManager, nothing changes apart from a
     * warning.
     */
    public void cancel(Context context, int id) {
        boolean isCancelAll = false;
        NotificationManager manager = (NotificationManager) context.getSystemService("notification");
        if (manager != null) {
            if (id == -1) {
                isCancelAll = true;
            }
            if (isCancelAll) {
                manager.cancelAll();
                HashMap<Integer, NotificationCompat.Builder> hashMap = this.mNotificationCompatMap;
                if (hashMap != null) {
                    hashMap.clear();
                }
            } else {
                manager.cancel(id);
                HashMap<Integer, NotificationCompat.Builder> hashMap2 = this.mNotificationCompatMap;
                if (hashMap2 != null && hashMap2.containsKey(Integer.valueOf(id))) {
                    this.mNotificationCompatMap.remove(Integer.valueOf(id));
                }
            }
        } else {
            Logger.w("NotificationHelper: cancel(), getting manager failed");
        }
    }

    /**
     * Cancels everything, then sets the map and the singleton to null; the next getInstance makes
     * a new instance, while this one throws from getNotificationBuilder and notify unless create
     * refills its map.
     */
    private void release(Context context) {
        cancel(context, -1);
        this.mNotificationCompatMap.clear();
        this.mNotificationCompatMap = null;
        ms_Instance = null;
    }

    /**
     * Returns the AudioManager ringer mode (0 silent, 1 vibrate, 2 normal), or -1 when the audio
     * service can't be obtained, which create treats like normal.
     */
    private int getSystemRingerMode(Context context) {
        AudioManager audioManager;
        int ringerMode;
        try {
            audioManager = (AudioManager) context.getSystemService("audio");
        } catch (NullPointerException e) {
            Logger.e("NotificationHelper: getSystemRingerMode(), getSystemService failed: , " + e.getMessage());
            audioManager = null;
        }
        if (audioManager != null) {
            ringerMode = audioManager.getRingerMode();
        } else {
            ringerMode = -1;
        }
        if (ringerMode == 1) {
            Logger.d("NotificationHelper: getSystemRingerMode(), AudioManager.RINGER_MODE_VIBRATE!!");
        } else if (ringerMode == 0) {
            Logger.d("NotificationHelper: getSystemRingerMode(), AudioManager.RINGER_MODE_SILENT!!");
        } else if (ringerMode == 2) {
            Logger.d("NotificationHelper: getSystemRingerMode(), AudioManager.RINGER_MODE_NORMAL");
        }
        return ringerMode;
    }
}
