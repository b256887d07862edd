/*
 * Shows one day's prayer times, the shown date and weekday, and a qiblah compass, with the next
 * prayer highlighted. refreshPrayerTimes asks PrayersScreen to update its week data and builds a
 * DayInfo array for the week. It passes that array to updatePrayerTimes, which fills six time rows
 * from the shown day or the following day and colors them through highlightCurrentPrayer or
 * resetPrayerColors. After the first layout, fixLayout moves the Fajr and Asr groups so their
 * spacing matches the gaps beside the compass pointer. onResume registers compass listeners again
 * and posts a Handler message that turns the compass on two seconds later if it is still off;
 * onPause unregisters the listeners.
 */
package app.home.prayers;

import static app.res2.LayoutResources.home_prayers_layout;
import static app.res2.ViewIdResources.*;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.solroren.prayers.ui.activity.PrayersScreen;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.calendar.CalendarFactory;
import app.calendar.DateFormatter;
import app.compass.QiblahManager;
import com.solroren.utils.LanguageUtils;
import app.prayers.calc.PrayerTime;
import app.prayers.calc.PrayerTimes;
import app.prayers.calc.QiblahDirection;
import com.solroren.prayers.ui.DayInfo;
import app.res2.ColorResources;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import app.settings.MiniSettings;
import app.util2.CalendarHelper;
import app.util2.LogFileManager;

public class PrayersFragment extends RefreshableFragment {
    private View rootView;
    private TextView todayNameText;
    public QiblahManager qiblahManager;
    private ImageView pointer;
    private TextView fajrTimeText;
    private TextView shurooqTimeText;
    private TextView dhuhrTimeText;
    private TextView maghribTimeText;
    private TextView asrTimeText;
    private TextView ishaaTimeText;
    private TextView dateText;
    /**
     * Holds the times of the day after the shown one (weekInfo[today + 1]); rows whose prayer has
     * already passed read from here.
     */
    private PrayerTime[] prayerTimes;
    private QiblahDirection qiblahDirection;
    /**
     * True from onResume until onPause or onStop; read through isFragmentResumed.
     */
    private boolean resumed;
    /**
     * Context whose locale LanguageUtils may adjust, set again in onCreate, onCreateView and
     * onResume; every color, settings and formatting lookup in this class goes through it rather
     * than getContext().
     */
    Context context;
    /**
     * Timestamp of the shown day's Ishaa (todayTimes[6]), set in updatePrayerTimes and also read
     * by highlightCurrentPrayer for its after-Ishaa test.
     */
    private long nextDayMillis;

    /**
     * Main-thread handler whose only message is 4, which refreshView posts with a 2000 ms delay.
     */
    private final Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message msg)
        {
            // Delayed compass activation
            if (msg.what == 4) {
                // refreshView can post several of these messages before one runs; ensureViewReady
                // checks isActive, so only the first one changes anything.
                ensureViewReady();
            }
        }
    };

    private void ensureViewReady()
    {
        // Because of the isActive check, the compass is reset to 0.0f once per activation rather
        // than once per message.
        if (!qiblahManager.isActive()) {
            qiblahManager.refreshCompass(0.0f);
            qiblahManager.setActive(true);
        }
    }

    /**
     * Measures the on-screen positions of the compass pointer and the groups around it, then moves
     * the Fajr group up and the Asr group down. The goal is for the gap below Fajr and the gap
     * above Asr to approach the horizontal gap between the pointer and the side groups. It needs a
     * finished layout, because getLocationOnScreen and getHeight give zeros before one exists.
     * debugInfo is only written to the log.
     */
    private void fixLayout(String debugInfo)
    {
        final boolean isRtl = LanguageUtils.isCurrentLocaleRightToLeft(context);

        View prayers = rootView.findViewById(prayer_layout);
        View header = rootView.findViewById(header_group);
        View underDate = rootView.findViewById(under_date);
        View fajr = rootView.findViewById(fajr_group);
        View asr = rootView.findViewById(asr_group);
        View shDh = rootView.findViewById(sh_dh_group);
        View maIs = rootView.findViewById(ma_is_group);

        int[] screenLocation = new int[2];

        // One array is reused for every view's position; each value is copied into a local before
        // the next call overwrites the array.
        pointer.getLocationOnScreen(screenLocation);
        final int pointerTop = screenLocation[1];
        final int pointerBottom = screenLocation[1] + pointer.getHeight();

        final int pointerLeft = screenLocation[0];
        final int pointerRight = screenLocation[0] + pointer.getWidth();

        prayers.getLocationOnScreen(screenLocation);
        final int prayersBottom = screenLocation[1] + prayers.getHeight();

        header.getLocationOnScreen(screenLocation);
        final int headerBottom = screenLocation[1] + header.getHeight();

        fajr.getLocationOnScreen(screenLocation);
        final int fajrTop = screenLocation[1];
        final int fajrBottom = screenLocation[1] + fajr.getHeight();

        asr.getLocationOnScreen(screenLocation);
        final int asrTop = screenLocation[1];
        final int asrBottom = screenLocation[1] + asr.getHeight();

        shDh.getLocationOnScreen(screenLocation);
        final int shDhLeft = screenLocation[0];
        final int shDhRight = screenLocation[0] + shDh.getWidth();
        // In LTR the Shurooq/Dhuhr group sits left of the pointer, so the gap is pointerLeft -
        // shDhRight; in RTL the sides swap and it is shDhLeft - pointerRight. Example: pointerLeft
        // 300 and shDhRight 260 give 40.
        final int shDhMarginLeft =
                isRtl ? (shDhLeft - pointerRight) : (pointerLeft - shDhRight);

        maIs.getLocationOnScreen(screenLocation);
        final int maIsLeft = screenLocation[0];
        final int maIsRight = screenLocation[0] + maIs.getWidth();
        // Mirror of the gap above, for the Maghrib/Ishaa group on the other side of the pointer.
        final int maIsMarginRight =
                isRtl ? (pointerLeft - maIsRight) : (maIsLeft - pointerRight);

        // The smaller side gap becomes the target spacing; gaps of 40 and 30 give 30.
        final int sidesMargin = Math.min(shDhMarginLeft, maIsMarginRight);
        final int fajrMarginTop = fajrTop - headerBottom;
        final int fajrMarginBottom = pointerTop - fajrBottom;
        final int asrMarginTop = asrTop - pointerBottom;
        final int asrMarginBottom = prayersBottom - asrBottom;
        // The percentages only go into the log line; the zero check keeps the division from
        // throwing when the side gap is 0.
        final int fajrMarginTopPercent = sidesMargin != 0 ? (fajrMarginBottom * 100 / sidesMargin) : 0;
        int fajrMarginIncrease;

        // This is how far Fajr must move up for its gap to the pointer to reach sidesMargin; a
        // negative result means the gap is already wider, so it becomes 0. With sidesMargin 30 and
        // fajrMarginBottom 10 this is 20.
        fajrMarginIncrease = sidesMargin - fajrMarginBottom;
        fajrMarginIncrease = (fajrMarginIncrease < 0 ) ? 0 : fajrMarginIncrease;
        // Moving Fajr up shrinks the gap under the header, where the day and date row sits;
        // underDate height 45 in these examples. With fajrMarginTop 50, moving 20 leaves 30, which
        // is under 45, and since 50 > 45 the move drops to 5. With fajrMarginTop 40, 40 > 15, so
        // the move is min(20, 25) = 20. At 15 or less Fajr stays put.
        if ((fajrMarginTop - fajrMarginIncrease) < underDate.getHeight()) {
            // Keep the day & date visible
            if (fajrMarginTop > underDate.getHeight()) {
                fajrMarginIncrease = fajrMarginTop - underDate.getHeight();
            } else if (fajrMarginTop > (underDate.getHeight() / 3)) {
                fajrMarginIncrease = Math.min(fajrMarginIncrease, fajrMarginTop - (underDate.getHeight() / 3));
            } else {
                fajrMarginIncrease = 0;
            }
        }
        final int asrMarginTopPercent = sidesMargin != 0 ? (asrMarginTop * 100 / sidesMargin) : 0;
        // Same target for the gap above Asr: sidesMargin 30 and asrMarginTop 12 give 18, clamped
        // at 0.
        int asrMarginIncrease = sidesMargin - asrMarginTop;
        asrMarginIncrease = (asrMarginIncrease < 0) ? 0 : asrMarginIncrease;
        // If the move would push Asr's bottom past the prayer layout's bottom, Asr moves by all
        // the space left below it instead. For example, asrMarginBottom 10 replaces 18, and Asr
        // ends flush with that edge.
        asrMarginIncrease = (asrBottom + asrMarginIncrease) > prayersBottom ? asrMarginBottom : asrMarginIncrease;

        // Old and new margins are logged side by side so a screen's result can be checked against
        // the computed moves.
        final String layout = new StringBuilder()
                .append("prayers_fragment: ")
                .append(debugInfo)
                .append(" {FixLayout}, RTL:").append(isRtl ? "Y" : "N")
                .append("\nHeader bottom:").append(headerBottom).append(", UnderDate H:").append(underDate.getHeight())
                .append(", Prayers bottom:").append(prayersBottom)
                .append("\nfajr top, bottom, margins:").append(fajrTop).append(", ").append(fajrBottom).append(", ").append(fajrMarginTop).append(", ").append(fajrMarginBottom)
                .append("\nAsr top, bottom, margins:").append(asrTop).append(", ").append(asrBottom).append(", ").append(asrMarginTop).append(", ").append(asrMarginBottom).append(",(Y:").append(asr.getY()).append(")")
                .append("\nCompass top, bottom, left, right:").append(pointerTop).append(", ").append(pointerBottom).append(", ").append(pointerLeft).append(", ").append(pointerRight)
                .append(", ShDh left:").append(shDhMarginLeft)
                .append(", MaIs right:").append(maIsMarginRight).append(", SideMargin:").append(sidesMargin)
                .append("\nFajr %:").append(fajrMarginTopPercent).append(", MarginIncrease:").append(fajrMarginIncrease)
                .append(", OldFajrMarginTop:").append(fajrMarginTop).append(", NewFajrMarginTop:").append(fajrMarginTop - fajrMarginIncrease)
                .append(", OldFajrMarginBottom:").append(fajrMarginBottom).append(", NewFajrMarginBottom:").append(fajrMarginBottom + fajrMarginIncrease)
                .append("\nAsr %:").append(asrMarginTopPercent).append(", MarginIncrease:").append(asrMarginIncrease)
                .append(", OldAsrMarginTop:").append(asrMarginTop).append(", NewAsrMarginTop:").append(asrMarginTop + asrMarginIncrease)
                .append(", OldAsrMarginBottom:").append(asrMarginBottom).append(", NewAsrMarginBottom:").append(asrMarginBottom - asrMarginIncrease)
                .toString();
        LogFileManager.logDebug(layout);

        // A zero-duration ViewPropertyAnimator sets Y at once by changing the view's translation,
        // so the measured layout positions of the groups stay as they were.
        if (fajrMarginIncrease != 0) {
            fajr.animate().y(fajr.getY() - fajrMarginIncrease).setDuration(0).start();
        }
        if (asrMarginIncrease != 0) {
            asr.animate().y(asr.getY() + asrMarginIncrease).setDuration(0).start();
        }
    }

    /**
     * Compares the calendar dates of two epoch-millisecond instants in the device's default time
     * zone; 23:59 and 00:01 the next morning give false. Used to tell when now is past Ishaa but
     * still on the same date.
     */
    public static boolean isSameDay(long timestamp1, long timestamp2) {
        LocalDate day1 = Instant.ofEpochMilli(timestamp1)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        LocalDate day2 = Instant.ofEpochMilli(timestamp2)
                .atZone(ZoneId.systemDefault())
                .toLocalDate();
        return day1.equals(day2);
    }

    /**
     * Sets one row's title and time back to dark green. Indexes match the prayer method numbers
     * used elsewhere here; 4 and any other unlisted value match no case and change nothing.
     */
    private void resetPrayerColors(int method) {
        switch (method) {
            case 0: // Fajr
                TextView fajrTitle = rootView.findViewById(fajr_prayer_title);
                fajrTitle.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                TextView fajrTime = rootView.findViewById(fajr_prayer_time);
                fajrTime.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                break;

            case 1: // Shurooq
                TextView shurooqTitle = rootView.findViewById(shurooq_prayer_title);
                shurooqTitle.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                TextView shurooqTime = rootView.findViewById(shurooq_prayer_time);
                shurooqTime.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                break;

            case 2: // Dhuhr
                TextView dhuhrTitle = rootView.findViewById(dhuhr_prayer_title);
                dhuhrTitle.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                TextView dhuhrTime = rootView.findViewById(dhuhr_prayer_time);
                dhuhrTime.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                break;

            case 3: // Asr
                TextView asrTitle = rootView.findViewById(asr_prayer_title);
                asrTitle.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                TextView asrTime = rootView.findViewById(asr_prayer_time);
                asrTime.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                break;

            case 5: // Maghrib
                TextView maghribTitle = rootView.findViewById(maghrib_prayer_title);
                maghribTitle.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                TextView maghribTime = rootView.findViewById(maghrib_prayer_time);
                maghribTime.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                break;

            case 6: // Ishaa
                TextView ishaaTitle = rootView.findViewById(ishaa_prayer_title);
                ishaaTitle.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
                TextView ishaaTime = rootView.findViewById(ishaa_prayer_time);
                ishaaTime.setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        }
    }

    /**
     * Sets every title and time to dark green, then marks the next prayer's row light green. Rows
     * that updatePrayerTimes fills with the following day's times get their time in dark gold
     * beige. A method of 4, or any value without a case, leaves all rows dark green apart from the
     * calendar-mode step at the end.
     */
    private void highlightCurrentPrayer(int method) {
        // Reset
        ((TextView) rootView.findViewById(fajr_prayer_title)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(shurooq_prayer_title)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(dhuhr_prayer_title)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(asr_prayer_title)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(maghrib_prayer_title)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(ishaa_prayer_title)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(fajr_prayer_time)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(shurooq_prayer_time)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(dhuhr_prayer_time)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(asr_prayer_time)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(maghrib_prayer_time)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));
        ((TextView) rootView.findViewById(ishaa_prayer_time)).setTextColor(ContextCompat.getColor(context, ColorResources.dark_green));

        switch (method) {
            case 0: // Fajr
                TextView fajrTitle = rootView.findViewById(fajr_prayer_title);
                fajrTitle.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                long nowM = new Date().getTime();
                // Same after-Ishaa test as in updatePrayerTimes, using the Ishaa timestamp in
                // nextDayMillis. When it holds, Fajr is next but falls on tomorrow, so every time
                // except Ishaa's turns gold while Fajr's title stays light green.
                boolean isNextDay = (nowM > nextDayMillis) && isSameDay(nowM, nextDayMillis);
                if(isNextDay) {
                    TextView fajrTimeText = rootView.findViewById(fajr_prayer_time);
                    fajrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                    TextView shurooqTimeText = rootView.findViewById(shurooq_prayer_time);
                    shurooqTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                    TextView dhuhrTimeText = rootView.findViewById(dhuhr_prayer_time);
                    dhuhrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                    TextView asrTimeText = rootView.findViewById(asr_prayer_time);
                    asrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                    TextView maghribTime = rootView.findViewById(maghrib_prayer_time);
                    maghribTime.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                } else {
                    // Before dawn the Fajr row shows today's time, so it is highlighted like the
                    // other cases.
                    TextView fajrTime = rootView.findViewById(fajr_prayer_time);
                    fajrTime.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                }
                break;

            case 1: // Shurooq
                TextView shurooqTitle = rootView.findViewById(shurooq_prayer_title);
                shurooqTitle.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                TextView shurooqTime = rootView.findViewById(shurooq_prayer_time);
                shurooqTime.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                break;

            case 2: // Dhuhr
                TextView dhuhrTitle = rootView.findViewById(dhuhr_prayer_title);
                dhuhrTitle.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                TextView dhuhrTime = rootView.findViewById(dhuhr_prayer_time);
                dhuhrTime.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                break;

            case 3: // Asr
                TextView asrTitle = rootView.findViewById(asr_prayer_title);
                asrTitle.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                TextView asrTime = rootView.findViewById(asr_prayer_time);
                asrTime.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                // With Asr next, Fajr and Shurooq have passed and show tomorrow's times, so their
                // times turn gold.
                TextView fajrTimeText = rootView.findViewById(fajr_prayer_time);
                fajrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                TextView shurooqTimeText = rootView.findViewById(shurooq_prayer_time);
                shurooqTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                break;

            case 5: // Maghrib
                TextView maghribTitle = rootView.findViewById(maghrib_prayer_title);
                maghribTitle.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                TextView maghribTime = rootView.findViewById(maghrib_prayer_time);
                maghribTime.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                // These reuse the locals declared in the Asr case, because all cases of a switch
                // share one scope.
                fajrTimeText = rootView.findViewById(fajr_prayer_time);
                fajrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                shurooqTimeText = rootView.findViewById(shurooq_prayer_time);
                shurooqTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                TextView dhuhrTimeText = rootView.findViewById(dhuhr_prayer_time);
                dhuhrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                break;

            case 6: // Isha
                TextView ishaaTitle = rootView.findViewById(ishaa_prayer_title);
                ishaaTitle.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                TextView ishaaTime = rootView.findViewById(ishaa_prayer_time);
                ishaaTime.setTextColor(ContextCompat.getColor(context, ColorResources.light_green));
                // With Ishaa next, every row up to Asr shows tomorrow's time.
                fajrTimeText = rootView.findViewById(fajr_prayer_time);
                fajrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                shurooqTimeText = rootView.findViewById(shurooq_prayer_time);
                shurooqTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                dhuhrTimeText = rootView.findViewById(dhuhr_prayer_time);
                dhuhrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
                TextView asrTimeText = rootView.findViewById(asr_prayer_time);
                asrTimeText.setTextColor(ContextCompat.getColor(context, ColorResources.dark_gold_beige));
        }
        // This runs after the switch, so in any calendar mode other than 0 the Shurooq and Maghrib
        // titles turn purple, even when one of them is the highlighted next prayer.
        if (PrayersScreen.getCalendarMode() != 0) {
            TextView shurooqTitle = rootView.findViewById(shurooq_prayer_title);
            shurooqTitle.setTextColor(ContextCompat.getColor(context, ColorResources.purple_higlight_prayer_title));
            TextView maghribTitle = rootView.findViewById(maghrib_prayer_title);
            maghribTitle.setTextColor(ContextCompat.getColor(context, ColorResources.purple_higlight_prayer_title));
        }
    }

    /**
     * Writes the shown date, taken from PrayersScreen.weekDates at weekDayIndex, into dateText. It
     * uses the selected calendar type and the default pattern without the weekday; the weekday
     * name goes into todayNameText separately.
     */
    private void updateDayDate()
    {
        Calendar gregCal =
                CalendarFactory.createCalendar(
                        PrayersScreen.calendarType, context);
        // An out-of-range weekDayIndex is logged before it is used as an array index on the next
        // line.
        if ((PrayersScreen.weekDayIndex < 0) || (PrayersScreen.weekDayIndex >= 7)) {
            LogFileManager.logError("prayers_fragment: updateDayDate(), weekDayIndex: " + PrayersScreen.weekDayIndex);
        }
        gregCal.setTimeInMillis(PrayersScreen.weekDates[PrayersScreen.weekDayIndex]);
        gregCal.getTimeInMillis();
        DateFormatter formatter = new DateFormatter(context, gregCal);
        String pattern = CalendarHelper.getDefaultPattern();
        formatter.formatWithoutWeekday(gregCal, pattern);
        String formattedDate = formatter.getFormattedDate();
        dateText.setText(formattedDate);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // LanguageUtils may return a context with a different locale; that context replaces the
        // fragment's own for all later lookups.
        context = LanguageUtils.setContextLocaleIfNeeded(getContext());
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // onCreateView can run again for the same fragment after its view is destroyed, so the
        // context is refreshed here as well.
        context = LanguageUtils.setContextLocaleIfNeeded(getContext());
        rootView = inflater.inflate(home_prayers_layout, container, false);
        final LinearLayout prayerLayout = rootView.findViewById(prayer_layout);
        ViewTreeObserver vto = prayerLayout.getViewTreeObserver();
        // fixLayout needs measured views, so it waits for the first global layout. The listener
        // removes itself first, so the Fajr and Asr moves happen once per view creation and are
        // not stacked on later layouts.
        vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                prayerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                fixLayout("onGlobalLayout()");
            }
        });

        // The grid's direction follows the same locale check that fixLayout uses for isRtl, so the
        // side groups it measures are drawn on the sides it expects.
        if (LanguageUtils.isCurrentLocaleRightToLeft(context)) {
            prayerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_RTL);
        } else {
            prayerLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
        }

        ViewGroup lytQiblahGroup = rootView.findViewById(ViewIdResources.lytQiblahGroup);
        View imgQiblah = rootView.findViewById(ViewIdResources.imgQiblah);
        View imgCompass = rootView.findViewById(ViewIdResources.imgCompass);
        pointer = rootView.findViewById(prayer_pointer);
        todayNameText = rootView.findViewById(txtTodayName);

        shurooqTimeText = rootView.findViewById(shurooq_prayer_time);
        fajrTimeText = rootView.findViewById(fajr_prayer_time);
        dhuhrTimeText = rootView.findViewById(dhuhr_prayer_time);
        asrTimeText = rootView.findViewById(asr_prayer_time);
        maghribTimeText = rootView.findViewById(maghrib_prayer_time);
        ishaaTimeText = rootView.findViewById(ishaa_prayer_time);
        dateText = rootView.findViewById(txtDate);

        Settings2 settings = Settings2.getInstance(context);
        // Storing the location id lets refreshView detect a changed location and rebuild the
        // direction.
        qiblahDirection = new QiblahDirection(settings.getLocationId(), settings.getLatitude(), settings.getLongitude());
        qiblahManager = new QiblahManager(getActivity(), lytQiblahGroup,
                imgCompass, imgQiblah, qiblahDirection);

        // Rows are filled before the view is returned, so the first frame already shows times.
        refreshPrayerTimes();

        return rootView;
    }

    @Override
    public void onPause() {
        super.onPause();
        resumed = false;
        // Compass listeners are released while paused; refreshView registers them again on resume.
        if (qiblahManager != null)
            qiblahManager.unregisterListeners();
    }

    @Override
    public void onResume() {
        LogFileManager.logDebug("prayers_fragment: onResume(), doRefresh: " + refreshPending);
        super.onResume();
        context = LanguageUtils.setContextLocaleIfNeeded(context);
        resumed = true;
        // A pending refresh rebuilds the week data before refreshView runs; the flag is cleared
        // first, so one request causes one rebuild.
        if (refreshPending) {
            refreshPending = false;
            refreshPrayerTimes();
        }
        refreshView();
    }

    @Override
    public void onStop() {
        super.onStop();
        if (resumed) resumed = false;
    }

    public boolean isFragmentResumed() { return resumed; }

    /**
     * Asks PrayersScreen to update its calendar state, then builds the week's prayer grid starting
     * from the first date in weekDates. It labels the grid, turns it into DayInfo entries and
     * passes them with the current weekDayIndex to updatePrayerTimes. The language check only logs
     * a warning; everything after it uses the context field.
     */
    public void refreshPrayerTimes()
    {
        LogFileManager.logDebugFrom(this, "");

        if(LanguageUtils.isContextLangNeedFix(getContext())) {
            String msg = "prayers_fragment: refreshPrayersTimes(), " +
                    String.format("getContext() wrong context language: %s, fixed: %s",
                    LanguageUtils.getCurrentLocaleLanguage(getContext()),
                    LanguageUtils.getCurrentLocaleLanguage(context));
            LogFileManager.logWarning(msg);
        }

        PrayersScreen.requestCalendarUpdate(context, true);

        final int today = PrayersScreen.weekDayIndex;

        Calendar cal = CalendarFactory.createCalendar(
                PrayersScreen.calendarType, context);
        // The grid starts at index 0 of weekDates, so DayInfo indexes line up with weekDayIndex.
        cal.setTimeInMillis(PrayersScreen.weekDates[0]);
        cal.getTimeInMillis();
        final PrayerTime [][] weekGrid = PrayersScreen.getWeekGrid(cal, context);
        final String [] weekLabels = CalendarHelper.getWeekLabels(context);
        final DayInfo[] weekInfo = PrayersScreen.getWeekInfo(
                context, weekLabels, weekGrid);
        PrayerTimes.getInstance(context).getNextPrayer();

        updatePrayerTimes(weekInfo, today);
    }

    /**
     * Registers compass listeners, replaces the qiblah direction when the saved location id
     * differs from the one it was built with, and schedules compass activation. Each call may post
     * another delayed message; ensureViewReady ignores the extra ones.
     */
    public void refreshView()
    {
        if (qiblahManager != null) {
            LogFileManager.logDebug("prayers_fragment: refreshView(), Registering listeners");
            qiblahManager.registerListeners();
        }

        if (qiblahDirection != null) {
            Settings2 settings = Settings2.getInstance(context);
            // Only the location id is compared; a changed latitude or longitude under the same id
            // keeps the old direction.
            if (qiblahDirection.getLocationId() != settings.getLocationId()) {
                qiblahDirection =
                        new QiblahDirection(settings.getLocationId(), settings.getLatitude(), settings.getLongitude());
                qiblahManager.setQiblah(qiblahDirection);
            }
        }

        if (qiblahManager != null && !qiblahManager.isActive()) {
            // Activate the compass after a delay
            handler.sendEmptyMessageDelayed(4, 2000);
        }
    }

    /**
     * Fills the weekday name, the date and the six time rows for weekInfo[today], and takes passed
     * prayers' times from weekInfo[today + 1]. The array therefore needs at least today + 2
     * entries; otherwise the error is logged and the screen is left unchanged. Next-prayer data
     * comes from PrayerTimes, so highlighting happens only when the shown date counts as today.
     */
    public void updatePrayerTimes(DayInfo[] weekInfo, int today) {
        LogFileManager.logDebugFrom(this, "");
        PrayerTime[] todayTimes;

        try {
            todayTimes = weekInfo[today].getPrayers();
            prayerTimes = weekInfo[today + 1].getPrayers(); // For tomorrow
        } catch (ArrayIndexOutOfBoundsException aioe) {
            LogFileManager.logError("prayers_fragment: updatePrayerTime(), ArrayIndexOutOfBoundsException: " + aioe.getMessage());
            return;
        }

        // The time format style and the user-selected locale shape every time string in the loop
        // below.
        MiniSettings settings = MiniSettings.getInstance(context);
        Locale locale = LanguageUtils.getUserSelectedLocale(context);

        PrayerTimes currentPrayerTimes = PrayerTimes.getInstance(context);
        PrayerTime nextPrayer = currentPrayerTimes.getNextPrayer();
        Calendar cal = CalendarFactory.createCalendar(
                PrayersScreen.calendarType, context);
        if ((PrayersScreen.weekDayIndex < 0) || (PrayersScreen.weekDayIndex >= 7)) {
            LogFileManager.logError("prayers_fragment: updatePrayerTime(), weekDayIndexUI: " + PrayersScreen.weekDayIndex);
        }
        cal.setTimeInMillis(PrayersScreen.weekDates[PrayersScreen.weekDayIndex]);
        cal.getTimeInMillis();
        // The weekday name comes from the DayInfo entry, while updateDayDate formats the date from
        // weekDates.
        todayNameText.setText(weekInfo[today].getWeekDayName());

        updateDayDate();
        boolean isToday = true;
        Calendar todayCal = CalendarFactory.createCalendar(
                PrayersScreen.calendarType, context);
        final int currentMonth = todayCal.get(Calendar.MONTH);
        final int currentDate = todayCal.get(Calendar.DATE);
        final int nextPrayerMethod = nextPrayer.getMethod();
        // The shown date counts as today when its month and day of month match those of a newly
        // created calendar of the same type; the year is not compared.
        if ((currentMonth != cal.get(Calendar.MONTH)) || (currentDate != cal.get(Calendar.DATE))) {
            isToday = false;
        }

        // Hightlight prayer
        if (isToday) {
            // Current day, try to highlight prayer
            highlightCurrentPrayer(nextPrayerMethod);
        } else {
            // For another day, every row is set back to dark green.
            for (int m = 0; m <= 6; m++) {
                // Index 4 matches no case in resetPrayerColors, so this loop resets the six rows;
                // days other than today never get the calendar-mode purple titles.
                resetPrayerColors(m);
            }
        }

        // After today's Ishaa, show the next day's times
        long nowMillis = new Date().getTime();
        nextDayMillis = todayTimes[6].getTimestamp();
        // Example: with Ishaa at 20:30, now at 22:00 on the same date gives true, while now at
        // 01:00 on the next date gives false because the dates differ.
        boolean isNextDay = (nowMillis > nextDayMillis) && isSameDay(nowMillis, nextDayMillis);

        // Example: with Maghrib next today, i = 0, 1 and 2 take tomorrow's Fajr, Shurooq and
        // Dhuhr, while Asr, Maghrib and Ishaa keep today's times. On any day other than today,
        // only the after-Ishaa branch could choose tomorrow's times, and it cannot be true there.
        for (int i = 0; i < todayTimes.length; i++)
        {
            // Index 4 has no row and is skipped everywhere in this class. The valid indexes are 0
            // Fajr, 1 Shurooq, 2 Dhuhr, 3 Asr, 5 Maghrib and 6 Ishaa. On today, which rows show
            // tomorrow's times follows from the next prayer. Between Ishaa and midnight, every row
            // except Ishaa does. When Asr is next, indexes up to 1 do. When Maghrib is next, up to
            // 2. When Ishaa is next, up to 3. Otherwise all rows show the shown day's times.
            // highlightCurrentPrayer colors exactly those rows dark gold beige, so both must
            // change together.
            if (4 == i) continue;

            // Prayers already passed show the next day's times
            String prayerTime = (isNextDay && i != 6)
                    ? prayerTimes[i].formatIn(settings.getTimeFormatStyle(), locale)
                    : ((isToday && nextPrayerMethod == 3 && i <= 1)
                    ? prayerTimes[i].formatIn(settings.getTimeFormatStyle(), locale)
                    : ((isToday && nextPrayerMethod == 5 && i <= 2)
                    ? prayerTimes[i].formatIn(settings.getTimeFormatStyle(), locale)
                    : ((isToday && nextPrayerMethod == 6 && i <= 3)
                    ? prayerTimes[i].formatIn(settings.getTimeFormatStyle(), locale)
                    : todayTimes[i].formatIn(settings.getTimeFormatStyle(), locale))));

            // Each index writes exactly one row, and index 4 was skipped above, so each branch
            // runs at most once per pass.
            if (i == 0) {
                fajrTimeText.setText(prayerTime);
            } else if (1 == i) {
                shurooqTimeText.setText(prayerTime);
            } else if (2 == i) {
                dhuhrTimeText.setText(prayerTime);
            } else if (3 == i) {
                asrTimeText.setText(prayerTime);
            } else if (5 == i) {
                maghribTimeText.setText(prayerTime);
            } else if (6 == i) {
                ishaaTimeText.setText(prayerTime);
            }
        }
    }
}
