/*
 * Keeps one instance that records feature and usage hits in UsageDatabase and arms one-shot RTC
 * alarms. Each alarm fires a PendingIntent that starts this app's SEND_USAGE service. The first
 * getInstance call stores the context statically, builds the instance, opens the database,
 * initializes RecencyCalc and arms a retry alarm if no matching PendingIntent exists yet. The send
 * status is kept in the default SharedPreferences under pref_send_usage_status. Most instance
 * methods synchronize on the instance, and getInstance synchronizes on the class.
 */
package app.usage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import app.util2.AppConfig;
import app.util2.LogFileManager;

import java.util.Calendar;
import java.util.Random;

import com.solroren.prayers.WorkerThread;

import usage.UsageDatabase;

public class UsageManager {
    private static UsageManager instance;
    /**
     * Set only by the first init; every later method uses this context, whatever context is passed
     * to getInstance afterwards.
     */
    private static Context context;
    private ComponentName componentName;

    private UsageManager() {
        // Each message this thread receives is passed to handleUnhandledMessage, which only logs
        // it.
        new WorkerThread("PrayersManager_WorkerThread", 10) {
            @Override
            public void handleMessage(Message inputMessage) {
                handleUnhandledMessage(inputMessage);
            }
        };
    }

    public static Context getContext() {
        return UsageManager.context;
    }

    private SharedPreferences.Editor getEditor() {
        return getPreferences().edit();
    }

    private SharedPreferences getPreferences() {
        return PreferenceManager.getDefaultSharedPreferences(UsageManager.getContext());
    }

    public synchronized static UsageManager getInstance(Context context) {
        // Later calls return the existing instance and ignore their context argument.
        if (instance == null)
            init(context);
        return instance;
    }

    /**
     * Creates the PendingIntent that starts the usage-sending service.
     * @param noCreate the noCreate value for the FLAGS of the Intent.
     * @return the PendingIntent of the Service or null if noCreate is true and the intent wasn't found.
     */
    private PendingIntent createUsageIntent(boolean noCreate) {
        // FLAG_NO_CREATE returns null when no matching intent exists, which makes the call a
        // presence check; FLAG_CANCEL_CURRENT replaces an existing one with a fresh one.
        int flags =
                (noCreate ? PendingIntent.FLAG_NO_CREATE : PendingIntent.FLAG_CANCEL_CURRENT)
                        | PendingIntent.FLAG_IMMUTABLE;
        Intent sendUsageIntent = new Intent("com.solroren.usage.action.SEND_USAGE");
        // Android 5 and later start no service from an implicit intent, so the action is pinned
        // to this app's package.
        sendUsageIntent.setPackage(context.getPackageName());
        // Request code 0 and the same action make every call refer to the same PendingIntent.
        return PendingIntent.getService(context, 0, sendUsageIntent, flags);
    }

    private void handleUnhandledMessage(Message msg) {
        LogFileManager.logError("UsageLib: handleMessage(), MESSAGE NOT HANDLED!!, " + msg);
    }

    private static void init(Context context) {
        LogFileManager.logVerbose("UsageLib: init(), Initializing ... !!");
        UsageManager.context = context;
        instance = new UsageManager();
        // Runs after instance is assigned, because initDependencies calls getInstance, which would
        // otherwise start init again.
        initDependencies();
    }

    private static void initDependencies() {
        UsageDatabase.getInstance(UsageManager.context);
        RecencyCalc.init();
        PendingIntent oldUsageIntent = UsageManager.getInstance(UsageManager.context).createUsageIntent(true);
        // A null result means no usage intent is registered, for example on a first launch or
        // after cancelUsageAlarm, so a retry alarm is armed.
        if (oldUsageIntent == null) {
            UsageManager.getInstance(UsageManager.context).scheduleUsageRetry();
        }
    }

    public synchronized boolean isAllowed(int featureId) {
        boolean res = UsageDatabase.getInstance(context).addFeature(featureId);
        return res;
    }

    public synchronized void cancelUsageAlarm() {
        AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // Builds a fresh matching intent, cancels the alarm with it, then cancels the intent
        // itself so a later presence check in initDependencies finds none.
        PendingIntent servicePendingIntent = createUsageIntent(false);
        alarmMgr.cancel(servicePendingIntent);
        servicePendingIntent.cancel();
    }

    public ComponentName getComponentName() {
        return componentName;
    }

    public synchronized int getSendUsageStatus() {
        return getPreferences().getInt("pref_send_usage_status", 0);
    }

    public synchronized void saveUsageCode(int code) {
        // Uses "0" as the default tag.
        saveUsageCodeWithTag(code, "0");
    }
    public synchronized void saveUsageCodeWithTag(int code, String tag) {
        UsageDatabase.getInstance(context).hitUsage(code, tag);
    }

    public synchronized void scheduleUsageAlarm() {
        AlarmManager alarmMgr;
        // In debug mode the alarm fires two minutes from now. Otherwise the hour is set to a
        // random 0 to 23 with minutes and seconds kept, then moved one week ahead: Monday 10:15
        // with a random hour of 3 becomes next Monday 03:15.
        Calendar calendar = Calendar.getInstance();
        if (AppConfig.debugMode) {
            calendar.add(Calendar.MINUTE, 2);
        }
        else {
            int random = new Random().nextInt(24);
            calendar.set(Calendar.HOUR_OF_DAY, random);
            calendar.add(Calendar.WEEK_OF_MONTH, 1);
        }
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent servicePendingIntent = createUsageIntent(false);

        // A one-shot RTC alarm does not wake the device, and it replaces any earlier alarm set
        // with the same intent; unlike scheduleUsageRetry, exceptions are not caught here.
        alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), servicePendingIntent);
    }

    public void setComponentName(ComponentName appService) {
        this.componentName = appService;
    }

    public synchronized void setSendUsageStatus(int code) {
        SharedPreferences.Editor editor = getEditor();
        editor.putInt("pref_send_usage_status", code);
        // commit writes to storage before returning.
        editor.commit();
    }

    public synchronized void scheduleUsageRetry() {
        AlarmManager alarmMgr;
        Calendar calendar = Calendar.getInstance();
        if (AppConfig.debugMode) {
            calendar.add(Calendar.MINUTE, 2);
        }
        else {
            int random = new Random().nextInt(24);
            calendar.set(Calendar.HOUR_OF_DAY, random);
            // Same random-hour rule, but one month ahead; Calendar clamps the day, so 31 January
            // moves to the last day of February.
            calendar.add(Calendar.MONTH, 1);
        }
        alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        PendingIntent servicePendingIntent = createUsageIntent(false);
        // A rejected alarm is logged, and the method returns without scheduling.
        try {
            alarmMgr.set(AlarmManager.RTC, calendar.getTimeInMillis(), servicePendingIntent);
        } catch (SecurityException e) {
            LogFileManager.logError("UsageLib: setUsageSenderAlarm(), SecurityException: " + e.getMessage());
        } catch (IllegalStateException ie) {
            LogFileManager.logError("UsageLib: setUsageSenderAlarm(), IllegalStateException: " + ie.getMessage());
        }
    }
}
