/*
 * Holds one reminder (type, prayer id, label, action, reminder time and prayer time) and converts
 * it to and from a Bundle using the fixed keys "1" to "6". The static helpers carry a reminder
 * intent through WorkManager. intentToData flattens the intent's action and its known extras into
 * a Data object, turning the nested reminder Bundle into a JSON string because Data holds only
 * simple values. dataToIntent rebuilds an intent aimed at ReminderReceiver from that Data. Both
 * helpers switch on the same groups of EXTRA_ keys, so a new extra has to be added to both
 * switches with matching typed calls, or it is only logged and dropped.
 */
package com.solroren.prayers.service.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import androidx.work.Data;

import com.solroren.prayers.service.Bundleable;
import com.solroren.update.utils.Logger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Bundleable through writeToBundle and readFromBundle; dataToIntent also parses the
 * same key layout by hand.
 */
public class Reminder implements Bundleable {
    public static final String TAG = "Reminder";

    // Reminder types
    public static final int TYPE_CLEAR                          = 0;
    public static final int TYPE_BEFORE_AZAN                    = 1;
    public static final int TYPE_AZAN                           = 2;
    public static final int TYPE_AFTER_AZAN                     = 3;
    public static final int TYPE_SILENT_MODE_END                = 4;
    /**
     * Value 5 is skipped, so each constant equals the index of its name in TYPE_REMINDERS, e.g. 8
     * reads "Start Silent"; index 5 ("Wakeup") has no constant.
     */
    public static final int TYPE_PRAYERWAKEUP_BEFORE_AZAN       = 6;
    public static final int TYPE_PRAYERWAKEUP_AFTER_AZAN        = 7;
    public static final int TYPE_SILENT_MODE_START              = 8;
    public static final int TYPE_ALARM_DELETED                  = 9;
    public static final int TYPE_GENERIC                        = 10;

    // Reminder type names
    public static final String[] TYPE_REMINDERS = new String[]{
            "Clear",
            "Before Azan",
            "Azan" ,
            "After Azan",
            "End Silent",
            "Wakeup",
            "Wakeup Before",
            "Wakeup After",
            "Start Silent",
            "Alarm Deleted",
            "Generic"
    };

    // Reminder actions
    public static final String ACTION_PRAYERWAKEUP_BEFORE_AZAN = "com.solroren.prayers.action.WAKEUP_BEFORE";
    /**
     * These are plain intent actions; intentToData copies whatever action the intent has into the
     * "action_type" data key.
     */
    public static final String ACTION_PRAYERWAKEUP_AFTER_AZAN =  "com.solroren.prayers.action.WAKEUP_AFTER";
    public static final String ACTION_GENERIC_ALARM = "com.solroren.prayers.action.GENERIC_ALARM";
    public static final String ACTION_NOTIFICATION_CLICKED = "com.solroren.prayers.action.NOTIFICATION_CLICKED";


    // Common reminder data
    private long m_lRemiderTime;
    /**
     * Both times are longs stored exactly as given; nothing in this class checks their unit or
     * their order.
     */
    private long m_lPrayerTime;
    private int m_nType;
    private String m_sLabel;
    private String m_sAction;
    private int m_nPrayerId;

    // Prayer wakeup state/choices
    public static final int PRAYER_WAKEUP_STATE_SNOOZE = 0;
    /**
     * Values meant for EXTRA_WAKEUP_STATE, which passes through both converters as an int.
     */
    public static final int PRAYER_WAKEUP_STATE_DISMISS = 1;

    // Reminder extras
    public static final String EXTRA_REMINDER_INFO  = "extra_reminder_info";
    /**
     * Both converters route each extra key below by type: strings (EXTRA_URI, EXTRA_ACTION_TYPE),
     * ints, booleans, or the nested reminder Bundle under EXTRA_REMINDER_INFO.
     */
    public static final String EXTRA_WAKEUP_STATE = "extra_wakeup_state";
    public static final String EXTRA_SYSTEM_RINGER_MODE = "extra_system_ringer_mode";
    /**
     * The key string differs from the constant's name, so senders and readers must use the
     * constant rather than the literal.
     */
    public static final String EXTRA_DONOT_PLAY_AZAN_SOUND = "extra_audio_mute";
    public static final String EXTRA_NOTIFICATION_ACTION_TYPE = "extra_notification_action_type";
    public static final String EXTRA_ALLOW_SNOOZE = "extra_allow_snooze";
    public static final String EXTRA_LATE_FLAG = "extra_late_flag";
    public static final String EXTRA_LATE_VALUE = "extra_late_value";
    public static final String EXTRA_ACTION_TYPE = "extra_action_type";
    public static final String EXTRA_URI = "extra_uri";

    // Action Types
    public static final String ACTION_TYPE_KICK_OFF_REMINDER = "ACTION_TYPE_KICK_OFF_REMINDER";
    public static final String ACTION_TYPE_END_OF_REMINDER = "ACTION_TYPE_END_OF_REMINDER";

    // Request codes
    public static final int REQUEST_CODE_SILENT_DISMISS = 1;
    public static final int REQUEST_CODE_WAKEUP_DISMISS = 2;
    public static final int REQUEST_CODE_WAKEUP_SNOOZE = 3;
    public static final int REQUEST_CODE_AUDIO_STOP = 4;
    public static final int REQUEST_CODE_AZAN_SCREEN = 5;

    /**
     * Stores the values without checks; a null label or action survives the Bundle and JSON round
     * trips as null.
     */
    public Reminder(String label,
                                  String action,
                                  int prayerId,
                                  long reminderTime,
                                  long prayerTime,
                                  int type){
        m_sLabel = label;
        m_sAction = action;
        m_nPrayerId = prayerId;
        m_lRemiderTime = reminderTime;
        m_lPrayerTime = prayerTime;
        m_nType = type;
    }

    /**
     * The bundle must not be null because readFromBundle reads from it directly; missing keys give
     * 0 for numbers and null for strings.
     */
    public Reminder(Bundle bundle){
        readFromBundle(bundle);
    }

    public void setPrayerId(int Id) { m_nPrayerId = Id; }
    public int getPrayerId() { return m_nPrayerId; }
    public void setLabel(String label){
        m_sLabel = label;
    }
    public String getLabel(){
        return m_sLabel;
    }
    public void setAction(String action){
        m_sAction = action;
    }
    public String getAction(){
        return m_sAction;
    }
    public void setReminderTime(long time){
        m_lRemiderTime = time;
    }
    public long getReminderTime(){
        return m_lRemiderTime;
    }
    public void setPrayerTime(long time) { m_lPrayerTime = time; }
    public long getPrayerTime() { return m_lPrayerTime; }
    public void setType(int type) { m_nType = type; }
    public int getType() { return m_nType; }

    @Override
    public Bundle writeToBundle() {
        // Keys "1" to "6" must stay in step with readFromBundle and with the JSON parsing in
        // dataToIntent, which reads the same keys.
        Bundle bundle = new Bundle();
        bundle.putInt( "1", m_nType );
        bundle.putInt( "2", m_nPrayerId );
        bundle.putString( "3", m_sLabel );
        bundle.putString( "4", m_sAction );
        bundle.putLong( "5", m_lRemiderTime );
        bundle.putLong( "6", m_lPrayerTime );
        return bundle;
    }

    @Override
    public void readFromBundle(Bundle bundle) {
        m_nType = bundle.getInt( "1" );
        m_nPrayerId = bundle.getInt( "2" );
        m_sLabel = bundle.getString( "3" );
        m_sAction = bundle.getString( "4" );
        m_lRemiderTime = bundle.getLong("5");
        m_lPrayerTime = bundle.getLong("6");
    }

    /**
     * WorkManager Data stores only primitives, strings and their arrays, so each extra is copied
     * with the typed put chosen by its key.
     */
    public static Data intentToData(Intent intent){

        Data.Builder dataBuilder = new Data.Builder();

        // Stored under "action_type", which is separate from EXTRA_ACTION_TYPE; dataToIntent reads
        // this key back as the intent action.
        dataBuilder.putString("action_type", intent.getAction());

        Bundle bundle = intent.getExtras();

        if (bundle != null) {

            // Keys not listed fall to the default branch, where they are only logged, so they are
            // lost in the round trip.
            for (String key : bundle.keySet()) {

                switch (key) {
                    case EXTRA_URI:
                    case EXTRA_ACTION_TYPE:
                        dataBuilder.putString(key, bundle.getString(key));
                        break;

                    case EXTRA_LATE_VALUE:
                    case EXTRA_NOTIFICATION_ACTION_TYPE:
                    case EXTRA_WAKEUP_STATE:
                    case EXTRA_SYSTEM_RINGER_MODE:
                        // getInt returns 0 when the value under the key is not an int, so senders
                        // must store these extras as ints.
                        dataBuilder.putInt(key, bundle.getInt(key));
                        break;

                    case EXTRA_LATE_FLAG:
                    case EXTRA_ALLOW_SNOOZE:
                    case EXTRA_DONOT_PLAY_AZAN_SOUND:
                        dataBuilder.putBoolean(key, bundle.getBoolean(key));
                        break;

                    case EXTRA_REMINDER_INFO: {

                        Bundle bundleData = null;
                        try {
                            // Reading the nested Bundle can throw BadParcelableException; then
                            // bundleData stays null and the reminder info is left out of the Data.
                            bundleData = bundle.getBundle(EXTRA_REMINDER_INFO);
                        } catch (BadParcelableException e) {
                            Logger.e(TAG + ": intentToData(), Failed to get Bundle" + e.getMessage());
                        }

                        if (bundleData != null) {
                            // Convert Bundle to json
                            JSONObject json = new JSONObject();
                            for (String k : bundleData.keySet()) {
                                try {
                                    // JSONObject.wrap turns a null label or action into
                                    // JSONObject.NULL, which dataToIntent checks for, and keeps
                                    // numbers as numbers; e.g. a Bundle with "1"=2 and "3"=null
                                    // becomes {"1":2,"3":null}.
                                    json.put(k, JSONObject.wrap(bundleData.get(k)));
                                } catch (JSONException e) {
                                    // Entries that cannot be stored are skipped
                                }
                            }

                            // Save json for later use
                            dataBuilder.putString(key, json.toString());
                        }
                        break;
                    }

                    default:
                        Logger.d(TAG + ": intentToData(), Invalid extra: " + key + ": " + bundle.getString(key));

                }

            }

        }

        return dataBuilder.build();
    }

    /**
     * The action comes from "action_type", and every other key is copied back with the same typed
     * put it had in intentToData.
     */
    public static Intent dataToIntent(Data data, Context context){
        // Intent for the reminder receiver carrying all stored extras
        Intent i = new Intent(context, ReminderReceiver.class);

        // Set action Type for receiver
        String actionType = data.getString("action_type");
        i.setAction(actionType);

        Bundle bundle = new Bundle();

        for (String key : data.getKeyValueMap().keySet()) {

            switch (key) {
                // Already applied through setAction above, so it is not copied into the extras.
                case "action_type": {
                    break;
                }

                case Reminder.EXTRA_URI:
                case Reminder.EXTRA_ACTION_TYPE:
                    bundle.putString(key, data.getString(key));
                    break;

                case Reminder.EXTRA_LATE_VALUE:
                case Reminder.EXTRA_NOTIFICATION_ACTION_TYPE:
                case Reminder.EXTRA_WAKEUP_STATE:
                case Reminder.EXTRA_SYSTEM_RINGER_MODE:
                        // The -1 default applies only when the stored value is not an int, since
                        // every key here comes from the Data map itself.
                        bundle.putInt(key, data.getInt(key, -1));
                        break;

                case Reminder.EXTRA_LATE_FLAG:
                case Reminder.EXTRA_ALLOW_SNOOZE:
                case Reminder.EXTRA_DONOT_PLAY_AZAN_SOUND:
                        bundle.putBoolean(key, data.getBoolean(key, false));
                        break;

                case EXTRA_REMINDER_INFO: {

                    // Retrieve Json and convert back to Bundle
                    String json = data.getString(key);

                    JSONObject jsonObject = null;
                    try {
                        // Throws JSONException on a null or malformed string, and each getter
                        // below throws when its key is missing; in either case EXTRA_REMINDER_INFO
                        // is left out entirely.
                        jsonObject = new JSONObject(json);

                        int type = jsonObject.getInt("1");
                        int prayerId = jsonObject.getInt("2");
                        // A stored null reads back as JSONObject.NULL; without this check
                        // getString would return the text "null" instead of a null label.
                        String label = jsonObject.get("3") == JSONObject.NULL ? null : jsonObject.getString("3");
                        String action = jsonObject.get("4") == JSONObject.NULL ? null : jsonObject.getString("4");
                        long reminderTime = jsonObject.getLong("5");
                        long prayerTime = jsonObject.getLong("6");
                        // Rebuilding through the constructor and writeToBundle restores the key
                        // layout that readFromBundle expects.
                        bundle.putBundle(EXTRA_REMINDER_INFO,
                                new Reminder(label, action, prayerId, reminderTime, prayerTime, type).writeToBundle());

                    } catch (JSONException e) {
                        Logger.e(TAG + ": dataToIntent(), InvalidJson: " + e.getMessage());
                    }
                    break;
                }

                default:
                    Logger.e(TAG + ": dataToIntent(), Invalid extra: " + key + ": " + bundle.getString(key));

            }
        }
        // Set bundle with extras info
        i.putExtras(bundle);
        return i;
    }

}
