/*
 * Converts reminder extras between an Android Intent and WorkManager Data, and holds one
 * reminder's six fields. intentToData flattens the intent's extras into typed Data entries and
 * encodes the nested reminder bundle as a JSON string. dataToIntent reverses this: it builds an
 * intent aimed at ReminderReceiver, restores the action and rebuilds each extra. Both methods
 * switch over the same key names, so a key added to one must be added to the other with the same
 * type, or it is logged and dropped. toBundle and readFromBundle define the "1".."6" layout that
 * both directions rely on.
 */
package app.reminder;

import android.content.Context;
import android.content.Intent;
import android.os.BadParcelableException;
import android.os.Bundle;

import androidx.work.Data;

import com.solroren.prayers.service.reminder.ReminderReceiver;

import org.json.JSONException;
import org.json.JSONObject;

import app.util2.LogFileManager;

public class ReminderData {

    public static final String[] typeLabels = { "Clear", "Before Azan", "Azan", "After Azan", "End Silent", "Wakeup", "Wakeup Before", "Wakeup After", "Start Silent", "Alarm Deleted", "Generic" };

    private String label;
    private String action;
    private int prayerId;
    private long time;
    private long prayerTimestamp;
    private int type;

    public ReminderData(String label, String action, int prayerId, long time, long prayerTimestamp, int type) {
        this.label    = label;
        this.action   = action;
        this.prayerId = prayerId;
        this.time     = time;
        this.prayerTimestamp = prayerTimestamp;
        this.type     = type;
    }

    // restore
    public ReminderData(Bundle bundle) {
        readFromBundle(bundle);
    }

    /**
     * Keys missing from the Data are simply absent from the intent, since only keys present in the
     * map are copied.
     */
    public static Intent dataToIntent(Data data, Context context) {
        Intent intent2 = new Intent(context, ReminderReceiver.class);
        intent2.setAction(data.getString("action_type"));

        Bundle bundle = new Bundle();
        for (String key : data.getKeyValueMap().keySet()) {
            switch (key) {
                case "extra_audio_mute":
                case "extra_allow_snooze":
                case "extra_late_flag":
                    // Each key is read back with the same type intentToData wrote it with; a
                    // mistyped value falls back to false, or to -1 for the int keys below.
                    bundle.putBoolean(key, data.getBoolean(key, false));
                    break;
                case "extra_system_ringer_mode":
                case "extra_notification_action_type":
                case "extra_wakeup_state":
                case "extra_late_value":
                    bundle.putInt(key, data.getInt(key, -1));
                    break;
                case "extra_uri":
                case "extra_action_type":
                    bundle.putString(key, data.getString(key));
                    break;
                // A missing or non-numeric key makes the JSON getters throw, so the whole reminder
                // info extra is left out of the intent rather than partly filled.
                case "extra_reminder_info": {
                    // Reminder info travels as JSON inside the work data
                    String reminderJson = data.getString(key);
                    try {
                        JSONObject json = new JSONObject(reminderJson);
                        int    type     = json.getInt("1");
                        int    prayerId = json.getInt("2");
                        // intentToData wraps a null label or action as JSONObject.NULL, which is
                        // kept as a key; comparing with NULL turns it back into null instead of
                        // the text "null".
                        String label    = json.get("3") == JSONObject.NULL ? null : json.getString("3");
                        String action   = json.get("4") == JSONObject.NULL ? null : json.getString("4");
                        long   time     = json.getLong("5");
                        long   prayerTimestamp = json.getLong("6");
                        Bundle reminderBundle = (new ReminderData(label, action, prayerId, time, prayerTimestamp, type)).toBundle();
                        bundle.putBundle(key, reminderBundle);
                    } catch (JSONException ex) {
                        LogFileManager.logError("Reminder: dataToIntent(), InvalidJson: " + ex.getMessage());
                    }
                    break;
                }
                // Already applied through setAction above, so it is not copied again as an extra.
                case "action_type":
                    break;
                // Any other key is logged and not copied into the intent.
                default: {
                    LogFileManager.logError("Reminder: dataToIntent(), Invalid extra: " + key + ": " + bundle.getString(key));
                }
            }
        }
        intent2.putExtras(bundle);
        return intent2;
    }

    /**
     * A boolean or int key is read with the Bundle default when its stored type differs, giving
     * false or 0 rather than failing.
     */
    public static Data intentToData(Intent intent) {
        Data.Builder builder = new Data.Builder();
        // The intent action travels as "action_type", and dataToIntent turns it back into the
        // action rather than an extra.
        builder.putString("action_type", intent.getAction());
        Bundle bundle = intent.getExtras();
        if (bundle != null) {
            for (String key : bundle.keySet()) {
                switch (key) {
                    case "extra_audio_mute":
                    case "extra_allow_snooze":
                    case "extra_late_flag":
                        builder.putBoolean(key, bundle.getBoolean(key));
                        break;
                    case "extra_system_ringer_mode":
                    case "extra_notification_action_type":
                    case "extra_wakeup_state":
                    case "extra_late_value":
                        builder.putInt(key, bundle.getInt(key));
                        break;
                    case "extra_uri":
                    case "extra_action_type":
                        builder.putString(key, bundle.getString(key));
                        break;
                    case "extra_reminder_info": {
                        // Stays null when the extra is absent or cannot be unparceled, and then no
                        // reminder info key is written to the Data at all.
                        Bundle extra  = null;
                        try {
                            extra = bundle.getBundle("extra_reminder_info");
                        } catch (BadParcelableException ex) {
                            LogFileManager.logError("Reminder: intentToData(), Failed to get Bundle" + ex.getMessage());
                        }
                        if (extra != null) {
                            JSONObject jsonObject = new JSONObject();
                            // Every key of the nested bundle is copied, not only "1".."6"; a key
                            // that fails to convert is skipped while the rest are kept.
                            for (String k : extra.keySet()) {
                                try {
                                    // Keys "1".."6" from toBundle are kept as is, so dataToIntent
                                    // can read them back by the same names.
                                    jsonObject.put(k, JSONObject.wrap(extra.get(k)));
                                } catch (JSONException ignored) {
                                }
                            }
                            String json = jsonObject.toString();
                            builder.putString(key, json);
                        }
                        break;
                    }
                    // Unknown extras are logged at debug level and left out of the Data, so
                    // dataToIntent never sees them.
                    default: {
                        LogFileManager.logDebug("Reminder: intentToData(), Invalid extra: " + key + ": " + bundle.getString(key));
                    }
                }
            }
        }
        return builder.build();
    }

    public String getAction() {
        return action;
    }

    public String getLabel() {
        return label;
    }

    public int getPrayerId() {
        return prayerId;
    }

    public long getPrayerTimestamp() {
        return prayerTimestamp;
    }

    public long getTime() {
        return time;
    }

    public int getType() {
        return type;
    }

    /**
     * Fills all six fields from the "1".."6" keys; a missing key yields 0 for numbers and null for
     * strings, with no error.
     */
    public void readFromBundle(Bundle in) {
        type     = in.getInt("1");
        prayerId = in.getInt("2");
        label    = in.getString("3");
        action   = in.getString("4");
        time     = in.getLong("5");
        prayerTimestamp = in.getLong("6");
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(int type) {
        this.type = type;
    }

    // Keys "1".."6" match the JSON keys read in dataToIntent
    public Bundle toBundle() {
        Bundle out = new Bundle();
        out.putInt("1", type);
        out.putInt("2", prayerId);
        out.putString("3", label);
        out.putString("4", action);
        out.putLong("5", time);
        out.putLong("6", prayerTimestamp);
        return out;
    }

}
