/*
 * Creates the app's notification channels, builds notifications with NotificationCompat.Builder,
 * keeps each builder in a map by notification id and posts them. createNotification and its
 * wrappers fit sound and vibration to the ringer mode. buildNotification then readies the channel,
 * starts NotificationSoundService when there is a sound, sets the tap target and actions, and
 * stores the builder without posting it; showNotification builds and posts a stored one.
 * clearActions and updateActions edit a builder and repost it, and cancel drops notifications
 * together with their builders. getInstance hands out one shared instance; after release its map
 * is null and the map readers throw.
 */
package app.util2;

import android.app.ActivityManager;
import android.app.BackgroundServiceStartNotAllowedException;
import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.solroren.prayers.service.reminder.NotificationSoundService;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import app.res2.ColorResources;
import app.res2.DrawableResources;
import app.res2.RawResources;
import app.res2.ViewIdResources;
import app.settings.ErrorMessages;

public class NotificationHelper {

    /**
     * The shared instance; getInstance creates it when null and release sets it back to null.
     */
    private static NotificationHelper instance;

    /**
     * Builders keyed by boxed notification id. buildNotification and storeBuilder put, cancel
     * removes, and showNotification reads, so a notification can be rebuilt and reposted later.
     * release sets it to null.
     */
    private HashMap notificationBuilders = new HashMap();

    public static final int locationChangesNotificationId = ViewIdResources.notificationLocationChanges;
    public static final int timezoneChangesNotificationId = ViewIdResources.notificationTimezoneChanges;
    /**
     * Light on for 500 ms and off for 2500 ms, as passed to setLights in buildNotification.
     */
    private static final int[] lightPattern = {500, 2500};
    /**
     * Used as a channel vibration pattern: wait 500 ms, then vibrate 500 ms.
     */
    private static final long[] vibratePattern = {500, 500};
    /**
     * The same wait/vibrate alternation; its ten values add up to 10000 ms.
     */
    public static final long[] alertVibrationPattern = {1000,500,1000,500,1000,1000,1000,1000,1000,2000};

    /**
     * Chooses which of three action strings buildNotification passes to the sound service.
     */
    public enum ActionRemoval {REMOVE_ACTIONS, NO_REMOVE_ACTIONS, REMOVE_NOTIFICATION};

    /**
     * Only initInstance constructs it, which keeps a single shared instance.
     */
    private NotificationHelper() {
        // nothing to do
    }

    /**
     * Creates the channel named by channelId, or every channel below when it is "*"; an id not
     * listed creates nothing. Each channel has its sound set to null, so any sound comes from the
     * service started in buildNotification. A non-null vibrationPattern is set on each created
     * channel. Because a created channel keeps its vibration, buildNotification deletes and
     * recreates a channel when the wanted vibration changes.
     */
    public static void ensureChannel(Context context, String channelId, long[] vibrationPattern) {
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);

        // General app channel: low importance, green light.
        if (channelId.equals("*") || channelId.equals("Al-Moazin_App")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_App", "Al-Moazin reminders", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Al-Moazin notifications for app");
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Azan reminder channel: high importance; deleteLegacyChannel removes its older id without
        // the _10 suffix.
        if (channelId.equals("*") || channelId.equals("Al-Moazin_Azan_10")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_Azan_10", "Prayer reminders", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Al-Moazin notifications for prayer reminders, and other information");
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Next prayer time channel, high importance.
        if (channelId.equals("*") || channelId.equals("Al-Moazin_Widget")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_Widget", "Prayer times", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Al-Moazin notifications for showing next prayer time");
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.GREEN);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // The before-azan and after-azan channels are low importance with a blue light.
        if (channelId.equals("*") || channelId.equals("Al-Moazin_Before_Azan")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_Before_Azan", "Before Azan reminder", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Al-Moazin notifications before Azan time");
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        if (channelId.equals("*") || channelId.equals("Al-Moazin_After_Azan")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_After_Azan", "After Azan reminder", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Al-Moazin notifications after Azan time");
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Silent period channel: high importance, red light, and the only channel here that asks
        // to bypass Do Not Disturb.
        if (channelId.equals("*") || channelId.equals("Al-Moazin_Silent_Azan_10")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_Silent_Azan_10", "After Azan silent period", NotificationManager.IMPORTANCE_HIGH);
            channel.setDescription("Al-Moazin notifications for silent period after Azan");
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.RED);
            channel.setBypassDnd(true);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Wakeup channel: low importance, blue light.
        if (channelId.equals("*") || channelId.equals("Al-Moazin_Wakeup")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_Wakeup", "Wakeup alarm", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Al-Moazin notifications for wakeup alarm");
            channel.setLightColor(Color.BLUE);
            channel.enableLights(true);
            channel.setSound(null, null);
            channel.enableLights(true);
            channel.setLightColor(Color.BLUE);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Location and time zone channel: low importance, and unlike the channels above, no light
        // is enabled.
        if (channelId.equals("*") ||  channelId.equals("Al-Moazin_Location_TZ")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_Location_TZ", "Follow Me", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Provide information about location changes and possibly prayer times");
            channel.setSound(null, null);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }

        // Usage reporting channel: low importance, no light.
        if (channelId.equals("*") ||  channelId.equals("Al-Moazin_Usage")) {
            NotificationChannel channel = new NotificationChannel(
                    "Al-Moazin_Usage", "Al-Moazin usage reporting", NotificationManager.IMPORTANCE_LOW);
            channel.setDescription("Al-Moazin notifications for sending usage information to Brightmoor");
            channel.setSound(null, null);
            if (vibrationPattern != null) {
                channel.setVibrationPattern(vibrationPattern);
            }
            notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Fills in the app icon and the current time, resolves sound and vibration from vibrate and
     * the ringer mode, and passes flags 25 to buildNotification. The builder it returns is stored
     * but not yet shown; showNotification posts it.
     */
    public NotificationCompat.Builder createNotification(Context context, int notificationId, String ticker, String title, String text, Intent actionIntent, int requestType, Uri soundUri, ActionRemoval actionRemoval, boolean vibrate, boolean followRinger, int priority, String channel, PendingIntent fullScreenIntent,
                                                         NotificationActions notificationActions, int soundVolume) {
        int mIcon = DrawableResources.ic_launcher_prayers_transparent2;
        long mWhen = new Date().getTime();
        // When vibrate is false the pattern is null, and buildNotification then wants a channel
        // with no vibration.
        long[] vibrationPattern = vibrate ? vibratePattern : null;

        // check the ringer mode, only if we care about it (based on the flag followRinger)
        if (followRinger) {
            // Example: with followRinger true and the phone on vibrate, a sound URI is dropped but
            // vibratePattern stays, so the notification vibrates silently; on silent, both are
            // dropped.
            switch (getSystemRingerMode(context)) {
                case AudioManager.RINGER_MODE_VIBRATE:
                    LogFileManager.logVerbose("NotificationHelper: create1(), follow mode and mode was vibrate.");
                    soundUri = null; // cancel the sound if the user was not in sound ringer mode
                    break;
                case AudioManager.RINGER_MODE_SILENT:
                    LogFileManager.logVerbose("NotificationHelper: create1(), follow mode and mode was silent.");
                    soundUri = null; // cancel the sound if the user was not in sound ringer mode
                    vibrationPattern = null; // cancel the vibration if the user was not in vibration/sound ringer mode
                    break;
                // Normal mode keeps both, and so does -1, which getSystemRingerMode returns when
                // it has no AudioManager.
                case AudioManager.RINGER_MODE_NORMAL:
                default:
            }
        }
        // build the notification object; 25 holds the builder flag bits
        return buildNotification(context, notificationId, mIcon, ticker, title, text, actionIntent, requestType, mWhen, 25, soundUri, actionRemoval, vibrationPattern, lightPattern, priority, channel, fullScreenIntent, notificationActions, soundVolume);
    }

    /**
     * Uses the bundled notification sound when playSound is true, and builds with no actions, no
     * full-screen intent and NO_REMOVE_ACTIONS.
     */
    public NotificationCompat.Builder createNotificationWithSound(Context context, int notificationId, String ticker,
          String title, String text, Intent actionIntent, int requestType, boolean playSound, boolean vibrate, boolean followRinger, int priority, String channel, int soundVolume) {

        // play the audio file for the notification
        Uri audioUri = null;
        // With playSound false the URI stays null, so buildNotification starts no sound service.
        if (playSound) {
            audioUri = MediaHelper.getUriForResId(RawResources.notification, context);
        }
        return createNotification(context, notificationId, ticker, title, text, actionIntent, requestType, audioUri, ActionRemoval.NO_REMOVE_ACTIONS, vibrate, followRinger, priority, channel, null, null, soundVolume);
    }

    /**
     * Builds with no tap intent of its own. pendingIntent is the full-screen intent, which on API
     * 29 and up also becomes the content intent; below that, the notification has no tap target.
     * The builder is stored under notificationId but not posted.
     */
    public void createNotificationWithIntent(Context context, int notificationId, String ticker,
    String title, String text, Uri audioUri, ActionRemoval actionRemoval, boolean vibrate, boolean followRinger, int priority, String channel, PendingIntent pendingIntent, int soundVolume) {
        createNotification(context, notificationId, ticker, title, text, null, 0, audioUri, actionRemoval, vibrate, followRinger, priority, channel, pendingIntent, null, soundVolume);
    }

    /**
     * Turns the prepared values into a NotificationCompat.Builder in this order: tap target, sound
     * URI, channel, sound service start, full-screen intent, flags, lights and actions. It then
     * stores the builder under notificationId. The channel is settled before the sound service so
     * the blocked-channel test can read it.
     */
    private NotificationCompat.Builder buildNotification(Context context, int notificationId, int smallIcon, String ticker, String title, String contentText, Intent actionIntent, int requestType, long when, int flags, Uri soundUri, ActionRemoval actionRemoval, long[] vibrationPattern, int[] lightPattern2, int priority, String channel, PendingIntent fullScreenIntent, NotificationActions notificationActions, int soundVolume) {
        LogFileManager.logVerbose("NotificationHelper: create2(), a new notification: \"" + contentText + "\"");

        int intentFlag;
        PendingIntent compatPendingIntent = null;
        // construct the PendingIntent
        if (actionIntent != null) {
            // requestType 1 or 2 replaces any matching PendingIntent with a new one; other values
            // update its extras in place. Every request code here is 0, so intents that compare
            // equal share one PendingIntent.
            intentFlag = (requestType == 1) || (requestType == 2) ? PendingIntent.FLAG_CANCEL_CURRENT : PendingIntent.FLAG_UPDATE_CURRENT;
            // some common flags
            intentFlag |= PendingIntent.FLAG_IMMUTABLE;

            // actionIntent must name an explicit component, because getComponent() is dereferenced
            // for this log.
            LogFileManager.logDebug("NotificationHelper: create2(), Intent to PendingIntent" + String.format(Locale.US, "component name: %s", actionIntent.getComponent().getClassName()));
            // A screen (the usage and location notices open one) is opened as an activity.
            // Otherwise, from API 31 the tap target is a broadcast, and before that a service, so
            // the intent's component must be of the matching kind.
            if (context.getPackageManager().resolveActivity(actionIntent, 0) != null) {
                // FLAG_IMMUTABLE keeps the receiver from filling in the intent.
                compatPendingIntent = PendingIntent.getActivity(context, 0, actionIntent, intentFlag);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                compatPendingIntent = PendingIntent.getBroadcast(context, 0, actionIntent, intentFlag);
            } else {
                compatPendingIntent = PendingIntent.getService(context, 0, actionIntent, intentFlag);
            }
        }

        // A file URI handed to the notification system fails with FileUriExposedException (see
        // postNotification). It is therefore turned into a FileProvider content URI, and system UI
        // is given read and write access to it. Other URIs are used as they are.
        if (soundUri != null) {
            // The test is a plain prefix match on the URI text.
            if (soundUri.toString().startsWith("file")) {
                Uri contentUri = FileProvider.getUriForFile(context, "com.solroren.prayers.lite.provider", new File(soundUri.getPath()));
                LogFileManager.logDebug("NotificationHelper: create2(), soundUri:" + soundUri + ", " + soundUri.getPath() + "\", \"" + contentUri.toString() + "\"");
                context.grantUriPermission("com.android.systemui", contentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                soundUri = contentUri;
            } else LogFileManager.logDebug("NotificationHelper: create2(), soundUri:" + soundUri);
        }

        // NO_REMOVE_ACTIONS and REMOVE_NOTIFICATION each map to their own action; REMOVE_ACTIONS,
        // and a null actionRemoval, map to ACTION_START_PLAY_AUDIO.
        String action = (actionRemoval == ActionRemoval.NO_REMOVE_ACTIONS ? "ACTION_START_PLAY_AUDIO_NO_REMOVE_ACTION" : actionRemoval == ActionRemoval.REMOVE_NOTIFICATION ? "ACTION_START_PLAY_AUDIO_REMOVE_NOTIFICATION" : "ACTION_START_PLAY_AUDIO");
        NotificationCompat.Builder builder;
        int sdkVersion = Build.VERSION.SDK_INT;
        NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
        NotificationChannel channel2;

        // Removes the old azan channel ids before the lookup, so only the _10 ids are used.
        deleteLegacyChannel(context, channel);
        channel2= notificationManager.getNotificationChannel(channel);
        // A missing channel is created with the current vibration pattern.
        if (channel2 == null){ // channel not found
            LogFileManager.logDebug("NotificationHelper: create2(), channel: "+channel + " NOT FOUND!!");
            ensureChannel(context, channel, vibrationPattern);
        }
        // The builder only names the channel id; on API 26 and up, the channel's settings govern
        // sound, vibration and lights.
        builder = new NotificationCompat.Builder(context, channel);

        channel2 = notificationManager.getNotificationChannel(channel);
        // Only presence is compared, not contents. Example: the channel was made with {500, 500}
        // and vibrate is now false, so the pattern is null, the channel is deleted and
        // ensureChannel recreates it without vibration. channel2 is not read again, so the
        // importance test below sees the channel as it was before this step.
        long[] idealVibratePattern = channel2 == null ? null : channel2.getVibrationPattern();
        if ((vibrationPattern == null && idealVibratePattern != null) || (vibrationPattern != null && idealVibratePattern == null)) {
            // vibration condition is now different, so need to delete channel, and then, can be recreated
            notificationManager.deleteNotificationChannel(channel);
            ensureChannel(context, channel, vibrationPattern);
        }
        LogFileManager.isDebugEnabled();

        // The sound service starts only when there is a sound and the channel is missing or not
        // blocked (IMPORTANCE_NONE). The notification id is passed only when actions were given;
        // otherwise 0 is passed.
        if ((channel2 == null || channel2.getImportance() != NotificationManager.IMPORTANCE_NONE) && soundUri != null) { // check channel importance if it is not NONE, then play the sound
            NotificationActions theSender = notificationActions;
            Intent intent = NotificationSoundService.createIntent(context, action, 0, soundUri.toString(), soundVolume, (theSender != null ? notificationId : 0));
            // start the service to play the sound of the notification
            ActivityManager.RunningAppProcessInfo myProcess = new ActivityManager.RunningAppProcessInfo();
            // Fills myProcess with this process's importance, which picks the start call below.
            ActivityManager.getMyMemoryState(myProcess);

            // In the background the service is started in the foreground. On API 31 and up that
            // can throw ForegroundServiceStartNotAllowedException; a plain start is then tried. If
            // that is also refused, the failure is only logged and no sound plays, though the
            // builder is still made.
            if (myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND && myProcess.importance != ActivityManager.RunningAppProcessInfo.IMPORTANCE_VISIBLE) { // !myProcess.isForeground
                LogFileManager.logDebug("NotificationHelper: create2(), Calling startForegroundService importance: " + myProcess.importance);

                if (sdkVersion >= Build.VERSION_CODES.S) {
                    try {
                        context.startForegroundService(intent); // we are not allowed to start a foreground service in background from sdk 31 or up
                    } catch (ForegroundServiceStartNotAllowedException e) { // app is in background
                        LogFileManager.logVerbose("NotificationHelper: create2(), ForegroundServiceStartNotAllowedException: " + ErrorMessages.messageOf(e));
                        try {
                            context.startService(intent);
                        } catch (BackgroundServiceStartNotAllowedException e2) {
                            LogFileManager.logVerbose("NotificationHelper: create2(), BackgroundServiceStartNotAllowedException: " + ErrorMessages.messageOf(e2));
                        }
                    }
                } else {
                    context.startForegroundService(intent);
                }
            } else {
                LogFileManager.logDebug("NotificationHelper: create2(), Calling startService NOT startForegroundService");
                // When the process is in the foreground or visible, a plain startService is
                // allowed.
                context.startService(intent);
            }
        }

        if (fullScreenIntent != null) {
            LogFileManager.logDebug("NotificationHelper: create2(), setFullScreenIntent");
            // Passing true marks the full-screen intent as high priority.
            builder.setFullScreenIntent(fullScreenIntent, true);
            LogFileManager.isDebugEnabled();

            // On API 29 and up, the full-screen intent also replaces the tap target built from
            // actionIntent.
            if (sdkVersion >= Build.VERSION_CODES.Q) {
                compatPendingIntent = fullScreenIntent;
            }
        }

        // With the flags 25 from createNotification, 25 & 8 is 8, so the notification is ongoing.
        // 25 also holds 16, the value of FLAG_AUTO_CANCEL, so a tap dismisses it.
        builder.setOngoing((flags & 8) != 0)
                .setAutoCancel((flags & NotificationCompat.FLAG_AUTO_CANCEL) != 0)
                .setContentIntent(compatPendingIntent)
                .setSmallIcon(smallIcon)
                .setTicker(ticker)
                .setWhen(when)
                .setContentTitle(title)
                .setContentText(contentText);
        LogFileManager.isDebugEnabled();
        builder.setColor(ContextCompat.getColor(context, ColorResources.almoazin_dark_green));
        LogFileManager.isDebugEnabled();
        // Lights are set only for an array of at least two values, read as on and off
        // milliseconds: 500 and 2500 from lightPattern.
        if (lightPattern2 != null && lightPattern2.length >= 2) {
            builder.setLights(0xff0000ff, lightPattern2[0], lightPattern2[1]);
            LogFileManager.isDebugEnabled();
        }

        // Each action uses its id as the icon. setOnlyAlertOnce(true) keeps later reposts of this
        // notification, for example from updateActions, from sounding or vibrating again;
        // clearActions turns it back off.
        if (notificationActions != null && notificationActions.size() > 0) {
            for (int i = 0; i < notificationActions.size(); i++) {
                builder.addAction(notificationActions.getId(i), notificationActions.getLabel(i), notificationActions.getIntent(i));
                builder.setOnlyAlertOnce(true);
                if (LogFileManager.isDebugEnabled()) {
                    notificationActions.getLabel(i);
                }
            }
        }

        // add the builder to the map by notification id
        if (notificationBuilders == null) notificationBuilders = new HashMap();
        // A later build for the same id replaces the stored builder.
        notificationBuilders.put(notificationId, builder);
        return builder;
    }

    /**
     * Creates the instance on first use; context is passed only to initInstance.
     */
    public static NotificationHelper getInstance(Context context) {
        // After release the field is null again, so the next call makes a fresh instance with a
        // new map.
        if (instance == null) {
            NotificationHelper.initInstance(context);
        }
        return instance;
    }

    /**
     * Returns the AudioManager ringer mode, or -1 when the service lookup fails or gives null;
     * only the three known modes are logged.
     */
    private int getSystemRingerMode(Context aContext) {
        AudioManager audioManager = null;
        try {
            audioManager = (AudioManager) aContext.getSystemService(Context.AUDIO_SERVICE);
        } catch (NullPointerException e) {
            LogFileManager.logError("NotificationHelper: getSystemRingerMode(), getSystemService failed: , " + e.getMessage());
        }
        int currentRingerMode = -1;
        if (audioManager != null) {
            currentRingerMode = audioManager.getRingerMode();
            if (currentRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                LogFileManager.logDebug("NotificationHelper: getSystemRingerMode(), AudioManager.RINGER_MODE_VIBRATE!!");
            }
            else if (currentRingerMode == AudioManager.RINGER_MODE_SILENT) {
                LogFileManager.logDebug("NotificationHelper: getSystemRingerMode(), AudioManager.RINGER_MODE_SILENT!!");
            }
            else if (currentRingerMode == AudioManager.RINGER_MODE_NORMAL) {
                LogFileManager.logDebug("NotificationHelper: getSystemRingerMode(), AudioManager.RINGER_MODE_NORMAL");
            }
        }
        return currentRingerMode;
    }

    /**
     * Posts the notification. Any exception is logged and swallowed, so the caller is not told of
     * a failed post.
     */
    private void postNotification(final Context context, NotificationManager notificationManager, int notifyId, Notification notify) {
        try {
            LogFileManager.logDebug("NotificationHelper: notifyAPI24AndUp(), id=" + notifyId);
            notificationManager.notify(notifyId, notify);
        } catch (Exception caught) {
            if (caught instanceof FileUriExposedException) {
                LogFileManager.logError("NotificationHelper: notifyAPI24AndUp(), failed: due to FileUriExposedException" + caught.getMessage());

                // Toast needs a Looper thread, so it is posted to the main looper, since this
                // method may run off the main thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "Please don't choose audio files from other apps for notifications!", Toast.LENGTH_SHORT).show());
            } else {
                LogFileManager.logError("NotificationHelper: notifyAPI24AndUp(), failed: " + caught.getMessage());
            }
        }
    }

    /**
     * Synchronized on the class. An existing instance is released first, which cancels all of the
     * app's notifications and empties its map, and is then replaced.
     */
    private static synchronized void initInstance(Context stub) {
        LogFileManager.logVerbose("NotificationHelper: initInstance(),");
        if (instance != null) {
            LogFileManager.logWarning("NotificationHelper: initInstance(), already initialized. It will release old instance.");
            instance.release(stub);
        }
        instance = new NotificationHelper();
    }

    private void release(Context context) {
        // Passing -1 makes cancel call cancelAll and clear the map.
        cancel(context, -1);
        notificationBuilders.clear();
        notificationBuilders = null;
        // Nulling the map makes any caller still holding this object fail in showNotification,
        // getNotificationBuilder and storeBuilder.
        instance = null;
    }

    // delete the older channel for sure, for those with azan reminders notification channel
    public static void deleteLegacyChannel(Context context, String channelToBeCreated){
        // Asking for a channel ending in _10 removes its older channel without the suffix; other
        // ids remove nothing here.
        if (channelToBeCreated.equals("Al-Moazin_Azan_10")){
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            // Existence is checked first. buildNotification calls this on every build, so once the
            // old channel is gone this does nothing.
            if (notificationManager.getNotificationChannel("Al-Moazin_Azan") != null) notificationManager.deleteNotificationChannel("Al-Moazin_Azan");
        }

        if (channelToBeCreated.equals("Al-Moazin_Silent_Azan_10")){
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager.getNotificationChannel("Al-Moazin_Silent_Azan") != null) notificationManager.deleteNotificationChannel("Al-Moazin_Silent_Azan");
        }
    }

    /**
     * Cancels one posted notification and forgets its builder, or with -1 cancels all of the app's
     * notifications and clears the map. When the manager cannot be obtained, nothing changes, the
     * map included.
     */
    public void cancel(Context context, int notificationId) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager != null) {

            if (notificationId == -1) { // -1 means cancel all
                notificationManager.cancelAll();
                if (notificationBuilders != null) notificationBuilders.clear();
            } else {
                notificationManager.cancel(notificationId);

                if (notificationBuilders != null && notificationBuilders.containsKey(notificationId)) { // in case an unknown one is removed
                    notificationBuilders.remove(notificationId);// notification is cancelled and its builder removed
                }
            }
        } else {
            LogFileManager.logWarning("NotificationHelper: cancel(), getting manager failed");
        }
    }

    /**
     * Fetches the stored builder, or one rebuilt from the tray, empties its actions and posts it
     * again; nothing happens when no builder is found. onlyAlertOnce is turned off, so the update
     * may sound or vibrate again. A nulled map makes getNotificationBuilder throw.
     */
    public void clearActions(Context context, int id) {
        NotificationCompat.Builder builder = getNotificationBuilder(context, id); // this can return null if the notification builder is not in map (not found)
        if (builder != null) {
            LogFileManager.logDebug("NotificationSoundService: clearActionsForNotification(), clearing actions");
            builder.mActions.clear();
            builder.setOnlyAlertOnce(false);
            // A builder rebuilt from the tray is not in the map yet, and showNotification reads
            // only the map, so it must be stored first.
            storeBuilder(id, builder);
            showNotification(context, id); // because notification is about to be changed, ask the system to update it
        }
    }

    /**
     * Follows the same flow as clearActions, but the actions are replaced by the given ones and
     * onlyAlertOnce is left as the builder has it. A null or empty set leaves the notification
     * with no actions.
     */
    public void updateActions(Context context, int id, NotificationActions notificationActions) {
        NotificationCompat.Builder builder = getNotificationBuilder(context, id); // this can return null if the notification builder is not in map (not found)
        if (builder != null) {
            LogFileManager.logDebug("NotificationSoundService: setActionsForNotification(), clearing actions");
            builder.mActions.clear();

            if (notificationActions != null && notificationActions.size() > 0) {
                for (int i = 0; i < notificationActions.size(); i++) {
                    builder.addAction(notificationActions.getId(i), notificationActions.getLabel(i), notificationActions.getIntent(i));
                }
            }


            storeBuilder(id, builder);
            showNotification(context, id); // because notification is about to be changed, ask the system to update it
        }
    }

    // If the notification is defined, then get its builder. Else, get the tray and find that notification to build the builder up
    public NotificationCompat.Builder getNotificationBuilder(Context context, int forNotificationId) {

        // A map nulled by release is reported as a NullPointerException, not as a missing builder.
        if (notificationBuilders == null) {
            throw new NullPointerException("No map found. This instance may have been released before. You need to reinitialize this instance.");
        }

        // If the builder is not stored, this looks for a posted notification with the same id and
        // rebuilds a builder from its channel, ticker, icon, time, title, text and color. Actions,
        // intents, sound and flags are not carried over. The rebuilt builder is not stored here;
        // clearActions and updateActions store it.
        if (!notificationBuilders.containsKey(forNotificationId)) {
            NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            // getActiveNotifications lists only this app's posted notifications.
            StatusBarNotification[] notificationList = notificationManager.getActiveNotifications();
            if (notificationList != null) {
                for (StatusBarNotification iNotification : notificationList) {
                    if (iNotification.getId() == forNotificationId) {
                        StringBuilder logBuffer = new StringBuilder(128);
                        Notification notification = iNotification.getNotification();
                        Bundle extras = notification.extras;
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, notification.getChannelId());

                        // get details from notification object
                        builder.setTicker(notification.tickerText);
                        int icon = extras.getInt(Notification.EXTRA_SMALL_ICON);
                        // An icon missing from the extras reads as 0, and the app icon is used
                        // instead.
                        builder.setSmallIcon(icon == 0 ? DrawableResources.ic_launcher_prayers_transparent2 : icon);
                        builder.setWhen(notification.when);
                        builder.setContentTitle(extras.getString(Notification.EXTRA_TITLE));
                        builder.setContentText(extras.getString(Notification.EXTRA_TEXT));
                        builder.setColor(notification.color);
                        if (LogFileManager.isDebugEnabled()) {
                            notification.getChannelId();
                            logBuffer.append(notification.tickerText);
                        }
                        return builder;
                    }
                }
                // No posted notification has this id.
                return null;
            } else return null;
        } else
            return (NotificationCompat.Builder) notificationBuilders.get(forNotificationId);
    }

    /**
     * Adds or replaces the builder for an id; throws NullPointerException once release has nulled
     * the map.
     */
    public void storeBuilder(int notificationId, NotificationCompat.Builder builder) {
        notificationBuilders.put(notificationId, builder);
    }

    /**
     * Builds a fresh Notification from the stored builder and posts it under notificationId,
     * replacing any shown notification with that id, so builder edits appear. An unknown id is
     * logged and nothing is posted.
     */
    public void showNotification(Context context, int notificationId) {

        if (notificationBuilders == null) {
            throw new NullPointerException("No map found. This instance may have been released before. You need to reinitialize this instance.");
        }
        if (!notificationBuilders.containsKey(notificationId)) {
            LogFileManager.logError("NotificationHelper: notify(), Notify Id not found!!: "+ notificationId);
        }

        // get returns null for an unknown id, which ends the call here.
        NotificationCompat.Builder notificationBuilder = (NotificationCompat.Builder) notificationBuilders.get(notificationId);
        if (notificationBuilder == null){
            LogFileManager.logError("NotificationHelper: notify(), Notification Builder not found in Map!!");
            return;
        }

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification myNotification = notificationBuilder.build();

        LogFileManager.logVerbose("NotificationHelper: notify(), (TOAST) a new notification: " + myNotification.extras.getString(Notification.EXTRA_TITLE));

        try {
            if (LogFileManager.isDebugEnabled()) {
                // In debug mode a toast announces the post; it goes to the main looper because
                // Toast needs a Looper thread.
                new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, "New NOTIFICATION added", Toast.LENGTH_SHORT).show());
            }
        } catch (Exception accessException) {
            LogFileManager.logError("NotificationHelper: notify(), IllegalAccessException: " + accessException.getMessage());
        }
        // Post failures are caught and logged inside postNotification.
        postNotification(context, notificationManager,notificationId , myNotification);

    }
}
