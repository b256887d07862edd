/*
 * Shows a full-screen alarm for one prayer reminder, started with the reminder, the system ringer
 * mode and a snooze flag in its intent extras. init decides whether snooze is offered, shows the
 * prayer text and starts a looping sound or a one-shot vibration according to ringer mode and
 * settings. Every ending, a button press or the 120-second timeout, goes as a message through
 * mHandler, which records mWakeupState, broadcasts an end-of-reminder to ReminderReceiver and
 * finishes. onPause sends a SNOOZE end if no outcome was recorded and stops the sound, which
 * onResume restarts.
 */
package com.solroren.prayers.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.solroren.prayers.PrayersApp;
import com.solroren.prayers.Settings;
import com.solroren.prayers.calc.Prayer;
import com.solroren.prayers.lite.R;
import com.solroren.prayers.service.reminder.Reminder;
import com.solroren.prayers.service.reminder.ReminderReceiver;
import com.solroren.prayers.util.MediaHelper;
import com.solroren.prayers.util.NotificationHelper;

import java.util.Date;

/**
 * Display Wakeup activity view with a wakeup message for the specific salatTime configuration.
 * 
 */
public class WakeupScreen extends Activity implements View.OnClickListener {

    private static final boolean DEBUG = false;

    /** Dialog will timeout to automatically Snooze after 2 minutes */
    private static final int ALARM_TIMEOUT_SECONDS = 120;
    private static final int SNOOZE = 0;
    private static final int DISMISS = 1;
    /**
     * -1 means no outcome yet; onPause checks it so that a pause after a button press or timeout
     * does not broadcast again.
     */
    private int mWakeupState = -1;
    /** Handler used to post message to turn the reminder off and finish the application*/
    private Handler mHandler = new Handler() {
        // Messages other than SNOOZE or DISMISS are ignored without broadcasting or finishing.
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SNOOZE:
                    mWakeupState = SNOOZE;
                    break;
                case DISMISS:
                    mWakeupState = DISMISS;
                    break;
                default:
                    return;
            }
            sendEndOfReminder(mWakeupState);
            finish();
        }
    };
    
    private Settings mSettings;
    private Reminder mReminder;
    private boolean mAllowSnooze;
    private MediaHelper mMediaHelper;
    private Uri mSoundUri;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        init();
    }

    /**
     * Needs the launching intent to carry extras with a Reminder under extra_reminder_info, since
     * mReminder is used right away.
     */
    private void init() {
        setContentView(R.layout.wakeup_screen);
        mSettings = Settings.getInstance();
        
        Intent intent = getIntent();
        Bundle data = intent.getExtras();
        
        mReminder = (Reminder) data.getParcelable("extra_reminder_info");
        int systemRingerMode = data.getInt("extra_system_ringer_mode");
        mAllowSnooze = data.getBoolean("extra_allow_snooze");
        
        // Snooze is allowed only if a shift time is configured
        // for the side of the azan we are on
        Settings settings = Settings.getInstance();
        Date now = new Date();
        long reminderTime = mReminder.getPrayerTime();
        // Stays -1 when now equals the prayer time exactly, which turns snooze off below.
        long delay = -1;
        if (now.getTime() < reminderTime) {
            // Before Azan
            delay = settings.getBeforeAzanShiftTime(mReminder.getPrayer());
        } else if (now.getTime() > reminderTime) {
            // After Azan
            delay = settings.getAfterAzanShiftTime(mReminder.getPrayer());
        }
        // With the extra true, a time before the azan and a before-azan shift of 10, snooze stays
        // on; a shift of 0 turns it off.
        mAllowSnooze = mAllowSnooze & (delay > 0);
        
        TextView msg = (TextView) findViewById(R.id.txtWakeupMsg);
        String m = String.valueOf(
                new Prayer(mReminder.getReminderTime(),mReminder.getPrayer(),0,true).toString(49));

        msg.setText(m);
        
        Button btn = (Button) findViewById(R.id.btnSnooze);
        btn.setOnClickListener(this);
        btn = (Button) findViewById(R.id.btnDismiss);
        btn.setOnClickListener(this);
        // The snooze button and the blank spacer view are removed from the layout together.
        if (!mAllowSnooze) {
            btn = (Button) findViewById(R.id.btnSnooze);
            btn.setVisibility(View.GONE);
            
            View v = (View) findViewById(R.id.blank);
            v.setVisibility(View.GONE);
        }
        
        // Reminder sound
        Uri notificationSound = mSettings.getWakeupSound();
        boolean playSound = false;
        boolean vibrate = false; 

        // An unusable sound setting falls back to the bundled alarm1 resource; a sound set to off
        // is kept as is.
        if (!(MediaHelper.isOffSound(notificationSound) || MediaHelper
                .isValidSound(notificationSound))) {
            notificationSound = MediaHelper.getResourceSoundUri(R.raw.alarm1);
        }
        // System mode Specific: Play ring or vibrate according to system Ringer mode;
        // silent mode will silent all sounds.
        if (mSettings.isFollowRingerMode()) {
            // Vibrate mode drops the sound for vibration, silent mode drops both, and any other
            // mode keeps the chosen sound without vibration.
            if (systemRingerMode == AudioManager.RINGER_MODE_VIBRATE) {
                notificationSound = null;
                vibrate = true;
            } else if (systemRingerMode == AudioManager.RINGER_MODE_SILENT) {
                notificationSound = null;
                vibrate = false;
            }
        } 
        playSound = MediaHelper.isValidSound(notificationSound)
                && !MediaHelper.isOffSound(notificationSound);
        // Preferences override: Playing sound is disabled
        playSound = playSound && !mSettings.isMuteSounds();
        
        if (playSound) {
            // Kept so onResume can build a new player after onPause released this one.
            mSoundUri = notificationSound;
            mMediaHelper = MediaHelper
                    .create(PrayersApp.getApplication(), notificationSound);
            // Loops until the helper is released in onPause() or onDestroy().
            mMediaHelper.setLooping(true);
            mMediaHelper.setOnCompletionListener(null);
            mMediaHelper.play();
        }

        // The mute preference blocks vibration as well as sound.
        if (vibrate && !mSettings.isMuteSounds()) {
            vibrate();            
        }
        
        fireAutoSnooze();
    }
    
    private void vibrate() {
        Vibrator vibrator= (Vibrator) PrayersApp.getApplication().getSystemService(VIBRATOR_SERVICE);
        long pattern[]= NotificationHelper.VIBRATE_LONG_PATTERN;
        // Repeat index -1 plays the pattern one time.
        vibrator.vibrate(pattern,-1);
    }
    
        /**
     * Turn off the reminder if no action is made by the user after some
     * timeout.
     */
    private void fireAutoSnooze() {
        // The timeout sends the same message a button would: SNOOZE only when snooze is offered,
        // else DISMISS, after 120 * 1000L = 120000 ms.
        if (mAllowSnooze) {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(SNOOZE),
                    ALARM_TIMEOUT_SECONDS * 1000L);
        } else {
            mHandler.sendMessageDelayed(mHandler.obtainMessage(DISMISS),
                    ALARM_TIMEOUT_SECONDS * 1000L);
        }
    }
    
    private void sendEndOfReminder(int wakeupState) {
        // The reminder time moves to 100 ms from now before the reminder is parceled, and the
        // intent reuses the reminder's own action.
        long delaySend = new Date().getTime() + 100; // Delay 100 ms
        mReminder.setRemiderTime(delaySend);
        String action = mReminder.getAction();
            Bundle data = new Bundle();
        data.putString("extra_action_type",
                "ACTION_TYPE_END_OF_REMINDER");
        data.putInt("extra_wakeup_state", wakeupState);
        data.putParcelable("extra_reminder_info", mReminder);
        
        // Explicit component, so the broadcast goes to ReminderReceiver.
        Intent intent = new Intent(PrayersApp.getApplication(),ReminderReceiver.class);
        intent.setAction(action);
        intent.putExtras(data);
        sendBroadcast(intent);
    }

    public void onClick(View v) {
        int wakeupChoice = -1;

        switch (v.getId()) {
            case R.id.btnSnooze:
                wakeupChoice = SNOOZE;
                break;
            case R.id.btnDismiss:
                wakeupChoice = DISMISS;
                break;
            default:
                return;
        }
        // Posting a message gives the buttons and the timeout one shared path through
        // handleMessage.
        mHandler.sendMessage(mHandler.obtainMessage(wakeupChoice));
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Do not restore state
    }
    
    @Override
    protected void onPause() {
        // finish() in the handler also leads here, but mWakeupState is set by then, so this branch
        // covers leaving the screen without a choice.
        if (mWakeupState==-1) {
            // Default wakeup is SNOOZE, recorded so that a later pause does not send it again
            mWakeupState = SNOOZE;
            sendEndOfReminder(SNOOZE);
        }
        if (mMediaHelper != null) {
            mMediaHelper.release();
            mMediaHelper = null;
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // mSoundUri is set only when init chose to play, so vibrate-only or silent alarms restart
        // nothing here.
        if (mSoundUri != null && mMediaHelper == null) {
            mMediaHelper = MediaHelper.create(PrayersApp.getApplication(), mSoundUri);
            mMediaHelper.setLooping(true);
            mMediaHelper.setOnCompletionListener(null);
            mMediaHelper.play();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mMediaHelper != null) {
            mMediaHelper.release();
            mMediaHelper = null;
        }
        
        // Removing pending messages keeps the timeout from broadcasting and finishing after the
        // activity is destroyed.
        mHandler.removeMessages(SNOOZE);
        mHandler.removeMessages(DISMISS);
        mHandler = null;
    }
}
