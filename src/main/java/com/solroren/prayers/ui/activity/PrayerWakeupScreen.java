/*
 * Shows a wake-up alert for a prayer reminder, plays the chosen sound or vibrates depending on the
 * ringer mode and settings, and reports the user's snooze or dismiss choice to ReminderReceiver as
 * a broadcast. onCreate runs initialize, which reads the reminder bundle from the launching
 * intent, fills in the label and buttons, and starts any sound. Button taps, the end of a long
 * sound and the auto timer each post a SNOOZE or DISMISS message to one Handler. Its callback
 * records wakeupState, sends the end-of-reminder broadcast and finishes the screen. The broadcast
 * goes out at most once because endSent guards it. onPause also sends the broadcast with the state
 * that initialize preset, so leaving the screen counts as a choice.
 */
package com.solroren.prayers.ui.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.BadParcelableException;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import app.prayers.calc.PrayerTime;
import app.reminder.ReminderData;
import app.res2.LayoutResources;
import app.res2.RawResources;
import app.res2.ViewIdResources;
import app.settings.MiniSettings;
import app.settings.RemindersMiniSettings;
import app.settings.SettingsBase;
import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.util2.MediaHelper;
import app.util2.NotificationHelper;

import com.solroren.prayers.service.reminder.ReminderReceiver;

import java.util.Date;
import java.util.Locale;

import com.solroren.utils.LanguageUtils;

/**
 * Acts as the click listener for both buttons and as the completion listener for sounds too long
 * to loop.
 */
public class PrayerWakeupScreen extends Activity implements View.OnClickListener, MediaPlayer.OnCompletionListener {

    // -> Variables

    private Handler handler;
    /**
     * Null when no sound plays. It is set in initialize and cleared in onCompletion and onDestroy,
     * so the lifecycle methods check it before touching the player.
     */
    private MediaHelper mediaHelper;
    /**
     * Built from the launch intent's bundle. It stays null when that bundle is missing, and
     * initialize then returns before the label, buttons or sound are set up.
     */
    private ReminderData reminderInfo;
    /**
     * Read from the launch extras. It decides whether the timers post SNOOZE or DISMISS and
     * whether the snooze button is shown.
     */
    private boolean allowSnooze;
    /**
     * -1 means no reminder has been read yet, 0 snooze, 1 dismiss. These match the SNOOZE and
     * DISMISS message codes. init sets the state the auto timer would send, and onPause sends it
     * when the screen is left before a choice.
     */
    private int wakeupState = -1;
    /**
     * Makes sendEndOfReminder send at most once, even when a button, a timer and onPause all reach
     * it. initialize resets it.
     */
    private boolean endSent = false;

    // <- Variables

    // -> Constructors

    public PrayerWakeupScreen() {
        // Created in the constructor, before onCreate, so it is bound to the looper of the thread
        // that constructs the activity.
        handler = new Handler(new WakeupHandlerCallback());
    }

    // <- Constructors

    // -> Methods

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context with the user's selected locale so this screen's strings follow
        // the app language.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    /**
     * Snoozes, or dismisses when snoozing is not allowed, after a delay.
     */
    private void scheduleAutoSnooze() {
        LogFileManager.logDebug("PrayerWakeupScreen: fireAutoSnooze(), ");

        // Delay in seconds: 10 in debug mode, 30 otherwise. It is multiplied by 1000 below, so 30
        // becomes 30000 ms.
        int delay = AppConfig.debugMode ? 10 : 30;

        // send the message after <delay> seconds.
        if (allowSnooze) {
            handler.sendMessageDelayed(handler.obtainMessage(WakeupHandlerCallback.SNOOZE), delay * 1000);
        } else {
            handler.sendMessageDelayed(handler.obtainMessage(WakeupHandlerCallback.DISMISS), delay * 1000);
        }
    }

    private void initialize(final Context context) {
        LogFileManager.logDebug("PrayerWakeupScreen: init(), ");

        // Set screen layout
        setContentView(LayoutResources.wakeup_screen);

        RemindersMiniSettings settings = RemindersMiniSettings.getInstance(context);

        // bundle stays null if the extras are missing or if unparcelling throws
        // BadParcelableException, and either case ends initialize early.
        Bundle bundle = null;
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        if (extras != null) {
            try {
                bundle = extras.getBundle("extra_reminder_info");
            } catch (BadParcelableException e) {
                LogFileManager.logError("PrayerWakeupScreen: init(), Failed to get Bundle" + e.getMessage());
            }
        } else {
            LogFileManager.logVerboseFrom(this, "Extras is Null");
        }
        if (bundle == null) {
            // With no reminder data, the layout is shown but left unfilled and no sound plays.
            // wakeupState also stays -1, so onPause sends no broadcast.
            return;
        }
        reminderInfo = new ReminderData(bundle);

        // A missing extra reads as 0, which equals AudioManager.RINGER_MODE_SILENT, so it is
        // treated as silent below.
        int ringerMode = extras.getInt("extra_system_ringer_mode");
        allowSnooze = extras.getBoolean("extra_allow_snooze");
        wakeupState = allowSnooze ? 0 : 1; // -1 unchanged, snooze=0, dismiss=1

        // The action set here becomes the Intent action in sendEndOfReminder.
        if (reminderInfo.getType() == 6) {
            // Any other type keeps the action that the reminder bundle already carried.
            reminderInfo.setAction("com.solroren.prayers.action.WAKEUP_BEFORE");
        } else if (reminderInfo.getType() == 7) {
            reminderInfo.setAction("com.solroren.prayers.action.WAKEUP_AFTER");
        }

        TextView textView = (TextView) findViewById(ViewIdResources.txtWakeupMsg);

        Locale locale = LanguageUtils.getUserSelectedLocale(context);
        SettingsBase generalSettings = MiniSettings.getInstance(context);
        // Formats the prayer timestamp with the user's time format and locale. The label reads as
        // the prayer name followed by that time in parentheses.
        String timeAsString = new PrayerTime(reminderInfo.getPrayerTimestamp(), reminderInfo.getPrayerId()).formatIn(generalSettings.getTimeFormat(), locale);
        textView.setText(generalSettings.getPrayerName(reminderInfo.getPrayerId()) + " (" + timeAsString + ")");

        Button btnSnooze = (Button) findViewById(ViewIdResources.btnSnooze);
        btnSnooze.setOnClickListener(this);
        Button btnDismiss = (Button) findViewById(ViewIdResources.btnDismiss);
        btnDismiss.setOnClickListener(this);

        if (!allowSnooze) {
            // Without snooze, the snooze button and the view with id blank are both removed from
            // the layout, leaving only dismiss.
            btnSnooze.setVisibility(View.GONE);
            findViewById(ViewIdResources.blank).setVisibility(View.GONE);
        }

        boolean vibrate = false;
        boolean enablePeriodicAlarm = false;
        Uri soundUri = settings.getWakeupSoundUri();

        // A custom sound that cannot be resolved falls back to the raw resource alarm1. The
        // default URI is left as it is here.
        if (!MediaHelper.isDefaultUri(soundUri, context)) {
            if (MediaHelper.isUriInvalidOrNotFound(soundUri, context)) {
                soundUri = MediaHelper.getUriForResId(RawResources.alarm1, context);
            }
        }

        // The ringer mode captured in the extras matters only when this setting is on. Silent
        // drops the sound, vibrate drops it and turns on vibration, and any other mode keeps it.
        if (settings.isAudioNotFollowingRinger()) {
            switch (ringerMode) {
                case AudioManager.RINGER_MODE_SILENT:
                    soundUri = null;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    vibrate = true;
                    soundUri = null;
                    break;
                default:
                    break;
            }
        }

        // Sound plays only for a non-default, resolvable URI with sounds not muted. So the default
        // URI never plays here, and nothing plays after silent or vibrate mode cleared soundUri.
        boolean needToPlayPeriodicAlarm = soundUri != null && !MediaHelper.isDefaultUri(soundUri, context)
                && !MediaHelper.isUriInvalidOrNotFound(soundUri, context) && !settings.isMuteSounds();

        if (needToPlayPeriodicAlarm) {
            // A URI that maps to a raw resource id is played from that resource. An id of 0 means
            // it does not map, and the URI itself is opened.
            int rawResourceId = MediaHelper.getResIdFromUri(soundUri);
            if (rawResourceId != 0) {
                mediaHelper = MediaHelper.createResource(context, "PrayerWakeupScreen:init", rawResourceId);
            } else {
                LogFileManager.logDebug("PrayerWakeupScreen: init(), will init soundUri:" + soundUri);
                mediaHelper = MediaHelper.createUri(context, "PrayerWakeupScreen:init", soundUri);
            }

            // short sounds loop; longer ones end the screen when they complete
            int playTime = mediaHelper.getDuration();
            // Example: a 12000 ms clip is under 20000, so it loops and the 30 s auto timer ends
            // the screen. A 45000 ms clip plays once, and onCompletion ends the screen.
            if (playTime < 20 * 1000) {
                LogFileManager.logDebug("PrayerWakeupScreen: init(), will repeat sound period:" + playTime);
                mediaHelper.setLooping(true);
                enablePeriodicAlarm = true;
            } else {
                mediaHelper.setOnCompletionListener(this);
            }
            // Playback volume comes from the wake-up volume setting together with the maximum
            // audio volume setting.
            mediaHelper.playWithVolumeLevels(context, settings.getWakeupVolume(), settings.getMaxAudioVolume());
        }

        // Vibration only follows from the vibrate ringer mode, and the mute setting suppresses it
        // too.
        if (vibrate && !settings.isMuteSounds())
            startVibration();

        // Reset on every initialize so the first choice after a fresh start can still be reported.
        endSent = false;

        // a looping sound never completes, so close the screen after a timeout
        if (enablePeriodicAlarm) {
            scheduleAutoSnooze();
        }
    }

    private void sendEndOfReminder(int wakeupState) {
        // Later calls return here, so a second button, a timer or onPause after the first send
        // adds no broadcast.
        if (endSent)
            return;
        endSent = true;

        LogFileManager.logDebug("PrayerWakeupScreen: sendEndOfReminder(), ");

        // mark the reminder as handled slightly in the future
        long currentTime = new Date().getTime();
        // Example: a choice made at 1000000 ms stamps the reminder with 1000100.
        currentTime += 100L;

        reminderInfo.setTime(currentTime);
        String messageAsAction = reminderInfo.getAction();

        Intent intent = new Intent();
        Bundle extras = new Bundle();
        extras.putString("extra_action_type", "ACTION_TYPE_END_OF_REMINDER");
        // The receiver gets the state as 0 for snooze or 1 for dismiss, together with the reminder
        // bundle carrying the updated time and action.
        extras.putInt("extra_wakeup_state", wakeupState);
        extras.putBundle("extra_reminder_info", reminderInfo.toBundle());
        // The class is set explicitly, so the broadcast is addressed to ReminderReceiver rather
        // than resolved by action alone.
        intent.setClass(this, ReminderReceiver.class);
        intent.setAction(messageAsAction);
        intent.putExtras(extras);

        this.sendBroadcast(intent);
    }

    private void startVibration() {
        Vibrator vibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
        // A repeat index of -1 plays the waveform pattern once without looping.
        vibratePattern(vibrator, NotificationHelper.alertVibrationPattern, -1);
    }

    private void vibratePattern(Vibrator vibrator, long[] pattern, int repeat) {
        vibrator.vibrate(VibrationEffect.createWaveform(pattern, repeat));
    }

    // <- Methods

    // -> Event Handlers

    @Override
    public void onClick(View view) {
        // Taps only post messages. The handler callback does the sending and finishing, which is
        // the same path the timers use.
        int viewId = view.getId();
        if (viewId == ViewIdResources.btnSnooze) {
            handler.sendMessage(handler.obtainMessage(WakeupHandlerCallback.SNOOZE));
            return;
        }
        if (viewId == ViewIdResources.btnDismiss) {
            handler.sendMessage(handler.obtainMessage(WakeupHandlerCallback.DISMISS));
        }
    }

    // <- Event Handlers

    // -> Overrides

    @Override
    public void onCompletion(MediaPlayer arg0) {
        LogFileManager.logDebug("PrayerWakeupScreen: onCompletion(), ");
        if (mediaHelper != null) {
            // Lets the helper run its own completion handling on its player before this screen
            // drops the reference.
            mediaHelper.onCompletion(mediaHelper.player);
            LogFileManager.logDebug("PrayerWakeupScreen: onCompletion(), clear m_MediaHelper");
            mediaHelper = null;
        } else {
            LogFileManager.logDebug("PrayerWakeupScreen: onCompletion(), m_MediaHelper is NULL!!");
        }

        // onDestroy sets handler to null, and this check skips posting after that.
        if (handler != null) {
            if (allowSnooze) {
                // One second after a long sound ends, the same choice the auto timer would make is
                // posted.
                handler.sendMessageDelayed(handler.obtainMessage(WakeupHandlerCallback.SNOOZE), 1000);
            } else {
                handler.sendMessageDelayed(handler.obtainMessage(WakeupHandlerCallback.DISMISS), 1000);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // should be called before super.onCreate() method
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // initialize receives the application context, which it uses for settings, locale lookup
        // and media helpers.
        initialize(getApplicationContext());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        LogFileManager.logDebug("PrayerWakeupScreen: onDestroy()," );

        if (mediaHelper != null) {
            mediaHelper.release();
            mediaHelper = null;
        }
        // Pending SNOOZE and DISMISS messages are removed so a delayed timer cannot fire after the
        // activity is destroyed. Then the handler is dropped, which onCompletion checks for.
        handler.removeMessages(WakeupHandlerCallback.SNOOZE);
        handler.removeMessages(WakeupHandlerCallback.DISMISS);
        handler = null;
    }

    @Override
    protected void onPause() {
        LogFileManager.logDebug("PrayerWakeupScreen: onPause()," );

        // report the end of the reminder if none has been sent yet (sendEndOfReminder sends once):
        // leaving the screen sends the state init set, the one the auto timer would send
        if (wakeupState != -1) {
             LogFileManager.logDebug("PrayerWakeupScreen: onPause(), wakeupStateDismiss");
             sendEndOfReminder(wakeupState);
        }
        // The looping sound stops while the screen is not shown, and goes on in onResume.
        if (mediaHelper != null && mediaHelper.player != null && mediaHelper.player.isPlaying())
            mediaHelper.player.pause();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // When playback was started in initialize, it is already playing here and start is
        // skipped. This call only restarts a player that onPause paused.
        if (mediaHelper != null && mediaHelper.player != null && !mediaHelper.player.isPlaying())
            mediaHelper.player.start();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // nothing is restored
    }

    /**
     * An inner class, so it writes the activity's wakeupState and calls its sendEndOfReminder and
     * finish directly.
     */
    class WakeupHandlerCallback implements Handler.Callback {

        // -> Constants

        public static final int SNOOZE = 0; // sending snoozing reminderInfo
        public static final int DISMISS = 1; // sending dismissing reminderInfo

        // <- Constants

        // -> Methods

        @Override
        public boolean handleMessage(Message msg) {
            // Codes other than SNOOZE and DISMISS return false and change nothing.
            switch (msg.what) {
                case SNOOZE:
                    wakeupState = 0;
                    break;

                case DISMISS:
                    wakeupState = 1;
                    break;

                default:
                    return false;
            }

            LogFileManager.logDebug("PrayerWakeupScreen: Handler(), wakeupState" + ((wakeupState == 0) ? "Snooze" : "Dismiss"));
            // Sends before finishing. The onPause that follows finish then finds endSent set and
            // sends nothing more.
            sendEndOfReminder(wakeupState);
            finish();
            return true;
        }

        // <- Methods

    }
}
