package com.solroren.usage;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.preference.PreferenceManager;

import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;
import com.solroren.usage.provider.DataProvider;
import com.solroren.prayers.WorkerThread;

import java.util.Calendar;
import java.util.Random;

/**
 * A lazily created singleton over DataProvider that also schedules the usage-sending alarm.
 */
public class UsageLib {
	
	private static UsageLib ms_Instance;
	private static Context ms_Context;
    
    /**
     * Preference key of the usage sending status.
     */
    private static final String PREF_SEND_USAGE_STATUS = "pref_send_usage_status";
    
    /**
     * The receiver component name.
     */
    private ComponentName mReceiverName;

    private UsageLib() {
    	new WorkerThread("PrayersManager_WorkerThread", 10) {
        	@Override
        	public void onHandleMessage(Message _msg) {
        		UsageLib.this.handleMessage(_msg);
        	}
    	};

    }

    private static void init(final Context context) {
        Logger.v("UsageLib: init(), Initializing ... !!");
    	// The order matters here: initLib() reads both ms_Context and ms_Instance, so both must be
    	// set before it runs.
    	ms_Context = context;
    	ms_Instance = new UsageLib();
    	initLib();
    }
    
    /**
     * Synchronized so that concurrent first calls create a single instance. The context passed on
     * later calls is ignored.
     */
    public static synchronized UsageLib getInstance(final Context context) {
        if (null == ms_Instance) {
        	init(context);
        }

        return ms_Instance;
    }
    
    public static Context getContext() {
    	return ms_Context;
    }
    
    /**
     * This method initializes the UsageLib.
     */
    private static void initLib() {
    	DataProvider.getInstance(ms_Context);
    	RecencyCalc.init();
    	
    	//Schedule the usage sending only if no alarm is pending yet.
    	if (ms_Instance.getUsageSenderIntent(true) == null) {
    		ms_Instance.setUsageSenderAlarm();
    	}
    }
       
    /**
     * It is possible to define features using this method. The adding will only affect a feature if it
     * was not defined before, so calling this method more than one with the same feature will have no
     * effect on the state of the feature.<br>
     * All the features that will be used <b>must</b> be defined by using this method before using any
     * other method in this library.
     * @param featureCodes <b>positive</b> integers that will identify the features
     */
    public synchronized void addFeatures(final int ...featureCodes) throws IllegalStateException {
    	// Each code is added only if it is absent, so repeated or duplicate codes have no effect.
    	for (int feature : featureCodes) {
    		addFeatureIfNeeded(feature);
    	}
    }
    
    public synchronized boolean addFeatureIfNeeded(final int featureCode) throws IllegalStateException {
    	final DataProvider dp = DataProvider.getInstance(ms_Context);
    	return dp.addFeatureIfNeeded(featureCode);
    }
    
    public synchronized void hitUsage(int featureCode) throws IllegalStateException {
    	// "0" is the default info value.
    	hitUsage(featureCode, "0");
    }
    
    public synchronized void hitUsage(int featureCode, String info) throws IllegalStateException {
    	final DataProvider dp = DataProvider.getInstance(ms_Context);
		dp.hitUsage(featureCode, info);
    }
    
    public synchronized boolean initFeatureDefaults(final int featureCode, final boolean more) throws IllegalStateException {
    	final DataProvider dp = DataProvider.getInstance(ms_Context);
    	// more == true passes 0 to DataProvider, and false passes 1.
    	if (more) {
    		return dp.initFeatureDefaults(featureCode, 0);
    	}
    	return dp.initFeatureDefaults(featureCode, 1);
    }

    
    public void setReceiverName(final ComponentName receiverName) {
    	mReceiverName = receiverName;
    }
    
    public ComponentName getReceiverName() {
    	return mReceiverName;
    }

    /***************
     * Time for usage sending
     *****************/

    private PendingIntent getUsageSenderIntent(final boolean getOnly) {
        // With FLAG_NO_CREATE the call returns null when no matching PendingIntent exists, so
        // getOnly acts as a probe. FLAG_CANCEL_CURRENT replaces any existing one.
        int pendFlag = 0;
        if (getOnly) {
            pendFlag = PendingIntent.FLAG_NO_CREATE;
        } else {
        	pendFlag = PendingIntent.FLAG_CANCEL_CURRENT;
        }
        
		// Android 12 and later require mutability to be stated on every PendingIntent.
		pendFlag |= PendingIntent.FLAG_IMMUTABLE;

        Intent delayIntent = new Intent("com.solroren.usage.action.SEND_USAGE");

        // The same action and request code 0 identify a single PendingIntent, so every scheduling
        // call replaces the previous alarm.
        return PendingIntent.getService(ms_Context, 0, delayIntent, pendFlag);
    }    
     
    public synchronized void setLaterUsageSenderAlarm() {

    	final Calendar nextAlarmCal = Calendar.getInstance();
    	//Next date is a week later, at a random hour.
    	if (Constants.USAGE_QUICK) {
    		//Another alarm after 2 minutes
    		nextAlarmCal.add(Calendar.MINUTE, 2);
    	} else {
    		// Only the hour is randomized; minutes and seconds stay. For example, 10:25 with a
    		// random hour of 3 becomes 03:25 one week later.
    		nextAlarmCal.set(Calendar.HOUR_OF_DAY, new Random().nextInt(24));
    		// Adding one WEEK_OF_MONTH moves the date forward 7 days.
    		nextAlarmCal.add(Calendar.WEEK_OF_MONTH, 1);
    	}
    	final AlarmManager alarmMgr = (AlarmManager)ms_Context.getSystemService(Context.ALARM_SERVICE);

    	final PendingIntent operation = getUsageSenderIntent(false);
    	// An RTC alarm does not wake the device; it fires at the next wake-up after the given
    	// time.
    	alarmMgr.set(AlarmManager.RTC, nextAlarmCal.getTimeInMillis(), operation);
    }
    
    
    
    public synchronized void setUsageSenderAlarm() {
    	final Calendar futureCal = Calendar.getInstance();
    	if (Constants.USAGE_QUICK) {
    		//Alarm after 2 minutes
    		futureCal.add(Calendar.MINUTE, 2);
    	} else {
    		//A random hour spreads the sending times.
    		futureCal.set(Calendar.HOUR_OF_DAY, new Random().nextInt(24));
    		// The first sending is scheduled one month ahead, at the random hour.
    		futureCal.add(Calendar.MONTH, 1);
    	}
    	final AlarmManager alarmMgr = (AlarmManager)ms_Context.getSystemService(Context.ALARM_SERVICE);

    	final PendingIntent operation = getUsageSenderIntent(false);
    	try
    	{
    		alarmMgr.set(AlarmManager.RTC, futureCal.getTimeInMillis(), operation);
    	}
    	catch(SecurityException e)
    	{
    		Logger.e("UsageLib: setUsageSenderAlarm(), SecurityException: " + e.getMessage());
    	}
    	catch(IllegalStateException e)
    	{
    		Logger.e("UsageLib: setUsageSenderAlarm(), IllegalStateException: " + e.getMessage());
    	}
    }
    
   public synchronized void cancelUsageSenderAlarm() {
    	
    	final AlarmManager alarmMgr = (AlarmManager)ms_Context.getSystemService(Context.ALARM_SERVICE);

    	// A fresh intent is created, then both the alarm and the intent are cancelled. Afterwards
    	// the getOnly probe returns null, so the next initLib() reschedules.
    	final PendingIntent operation = getUsageSenderIntent(false);
    	alarmMgr.cancel(operation);
    	operation.cancel();
    }
        
    public synchronized void setStatus(int status) {
        SharedPreferences.Editor ed = getDefaultEditor();
        ed.putInt(PREF_SEND_USAGE_STATUS, status);
        // commit() writes synchronously before returning.
        ed.commit();
    }

    public synchronized int getStatus() {
        // Returns 0 when no status has ever been stored.
        return getDefaultPreference().getInt(PREF_SEND_USAGE_STATUS, 0);
    }
    
    private SharedPreferences.Editor getDefaultEditor() {
        return getDefaultPreference().edit();
    }

    private SharedPreferences getDefaultPreference() {
        return PreferenceManager
                .getDefaultSharedPreferences(getContext());
    }
        
    
    private void handleMessage(final Message _rMsg) {
        //No messages are handled.
        Logger.e("UsageLib: handleMessage(), MESSAGE NOT HANDLED!!, " + _rMsg);
    }
}
