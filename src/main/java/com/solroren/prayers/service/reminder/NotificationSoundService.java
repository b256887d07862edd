/*
 * Plays a reminder sound as a foreground service and tidies up the related notification when
 * playback ends or is stopped. Every onStartCommand first promotes the service to the foreground
 * and then reads the action. The three start actions set the removeActions and removeNotification
 * flags and call startSound, while the three stop actions set the flags, stop playback and call
 * cleanup at once. Normal completion schedules cleanup four seconds later on a Timer, which a new
 * startSound cancels. When the flip setting is on, an accelerometer listener lowers the stream
 * volume as the device turns face down.
 */
package com.solroren.prayers.service.reminder;

import android.app.ForegroundServiceStartNotAllowedException;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;

import app.util2.LogFileManager;
import app.util2.MediaHelper;
import app.util2.NotificationHelper;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.settings.ErrorMessages;

import app.settings.RemindersMiniSettings;

import app.res2.DrawableResources;
import app.res2.ViewIdResources;

public class NotificationSoundService extends Service implements MediaPlayer.OnCompletionListener {

    /**
     * These flags choose what cleanup does with the notification whose id is
     * removeActionNotificationId: clear its actions, cancel it, or, with both false, leave it
     * alone; id 0 means there is none.
     */
    private boolean removeActions = false;
    private boolean removeNotification = false;
    int removeActionNotificationId;

    private MediaHelper mediaHelper;
    /**
     * Holds the pending delayed cleanup; it is cancelled when a new sound starts or when the
     * service is destroyed.
     */
    private Timer cleanupTimer;

    RemindersMiniSettings settings;
    /**
     * Time of the last processed accelerometer reading, used to limit processing to one reading
     * per 200 ms.
     */
    private long lastSensorTime;

    /**
     * Set true only after the listener is registered, so onDestroy unregisters only in that case.
     */
    boolean hasAccelerometer;
    SensorManager sensorManager;
    Sensor accelerometer;

    /**
     * lastTilt is the z-axis reference whose sign the flip check compares against; tiltCount
     * counts processed readings of the opposite sign in a row.
     */
    private float lastTilt = 0.0f;
    private int tiltCount = 0;

    public NotificationSoundService() {
    }

    int maxVolume;
    /**
     * Current playback volume, which the flip handler lowers step by step.
     */
    int volume;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        LogFileManager.logDebug ( "NotificationSoundService: onCompletion(), ");
        // The helper's own completion handling runs before the delayed cleanup is scheduled.
        if ( mediaHelper != null )
            mediaHelper.onCompletion(mediaHelper.player);
        // Any earlier pending cleanup is replaced, so only one is pending at a time.
        if ( cleanupTimer != null )
            cleanupTimer.cancel();
        cleanupTimer = new Timer();
        // After four seconds cleanup runs on the Timer's own thread.
        cleanupTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                cleanup ();
            }
        }, 4000);
    }

    private void startSound (String soundPlay, int volume, int removeActionNotificationId) {
        LogFileManager.logDebug ( "NotificationSoundService: startSound(), sound:" + soundPlay );

        this.volume = volume;
        Uri soundUri;
        try {
            // A string that Uri.parse rejects, including null, stops the service without playing
            // anything.
            soundUri = Uri.parse(soundPlay);
        } catch ( Exception e ) {
            cleanup ();
            return;
        }

        // A new sound replaces the current one. The pending cleanup and the previous player are
        // stopped first so the old cleanup cannot end the new playback.
        if ( cleanupTimer != null ) {
            cleanupTimer.cancel();
            cleanupTimer = null;
        }
        if ( mediaHelper != null )
            mediaHelper.stop();
        // A nonzero id from getResIdFromUri selects createResource; zero falls back to createUri.
        int resId = MediaHelper.getResIdFromUri(soundUri);
        if ( resId!= 0 )
            mediaHelper = MediaHelper.createResource(this,"NotificationSoundService:startSound",resId);
        else
            mediaHelper = MediaHelper.createUri(this,"NotificationSoundService:startSound",soundUri);

        if ( mediaHelper != null )
            mediaHelper.playWithVolume(this, volume);
        else {
            LogFileManager.logError ( "NotificationSoundService: startSound(), Media Helper is NULL!" );
            // Nothing can play, so the service is cleaned up and stopped.
            cleanup ();
            return;
        }
        // Stored only after playback has started, so a failed start keeps the previous id for
        // cleanup.
        this.removeActionNotificationId = removeActionNotificationId;

        LogFileManager.logDebug ( "NotificationSoundService: startSound(), will set onCompletionListener" );
        // The listener is this service, whose onCompletion schedules the delayed cleanup.
        mediaHelper.setOnCompletionListener(this);

        // Lower the volume when the device is flipped face down
        settings = RemindersMiniSettings.getInstanceFor (this,
                "NotificationSoundService: startSound()",false);
        // Without an accelerometer the setting has no effect, and playback continues at the chosen
        // volume.
        if ( settings.isSilentAzanFlipped() ) {
            sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);
            List<Sensor> deviceSensors = null;
            if ( sensorManager != null )
                deviceSensors = sensorManager.getSensorList(Sensor.TYPE_ACCELEROMETER);
            if ( deviceSensors != null &&  deviceSensors.size() > 0 ) {
                hasAccelerometer = true;
                accelerometer = deviceSensors.get(0);
                // The listener stays registered until onDestroy.
                sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_NORMAL);
                LogFileManager.logDebug("NotificationSoundService: startSound(), register accelerometer listener");
            } else {
                hasAccelerometer = false;
                LogFileManager.logDebug("NotificationSoundService: startSound(), No accelerometer present!");
            }
        }
    }

    private void cleanup () {
        LogFileManager.logDebug ( "NotificationSoundService: cleanup(), "+
                String.format("Remove Actions: %s, Remove Notification: %s",
                        (removeActions ? "Y" : "N"), (removeNotification ? "Y" : "N")));
        // With id 0, cleanup leaves notifications untouched and only stops the service.
        if ( removeActionNotificationId != 0 && removeActions )
            NotificationHelper.getInstance(this).clearActions(this, removeActionNotificationId);
        if ( removeActionNotificationId != 0 && removeNotification )
            NotificationHelper.getInstance(this).cancel(this, removeActionNotificationId);
        LogFileManager.logDebug ( "NotificationSoundService: cleanup(), Will stop foreground");
        // stopForeground(true) also removes the service's own foreground notification before
        // stopSelf.
        stopForeground(true);
        stopSelf();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LogFileManager.logDebug ( "NotificationSoundService: onDestroy(), ");
        stopSelf();
        // Releases the timer, the player and the sensor listener in case the service is destroyed
        // before cleanup ran.
        if ( cleanupTimer != null )
            cleanupTimer.cancel();
        if ( mediaHelper != null ) {
            mediaHelper.stop();
            mediaHelper = null;
        }
        if ( hasAccelerometer ) {
            LogFileManager.logDebug ( "NotificationSoundService: onDestroy(), unregister accelerometer listener");
            sensorManager.unregisterListener(sensorListener);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LogFileManager.logDebug ( "NotificationSoundService: onStartCommand(), ");

        String actionChannelId = "Al-Moazin_App";
        NotificationHelper.ensureChannel(this, actionChannelId, null);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this, actionChannelId)
                .setSmallIcon(DrawableResources.ic_launcher_prayers)
                .setContentTitle("Reminder Service Running")
                .setContentText("Al-Moazin playing Azan now");

        Notification notification = builder.build();
        LogFileManager.logDebug ( "NotificationSoundService: onStartCommand(), Calling startForeground with Notification");
        // From API 31 the media playback service type is declared. A refused start is only logged,
        // and the intent below is still handled.
        if ( Build.VERSION.SDK_INT >= 31 ) {
            try {
                 startForeground(ViewIdResources.reminderApp, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK );
            } catch (ForegroundServiceStartNotAllowedException e) {
                // The app is not allowed to start a foreground service in its current state
                LogFileManager.logVerbose("NotificationSoundService: onStartCommand(),"+
                        " ForegroundServiceStartNotAllowedException: "+ ErrorMessages.messageOf(e));
            } catch (Exception e) {
                // Any other failure to go foreground stops the service.
                LogFileManager.logErrorFrom ( "NotificationSoundService: onStartCommand(),"+
                        " Exception", e.getMessage());
                this.stopSelf();
            }
        } else {
            try {
                startForeground(ViewIdResources.reminderApp, notification);
            } catch (Exception e) {
                LogFileManager.logErrorFrom("NotificationSoundService: onStartCommand(),"+
                        " (-API30)Exception", e.getMessage());
                this.stopSelf();
            }
        }

        // First Intent might be null
        if ( intent != null ) {
            String action = intent.getAction();
            // The start actions differ only in their flags.
            // ACTION_START_PLAY_AUDIO_REMOVE_NOTIFICATION cancels the notification at cleanup,
            // ACTION_START_PLAY_AUDIO clears its actions, and
            // ACTION_START_PLAY_AUDIO_NO_REMOVE_ACTION leaves it; an unlisted action does nothing
            // beyond the foreground start.
            switch ( action ) {
                case "ACTION_START_PLAY_AUDIO_REMOVE_NOTIFICATION":
                    this.removeActions = false;
                    this.removeNotification = true;
                    startSound(
                            intent.getStringExtra("SOUND_URI"),
                            intent.getIntExtra("SOUND_VOLUME", 0),
                            intent.getIntExtra("REMOVE_ACTION_NOTIFICATION_ID", 0));
                    break;
                case "ACTION_START_PLAY_AUDIO":
                    this.removeActions = true;
                    this.removeNotification = false;
                    startSound(
                            intent.getStringExtra("SOUND_URI"),
                            intent.getIntExtra("SOUND_VOLUME", 0),
                            intent.getIntExtra("REMOVE_ACTION_NOTIFICATION_ID", 0));
                    break;
                case "ACTION_START_PLAY_AUDIO_NO_REMOVE_ACTION":
                    this.removeActions = false;
                    this.removeNotification = false;
                    startSound(
                            intent.getStringExtra("SOUND_URI"),
                            intent.getIntExtra("SOUND_VOLUME", 0),
                            intent.getIntExtra("REMOVE_ACTION_NOTIFICATION_ID", 0));
                    break;
                case "ACTION_STOP_PLAY_AUDIO":
                    LogFileManager.logDebug ( "NotificationSoundService: onStartCommand(), ACTION_STOP_PLAY_AUDIO");
                    // A stop keeps the id stored by the playing sound and takes the intent's id
                    // only when none is stored.
                    if ( removeActionNotificationId == 0 )
                        removeActionNotificationId = intent.getIntExtra("REMOVE_ACTION_NOTIFICATION_ID", 0);
                    this.removeActions = true;
                    this.removeNotification = false;
                    if ( mediaHelper != null )
                        mediaHelper.stop();
                    // Unlike completion, a stop runs cleanup at once, with no four-second delay.
                    cleanup ();
                    break;
                case "ACTION_STOP_PLAY_AUDIO_REMOVE_NOTIFICATION":
                    LogFileManager.logDebug ( "NotificationSoundService: onStartCommand(), ACTION_STOP_PLAY_AUDIO");
                    if ( removeActionNotificationId == 0 )
                        removeActionNotificationId = intent.getIntExtra("REMOVE_ACTION_NOTIFICATION_ID", 0);
                    this.removeActions = false;
                    this.removeNotification = true;
                    if ( mediaHelper != null )
                        mediaHelper.stop();
                    cleanup ();
                    break;
                case "ACTION_STOP_PLAY_AUDIO_NO_REMOVE_ACTION":
                    LogFileManager.logDebug ( "NotificationSoundService: onStartCommand(), ACTION_STOP_PLAY_AUDIO");
                    if ( removeActionNotificationId == 0 )
                        removeActionNotificationId = intent.getIntExtra("REMOVE_ACTION_NOTIFICATION_ID", 0);
                    this.removeActions = false;
                    this.removeNotification = false;
                    if ( mediaHelper != null )
                        mediaHelper.stop();
                    cleanup ();
                    break;
            }
        }
        // Not restarted if killed
        return Service.START_NOT_STICKY;
    }

    private final SensorEventListener sensorListener = new SensorEventListener() {
        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {}

        @Override
        public void onSensorChanged(SensorEvent sensorEvent) {
            long now = System.currentTimeMillis();

            // Readings closer than 200 ms to the last processed one are dropped, so ten counted
            // readings span at least two seconds.
            if ((now - lastSensorTime) < 200) {
                return;
            }

            lastSensorTime = now;
            if ( sensorEvent.sensor.getType() == Sensor.TYPE_ACCELEROMETER ) {
                // values[2] is the z-axis acceleration, whose sign the steps below compare with
                // lastTilt.
                float tilt = sensorEvent.values[2];
                // The first reading only sets the reference. Same-sign readings are ignored while
                // nothing is counted, and a same-sign reading during a count restarts it.
                if(lastTilt==0.0f){
                    lastTilt = tilt;
                }
                else if ( (lastTilt * tilt) < 0.0f) {
                    tiltCount++;
                } else if ( tiltCount > 0 ){
                    lastTilt = tilt;
                    tiltCount = 0;
                } else
                    return;

                // Act only after 10 consecutive readings with the opposite sign
                if (tiltCount != 10) {
                    return;
                } else {
                    // After ten readings the reference takes the new sign, so a turn back the
                    // other way must again be seen ten times.
                    lastTilt = tilt;
                    tiltCount = 0;
                }
                // <0 is face down
                if ( tilt > 0 ) {
                    LogFileManager.logDebug("NotificationSoundService: onSensorChanged()," +
                            " Face UP:" + tilt);
                    return;
                } else if ( tilt == 0.0f  ) {
                    return;
                }
                if ( mediaHelper != null ) {
                    // Example: volume 5 becomes 2, then 1, then 0, because 1/2 is 0 and 1-2 is -1,
                    // which is clamped to 0.
                    int vi = volume;
                    vi = vi/2;
                    if ( vi == 0 )
                        vi = volume - 2;
                    if ( vi == 0 )
                        vi = volume - 1;
                    // While the volume stays above zero, the reference is set positive, so
                    // continued face-down readings count again and lower it after ten more. At
                    // zero the face-down reference remains and lowering stops.
                    if ( vi > 0 )
                        lastTilt = 1.0f;
                    else if ( vi < 0 )
                        vi = 0;
                    AudioManager audioMan = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                    try {
                        // The stream type comes from the reminder settings; flag 0 changes the
                        // volume without showing volume UI.
                        audioMan.setStreamVolume(settings.getAudioStreamType(), vi, 0);
                    } catch ( SecurityException e ) {
                        LogFileManager.logWarning("NotificationSoundService: onSensorChanged()," +
                                " Permission exception, "+e.getMessage());
                    }
                    LogFileManager.logDebug("NotificationSoundService: onSensorChanged()," +
                            " now screen is facing down." +
                            " AudioVolume was:" + volume + "," +
                            " now:" + vi + " of Max:" + maxVolume);
                    // The lowered value becomes the base for the next halving.
                    volume = vi;
                }
            } // TYPE_ACCELEROMETER
        }
    };

    /**
     * Builds an intent for onStartCommand using the extra keys it reads; minAudioVol is sent as
     * SOUND_VOLUME.
     */
    public static Intent createIntent(Context context, String action, int flags,
                                      String reminderSound, int minAudioVol, int removeActionNotificationId) {
        Intent intent = new Intent(context, NotificationSoundService.class);
        if ( action != null )
            intent.setAction(action);
        if ( flags != 0 )
            intent.addFlags(flags);
        intent.putExtra("SOUND_URI", reminderSound);
        intent.putExtra("SOUND_VOLUME", minAudioVol);
        intent.putExtra("REMOVE_ACTION_NOTIFICATION_ID", removeActionNotificationId);
        return intent;
    }
}
