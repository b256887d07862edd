package com.solroren.prayers.service.wearable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;

import com.google.android.gms.wearable.MessageClient;
import com.google.android.gms.wearable.MessageEvent;
import com.solroren.prayers.PrayersManager;

import java.nio.charset.StandardCharsets;
import java.util.Calendar;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import host.Host;

/**
 * The watch companion: requests on /parf_request-... paths get the replies the service builds from
 * the settings, handed to the Wearable message client (WatchShadow stands in for Play services).
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = WatchShadow.class)
public class WearReplyTest {
    private final Application context = RuntimeEnvironment.getApplication();

    @Before
    public void host() {
        Host.install();
    }

    /** What the library hands the listener service for a message from the watch. */
    private static MessageEvent request(String path, String data) {
        // The request id and source node are fixed; getData encodes the string again on each call.
        return new MessageEvent() {
            public int getRequestId() {
                return 1;
            }

            public String getPath() {
                return path;
            }

            public byte[] getData() {
                return data.getBytes(StandardCharsets.UTF_8);
            }

            public String getSourceNodeId() {
                return "watch";
            }
        };
    }

    /** Play services delivers the message to the service the manifest registers for it. */
    private PrayersParWearableListenerService serviceFor(String path) throws Exception {
        // The URI carries the host "watch" and the request path, so resolveService checks the
        // app's registration for this action and path, not just that the class exists.
        Intent delivery = new Intent(MessageClient.ACTION_MESSAGE_RECEIVED, Uri.parse("wear://watch" + path))
                .setPackage(context.getPackageName());
        assertEquals(PrayersParWearableListenerService.class.getName(),
                context.getPackageManager().resolveService(delivery, 0).serviceInfo.name);
        return Robolectric.buildService(PrayersParWearableListenerService.class, delivery).create().get();
    }

    private JSONObject ask(String name, String data) throws Exception {
        String path = "/parf_request-" + name;
        // The call runs on the test thread, but the reply may be sent from another thread, which
        // is why received polls.
        serviceFor(path).onMessageReceived(request(path, data));
        return WatchShadow.received("/parf_response-" + name);
    }

    /** Today's six times (sunset left out) as the year table holds them: hour, minute. */
    private static void assertTodayInYearTable(JSONObject reply, PrayerTime[] today) throws Exception {
        byte[] table = Base64.decode(reply.getString("year_prayer_times"), Base64.DEFAULT);
        // 12 months × 31 day slots × 12 bytes a day (six times as hour, minute) = 4464 bytes;
        // every month takes 31 slots whatever its length.
        assertEquals(12 * 31 * 12, table.length);
        Calendar now = Calendar.getInstance();
        // For example, 15 March (MONTH 2) starts at 372·2 + 12·14 = 912, and its six pairs fill
        // bytes 912 to 923.
        int slot = 372 * now.get(Calendar.MONTH) + 12 * (now.get(Calendar.DAY_OF_MONTH) - 1);
        // Indexes into today's times; index 4 is skipped, so six pairs fill the day's 12 bytes in
        // order.
        int[] prayers = {0, 1, 2, 3, 5, 6};
        for (int i = 0; i < prayers.length; i++) {
            // The table bytes widen to int for the comparison; hours and minutes are below 128, so
            // they fit a signed byte unchanged.
            assertEquals(today[prayers[i]].getHour(), table[slot + 2 * i]);
            assertEquals(today[prayers[i]].getMinute(), table[slot + 2 * i + 1]);
        }
    }

    @Test
    public void watchRequestsGetTheVersionTimesYearTableAndCalendarData() throws Exception {
        assertEquals("1-0", ask("version-info", "").getString("version_info"));

        JSONObject calc = ask("prayer-times-calc", "");
        assertEquals("Riyadh", calc.getString("city_name"));
        // Riyadh's latitude, longitude and time zone (+3:00) end the options.
        assertTrue(calc.getString("calc_options"), calc.getString("calc_options").endsWith("|024.7136|0046.675|0300"));

        assertTodayInYearTable(ask("prayer-times-year", ""), PrayerTimes.getInstance(context).getTodayTimes());

        JSONObject cal = ask("cal-data", "");
        // Day names are keyed by index strings; each month array entry is a one-key object keyed
        // by its own index, so Ramadan is entry 8 under key "8".
        assertEquals("Saturday", cal.getJSONObject("dayofweek_names").getString("0"));
        assertEquals("Ramadan", cal.getJSONArray("hijri_months_long").getJSONObject(8).getString("8"));
        assertEquals("January", cal.getJSONArray("gregorian_months_long").getJSONObject(0).getString("0"));
    }

    @Test
    public void theYearTableIsSentAgainOnlyWhenTheWatchHasOtherOptions() throws Exception {
        String options = ask("prayer-times-calc", "").getString("calc_options");
        String path = "/parf_request-prayer-times-year";
        // Sends the options just received back as the watch's current ones.
        serviceFor(path).onMessageReceived(request(path, new JSONObject().put("calc_options", options).toString()));
        // Matching options get a reply on a separate -no-update path rather than on the year
        // response path.
        assertTrue(WatchShadow.received("/parf_response-prayer-times-year-no-update").has("sig_no_update"));

        // Changing only the trailing time zone field, +3:00 to +2:00, is enough to get the full
        // table sent again.
        JSONObject older = new JSONObject().put("calc_options", options.replace("|0300", "|0200"));
        assertTrue(ask("prayer-times-year", older.toString()).has("year_prayer_times"));
    }

    @Test
    public void changedTimesOptionsArePushedToTheWatch() throws Exception {
        // No request comes from the watch here: the option change alone must push both the
        // calculation reply and the year table.
        PrayersManager.getInstance(context).onTimeOptionChanged();

        assertEquals("Riyadh", WatchShadow.received("/parf_response-prayer-times-calc").getString("city_name"));
        assertTodayInYearTable(WatchShadow.received("/parf_response-prayer-times-year"),
                PrayerTimes.getInstance(context).getTodayTimes());
    }
}
