/*
 * Answers data requests from a paired wearable over the Wearable message API. onMessageReceived
 * forwards every message whose path starts with "/parf_" to the dispatcher. The dispatcher picks a
 * builder by request path, and that builder turns settings, calendars or prayer times into a JSON
 * string. A SendThread then pushes that string to every connected node on the matching response
 * path. Each builder catches its own JSON errors and returns what it had put so far. The service
 * context is wrapped by LanguageUtils at attach time, so every builder reads localized resources
 * through it.
 */
package com.solroren.prayers.service.wearable;

import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Base64;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.Node;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import app.calendar.CalendarFactory;
import app.calendar.DateFormatter;

import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;

import app.settings.MiniSettings;
import app.settings.RemindersMiniSettings;
import app.settings.Settings2;
import app.settings.SettingsBase;

import app.util2.CalendarHelper;
import app.util2.LogFileManager;

import com.solroren.utils.LanguageUtils;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.ExecutionException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PrayersParWearableListenerService extends WearableListenerService
{

    /**
     * Lists seven consecutive days, starting today, as a Gregorian date and a Hijri date side by
     * side. Both calendars start from the same instant and advance one day per step, so entry n of
     * each row refers to the same day. The result looks like
     * {"greg_hijri_days_count":7,"greg_hijri_days":{"0":{"greg_date":...,"hijri_date":...},...}}.
     */
    private String getHijriCalDatesResponse(Context context)
    {
        JSONObject message = new JSONObject();
        try
        {
            int daysCount = 7;
            message.put("greg_hijri_days_count", daysCount);

            Calendar startGregCal = Calendar.getInstance();
            Calendar[] todayCals = new Calendar[2];
            // Row 0 holds calendar type 0 dates and row 1 holds type 1 dates; the second loop
            // writes them as greg_date and hijri_date.
            String[][] calInfo = new String[2][daysCount];

            todayCals[0] = CalendarFactory.createCalendar(0, context);
            todayCals[0].setTimeInMillis(startGregCal.getTimeInMillis());

            todayCals[1] = CalendarFactory.createCalendar(1, context);
            todayCals[1].setTimeInMillis(startGregCal.getTimeInMillis());

            for (int dayIndex = 0; dayIndex < daysCount; dayIndex++) {
                for (int calTypeIndex = 0; calTypeIndex < 2; calTypeIndex++) {
                    int day = todayCals[calTypeIndex].get(Calendar.DAY_OF_MONTH);
                    // Calendar.MONTH is zero-based, so one is added; MONTH 0 with DAY_OF_MONTH 5
                    // formats as "-01-05" after the year.
                    int month = todayCals[calTypeIndex].get(Calendar.MONTH) + 1;
                    int year = todayCals[calTypeIndex].get(Calendar.YEAR);

                    calInfo[calTypeIndex][dayIndex] = String.format(Locale.US, "%d-%02d-%02d", year, month, day);
                    // The calendar advances only after formatting, so index 0 is today.
                    todayCals[calTypeIndex].add(Calendar.DAY_OF_MONTH, 1);
                }
            }

            JSONObject calInfoJson = new JSONObject();
            for (int dayIndex = 0; dayIndex < daysCount; dayIndex++) {
                String gregCal = calInfo[0][dayIndex];
                String hijriCal = calInfo[1][dayIndex];

                JSONObject calDates = new JSONObject();
                calDates.put("greg_date", gregCal);
                calDates.put("hijri_date", hijriCal);
                // Keys are the day offsets as strings, "0" to "6".
                calInfoJson.put(Integer.toString(dayIndex), calDates);
            }
            message.put("greg_hijri_days", calInfoJson);
        }
        catch (JSONException e)
        {
            LogFileManager.logError(
                "PrayersParWearableListenerService: getHijriCalDatesResponseMessageForParWearable(), JSON Exception: "
                    + e.getMessage());
        }

        LogFileManager.logDebug("PrayersParWearableListenerService: getHijriCalDatesResponseMessageForParWearable(), Message JSON: "
            + message);

        return message.toString();
    }

    /**
     * Sends the current city name and the calculation options prefix, plus the value of
     * CalendarHelper.getMillisOfDay under "sig".
     */
    private String getPrayerTimesCalcAndCityResponse(Context context)
    {
        JSONObject message = new JSONObject();

        // Get the prayer times and Settings instance
        PrayerTimes pt = PrayerTimes.getInstance(context);
        Settings2 s = Settings2.getInstance(context);
        // This is the same prefix that getPrayerTimesYearResponse compares against the wearable's
        // stored calc_options.
        String options = pt.getOptionsPrefix(context);

        try
        {
            // Add the city name and prayer times
            String cityName = s.getCityName();
            message.put("sig", CalendarHelper.getMillisOfDay());
            message.put("city_name", cityName);
            message.put("calc_options", options);
        }
        catch (JSONException e)
        {
            LogFileManager.logError(
                "PrayersParWearableListenerService: getPrayerTimesCalcAndCityResponseMessageForParWearable(), JSON Exception: "
                    + e.getMessage());
        }

        LogFileManager.logDebug("PrayersParWearableListenerService: getPrayerTimesCalcAndCityResponseMessageForParWearable(), Message JSON: "
            + message);

        return message.toString();
    }

    /**
     * Builds three arrays of single-key objects keyed by prayer index. The names cover indices 0
     * to 6. The before and after reminder minutes cover the same indices without 4, so each holds
     * six entries with keys "0","1","2","3","5","6".
     */
    private String getPrayerTimesInfoResponse(Context context)
    {
        JSONObject message = new JSONObject();
        // Get the Settings instance
        SettingsBase s = Settings2.getInstance(context);
        try
        {
            // Add the prayer names and reminder periods
            JSONArray prayerNames = new JSONArray();
            for (int i = 0; i < 7; i++) {
                String name = s.getPrayerName(i);
                prayerNames.put(new JSONObject().put(Integer.toString(i), name));
            }
            RemindersMiniSettings rs = RemindersMiniSettings.getInstance(context);
            JSONArray afterPrayerNames = new JSONArray();
            for (int i = 0; i < 7; i++) {
                // Index 4 is dropped here and in the year table alike, which leaves six slots per
                // day.
                if (4 == i) {
                    continue;
                }

                int name = rs.getAfterReminderMinutes(i);
                afterPrayerNames.put(new JSONObject().put(Integer.toString(i), name));
            }
            JSONArray beforePrayerNames = new JSONArray();
            for (int i = 0; i < 7; i++) {
                if (4 == i) {
                    continue;
                }

                int name = rs.getBeforeReminderMinutes(i);
                beforePrayerNames.put(new JSONObject().put(Integer.toString(i), name));
            }

            message.put("prayer_names", prayerNames);
            message.put("before_azan_periods", beforePrayerNames);
            message.put("after_azan_periods", afterPrayerNames);
        }
        catch (JSONException e)
        {
            LogFileManager.logError(
                "PrayersParWearableListenerService: getPrayerTimesInfoResponseMessageForParWearable(), JSON Exception: "
                    + e.getMessage());
        }

        LogFileManager.logDebug("PrayersParWearableListenerService: getPrayerTimesInfoResponseMessageForParWearable(), Message JSON: "
            + message);

        return message.toString();
    }

    /**
     * Packs one year of daily times into a fixed 4464-byte table and sends it Base64-encoded. If
     * the wearable's calc_options already match the current ones, it sends a short no-update reply
     * instead.
     */
    private String getPrayerTimesYearResponse(Context context, String data)
    {
        // 12 months x 31 days x 6 times x (hour, minute)
        byte[] prayersInfo = new byte[4464];
        JSONObject message = new JSONObject();
        // Get the prayer times and Settings instance
        PrayerTimes pt = PrayerTimes.getInstance(context);
        Settings2 s = Settings2.getInstance(context);
        String options = pt.getOptionsPrefix(context);

        try
        {
            // An empty payload carries no cached options, so the full table is built.
            if (0 < data.length()) {
                JSONObject json = new JSONObject(data);
                String oldOptions = "";
                if (json.has("calc_options")) {
                    oldOptions = json.getString("calc_options");
                }

                // The match ignores case, and a missing key leaves oldOptions empty. On a match
                // only sig_no_update is returned, and the dispatcher looks for that key to choose
                // the no-update path.
                if (oldOptions.equalsIgnoreCase(options)) {
                    // No change in calculation settings...just send back an empty message
                    message.put("sig_no_update", CalendarHelper.getMillisOfDay());
                    LogFileManager.logDebug("PrayersParWearableListenerService: getPrayerTimesYearResponseMessageForParWearable(), "
                        + String.format(Locale.US, "No changes in calculation options(%s), return: %s", options, message));
                    return message.toString();
                }

                LogFileManager.logDebug("PrayersParWearableListenerService: getPrayerTimesYearResponseMessageForParWearable(), calculation options: "
                    + oldOptions + "-Now:" + options);
            }

            // Filler rows of seven entries are used for day slots past the rows a month returns.
            // This keeps every month at the same 372 bytes.
            PrayerTime[] placeholderTimes = new PrayerTime[]
                {
                    new PrayerTime(0L, 0, 0, 0),
                    new PrayerTime(0L, 0, 1, 0),
                    new PrayerTime(0L, 0, 2, 0),
                    new PrayerTime(0L, 0, 3, 0),
                    new PrayerTime(0L, 0, 4, 0),
                    new PrayerTime(0L, 0, 5, 0),
                    new PrayerTime(0L, 0, 6, 0),
                };

            for (int monthIndex = 0; monthIndex < 12; monthIndex++) {
                Calendar startCal = Calendar.getInstance();
                // The day is set to 1 before the month so a lenient Calendar cannot roll over;
                // otherwise, on the 31st, setting MONTH to February would spill into March. The
                // year stays the current one.
                startCal.set(Calendar.DAY_OF_MONTH, 1);
                startCal.set(Calendar.MONTH, monthIndex);
                PrayerTime[][] allTimesForMonth = PrayerTimes.timesForMonth(
                    context,
                    startCal.getTimeInMillis(),
                    s.getLatitude(),
                    s.getLongitude(),
                    s.getAltitude(),
                    s.getTimeZone(),
                    s.getCalcTimesOptions(),
                    0);

                for (int dayIndex = 0; dayIndex < 31; dayIndex++) {
                    // Every month is padded to 31 slots; e.g. a month with 30 rows uses the filler
                    // row for dayIndex 30.
                    PrayerTime[] pTimes = dayIndex < allTimesForMonth.length ? allTimesForMonth[dayIndex] : placeholderTimes;
                    // Each month takes 31 × 12 = 372 bytes, and each day takes 12 bytes (six
                    // times, each an hour and a minute). E.g. month 1, day 2 starts at 372 + 24 =
                    // 396.
                    int index = (372 * monthIndex) + (12 * dayIndex);

                    // addIndex counts only the times written, so skipping index 4 leaves no gap.
                    // pIndex 5 goes to slot 4, which is bytes 404 and 405 in the example above.
                    for (int pIndex = 0, addIndex = 0; pIndex < pTimes.length; pIndex++) {
                        if (4 == pIndex) {
                            continue;
                        }

                        int byteIndex = index + (addIndex * 2);

                        // The hour and the minute are each cast to a single byte.
                        prayersInfo[byteIndex] = (byte) pTimes[pIndex].getHour();
                        prayersInfo[byteIndex + 1] = (byte) pTimes[pIndex].getMinute();

                        addIndex++;
                    }
                }
            }

            // NO_WRAP keeps the Base64 text on one line inside the JSON string.
            String prayersInfoStr = Base64.encodeToString(prayersInfo, Base64.NO_WRAP);
            s.getCityName();

            message.put("year_prayer_times", prayersInfoStr);
        }
        catch (JSONException e)
        {
            LogFileManager.logError(
                "PrayersParWearableListenerService: getPrayerTimesYearResponseMessageForParWearable(), JSON Exception: "
                    + e.getMessage());
        }

        return message.toString();
    }

    /**
     * Reports the user's selected locale, the Arabic-numerals flag, the date calendar type and the
     * time format.
     */
    private String getUserDataResponse(Context context)
    {
        JSONObject message = new JSONObject();
        String version = "";
        String majorVersion = "";

        try
        {
            String versionName
                = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = versionName.substring(versionName.lastIndexOf(".") + 1);
            majorVersion = versionName.substring(0, versionName.lastIndexOf("."));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // App version cannot be retrieved. Leave it empty
            LogFileManager.logError(
                "PrayersParWearableListenerService: getUserDataResponseMessageForParWearable(), NameNotFound exception: "
                    + e.getMessage());
        }

        try
        {
            majorVersion = String.format(Locale.US, "%s-%s", majorVersion, version);
            message.put("app_user_data_locale_info", LanguageUtils.getUserSelectedLocale(context).toString());
            message.put("app_user_data_arabic_number", MiniSettings.getInstance(context).isUseArabicNumbers());
            message.put("app_user_data_cal_type", Settings2.getInstance(context).getDateCalendarType());
            message.put("app_user_data_time_format", Settings2.getInstance(context).getTimeFormat());
        }
        catch (JSONException e)
        {
            LogFileManager.logError(
                "PrayersParWearableListenerService: getUserDataResponseMessageForParWearable(), JSON Exception: "
                    + e.getMessage());
        }

        LogFileManager.logDebug("PrayersParWearableListenerService: getUserDataResponseMessageForParWearable(), Message JSON: "
            + message);

        return message.toString();
    }

    /**
     * Replies with "version_info": the part of versionName before the last dot, a dash, then the
     * part after it, so "5.2.17" becomes "5.2-17". If the package lookup fails, both parts stay
     * empty and the value is just "-".
     */
    private String getVersionInfoResponse(Context context)
    {
        JSONObject message = new JSONObject();
        String version = "";
        String majorVersion = "";

        try
        {
            String versionName
                = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
            version = versionName.substring(versionName.lastIndexOf(".") + 1);
            majorVersion = versionName.substring(0, versionName.lastIndexOf("."));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // App version cannot be retrieved. Leave it empty
            LogFileManager.logError(
                "PrayersParWearableListenerService: getVersionInfoResponseMessageForParWearable(), NameNotFound exception: "
                    + e.getMessage());
        }

        try
        {
            majorVersion = String.format(Locale.US, "%s-%s", majorVersion, version);
            message.put("version_info", majorVersion);
        }
        catch (JSONException e)
        {
            LogFileManager.logError(
                "PrayersParWearableListenerService: getVersionInfoResponseMessageForParWearable(), JSON Exception: "
                    + e.getMessage());
        }

        LogFileManager.logDebug("PrayersParWearableListenerService: getVersionInfoResponseMessageForParWearable(), Message JSON: "
            + message);

        return message.toString();
    }

    /**
     * Sends localized names: weekday labels keyed "0" to "6", and long month names for calendar
     * types 1 and 0. Each set of month names is an array of single-key objects keyed by month
     * index.
     */
    private String getCalDataResponse(Context context)
    {
        JSONObject message = new JSONObject();
        try
        {
            String[] week_days = CalendarHelper.getWeekLabels(context);
            JSONObject daysOfWeek = new JSONObject();
            for (int dow = 0; dow < 7; dow++) {
                // Expects getWeekLabels to return at least seven labels.
                String day = week_days[dow];
                daysOfWeek.put(Integer.toString(dow), day);
            }
            message.put("dayofweek_names", daysOfWeek);

            // Hijri months long names
            Calendar hijriCal = CalendarFactory.createCalendar(1, context);
            DateFormatter hijriDf = new DateFormatter(context, hijriCal);
            String[] hijriMonthNames = hijriDf.getMonthNames(DateFormatter.DateStyle.MEDIUM);
            String[] hijriMonthLongNames = hijriDf.getMonthNames(DateFormatter.DateStyle.LONG);
            JSONArray hijriMonthLongNamesJson = new JSONArray();
            // The loop length comes from the MEDIUM names while the values come from the LONG
            // names, so the LONG array must be at least as long.
            for (int i = 0; i < hijriMonthNames.length; i++) {
                String monthName = hijriMonthLongNames[i];
                hijriMonthLongNamesJson.put(new JSONObject().put(Integer.toString(i), monthName));
            }
            message.put("hijri_months_long", hijriMonthLongNamesJson);

            // Gregorian months long names
            Calendar gregCal = CalendarFactory.createCalendar(0, context);
            DateFormatter gregDf = new DateFormatter(context, gregCal);
            String[] gregMonthNames = gregDf.getMonthNames(DateFormatter.DateStyle.MEDIUM);
            String[] gregMonthLongNames = gregDf.getMonthNames(DateFormatter.DateStyle.LONG);
            JSONArray gregMonthLongNamesJson = new JSONArray();
            for (int i = 0; i < gregMonthNames.length; i++) {
                String monthName = gregMonthLongNames[i];
                gregMonthLongNamesJson.put(new JSONObject().put(Integer.toString(i), monthName));
            }
            message.put("gregorian_months_long", gregMonthLongNamesJson);
        }
        catch (JSONException e)
        {
            LogFileManager.logError(
                "PrayersParWearableListenerService: getCalDataResponseMessageForParWearable(), JSON Exception: "
                    + e.getMessage());
        }

        LogFileManager.logDebug("PrayersParWearableListenerService: getCalDataResponseMessageForParWearable(), Message JSON: "
            + message);

        return message.toString();
    }

    /*
     * Builds the JSON response for the request identified by 'path' and sends it on the matching response path.
     * Unknown paths get no response.
     *
     * Parameters:
     * data        : the request payload.
     * path        : the request path.
     * context     : application context.
     */
    public void serveMessageReceivedFromParWearable(String data, String path, Context context)
    {
        String message = null;
        String messagePath = "";

        // Paths match ignoring case. An unmatched path leaves message null, so no thread is
        // started.
        if (path.equalsIgnoreCase("/parf_request-version-info")) {
            message = getVersionInfoResponse(context);
            messagePath = "/parf_response-version-info";
        } else if (path.equalsIgnoreCase("/parf_request-user-data")) {
            message = getUserDataResponse(context);
            messagePath = "/parf_response-user-data";
        } else if (path.equalsIgnoreCase("/parf_request-prayer-times-info")) {
            message = getPrayerTimesInfoResponse(context);
            messagePath = "/parf_response-prayer-times-info";
        } else if (path.equalsIgnoreCase("/parf_request-prayer-times-calc")) {
            message = getPrayerTimesCalcAndCityResponse(context);
            messagePath = "/parf_response-prayer-times-calc";
        } else if (path.equalsIgnoreCase("/parf_request-prayer-times-year")) {
            message = getPrayerTimesYearResponse(context, data);
            // This is a plain substring test on the JSON text. The full reply cannot contain the
            // key, because Base64 text has no underscore.
            if (message.contains("sig_no_update")) {
                LogFileManager.logDebug("PrayersParWearableListenerService: serveMessageReceivedFromParWearable(), RESPONSE_PRAYER_TIMES_YEAR_NO_UPDATE_PATH");
                messagePath = "/parf_response-prayer-times-year-no-update";
            } else {
                messagePath = "/parf_response-prayer-times-year";
            }
        } else if (path.equalsIgnoreCase("/parf_request-cal-data")) {
            message = getCalDataResponse(context);
            messagePath = "/parf_response-cal-data";
        } else if (path.equalsIgnoreCase("/parf_request-hijri-cal-dates")) {
            message = getHijriCalDatesResponse(context);
            messagePath = "/parf_response-hijri-cal-dates";
        }

        if (null != message) {
            // Send the reply to all connected nodes
            new PrayersParWearableListenerService.SendThread(messagePath, message, context).start();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        // 'this' is passed as the context to every responder, so their lookups resolve through
        // LanguageUtils' wrapped context.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(base));
    }

    @Override
    public void onMessageReceived(MessageEvent messageEvent) {

        // Only serve messages on the /parf_ paths
        if (messageEvent.getPath().startsWith("/parf_")) {
            // The payload is decoded with the platform default charset, which is UTF-8 on Android.
            String data = new String(messageEvent.getData());
            LogFileManager.logVerbose("PrayersParWearableListenerService: onMessageReceived(), "
                + String.format(Locale.US, "path: %s", new String(messageEvent.getPath())));

            serveMessageReceivedFromParWearable(data, new String(messageEvent.getPath()), this);
        } else {
            // Paths outside "/parf_" get the base class's handling.
            super.onMessageReceived(messageEvent);
        }
    }

    /**
     * Sends one reply on its own thread, because Tasks.await blocks. Each send is awaited in turn,
     * so nodes are served one after another.
     */
    static class SendThread extends Thread {
        final String path;
        final String message;
        /**
         * Filled in run with the UTF-8 bytes of message.
         */
        byte[] data;
        final Context context;

        SendThread(String pathInput, String messageInput, Context contextInput) {
            path = pathInput;
            message = messageInput;
            context = contextInput;
        }

        public void run() {
            // Retrieve the connected devices
            Task<List<Node>> nodeListTask = Wearable.getNodeClient(context).getConnectedNodes();
            try {
                // Block on a task and get the result synchronously (because this is on a background
                // thread).
                List<Node> nodes = Tasks.await(nodeListTask);
                // message is always non-null when started from
                // serveMessageReceivedFromParWearable.
                if (null != message) {
                    data = message.getBytes(StandardCharsets.UTF_8);
                }

                // A failed or interrupted send to one node is logged, and the loop moves on to the
                // next node.
                for (Node node : nodes) {
                    Task<Integer> sendMessageTask = Wearable.getMessageClient(context).sendMessage(node.getId(), path, data);
                    try {
                        Integer result = Tasks.await(sendMessageTask);
                        LogFileManager.logVerbose("PrayersParWearableListenerService: " + "SendThread.run(): "
                            + "message send to " + node.getDisplayName());
                    } catch (ExecutionException exception) {
                        LogFileManager.logError("PrayersParWearableListenerService: SendThread.run(), "
                            + "Send Task failed: " + exception);
                    } catch (InterruptedException exception) {
                        LogFileManager.logError("PrayersParWearableListenerService: SendThread.run(), "
                            + "Send Interrupt occurred: " + exception);
                    }
                }
            } catch (ExecutionException exception) {
                LogFileManager.logVerbose(
                    "PrayersParWearableListenerService: SendThread.run(), "
                        + "Node Task failed: "
                        + exception
                );
            } catch (InterruptedException exception) {
                LogFileManager.logError(
                    "PrayersParWearableListenerService: SendThread.run(), "
                        + "Node Interrupt occurred: "
                        + exception
                );
            }
        }
    }
}
