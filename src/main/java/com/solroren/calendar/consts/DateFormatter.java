/*
 * Builds localized day-of-week, month and year text and full date strings for Gregorian,
 * HijriCalendar, UmAlQuraHijriCalendar and PersianCalendar dates. Gregorian day and month names
 * live in static arrays that every instance shares, and they are rebuilt when the user-selected
 * language differs from the cached ms_Locale. Each instance also keeps month names for its own
 * calendar, taken from string resources or from the Gregorian cache. setDatePattern (or
 * getDateForCorrection) must run before getDateText, getMonthText or getMonthYearText, because
 * those getters only return the fields it fills.
 */
package com.solroren.calendar.consts;

import android.content.Context;

import com.solroren.calendar.hijri.HijriCalendar;
import com.solroren.calendar.hijri.umalqura.UmAlQuraHijriCalendar;
import com.solroren.calendar.persian.PersianCalendar;
import com.solroren.prayers.MiniSettings;
import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

/**
 * This class is meant to provide the ability to override the formatting of dates per calendar type aspects
 * Parameters like day names, month names and number symbols.
 */
public class DateFormatter {

    /**
     * Pattern used by getDateForCorrection: day number, short month name and four-digit year.
     */
    private static final String DATE_FORMAT_PATTERN_HIJRI_CORRECTION = "d MMM yyyy";
    public static final String DATE_FORMAT_PATTERN_MONTH_YEAR_SHORT = "MMM-yyyy";
    public static final String DATE_FORMAT_PATTERN_MONTH_YEAR_LONG = "MMMMM-yyyy";
    private static final String DATE_FORMAT_PATTERN_ENGLISH = "EE, d MMM yyyy";
    private static final String DATE_FORMAT_PATTERN_ARABIC = "EEEE, d MMM yyyy";

    /**
     * If more format types needed, expand the enum with new format type(s)
     */
    public enum DateElementsFormatType {
        LONG,
        /**
         * In every switch here, SHORT falls through to MEDIUM, so the two return the same cached
         * arrays.
         */
        MEDIUM,
        SHORT
    }

    private String[] m_sLongMonthNames;
    private final Context m_Context;
    /**
     * Chooses where instance month names come from; the calendar passed to setDatePattern
     * separately chooses the formatting path.
     */
    private final Calendar m_CalendarToUse;
    private String m_sDayOfWeek;
    private String m_sMonth;
    private String m_sYear;
    private String m_sDate;
    private Locale m_Locale;
    /**
     * The static name arrays are shared by all instances and overwritten by each constructor;
     * indexes are 0-based in the order produced by the generator loops.
     */
    private static String[] ms_sLongGregoreanMonthNames;
    private static String[] ms_sShortGregoreanMonthNames;
    private static String[] ms_sShortDayNames;
    private static String[] ms_sLongDayNames;
    /**
     * Language for which the static arrays were built; a language change clears them all.
     */
    private static Locale ms_Locale;
    private String[] m_sShortMonthNames;

    public DateFormatter(Context context, Calendar calendarToUse) {

        if ("beta".equalsIgnoreCase("beta")) {
            // Only logs when the context language differs from the user-selected language;
            // construction goes on either way.
            Locale localeOfContext = LanguageUtils.getLocaleOfContext(context);
            Locale userSelectedLocale = LanguageUtils.getUserSelectedLocale(context);
            if (!userSelectedLocale.getLanguage().equals(localeOfContext.getLanguage())) {
                String logEntry = String.format("From: %s, wrong context language: %s(%s)",
                        LanguageUtils.getCallerMethodsTrace("DateFormatter"),
                        localeOfContext, userSelectedLocale);
                Logger.e("DateFormatter: DateFormatter(), " + logEntry);
            }
        }


        m_Context = context;
        m_CalendarToUse = calendarToUse;
        // Must be set before getMonthNames runs, because it dereferences m_Locale.
        m_Locale = LanguageUtils.getUserSelectedLocale(context);
        // The Gregorian arrays must be filled before getMonthNames, since for Gregorian calendars
        // it returns these same static arrays.
        ms_sShortGregoreanMonthNames = getGregoreanMonthNames(context, DateElementsFormatType.MEDIUM);
        ms_sLongGregoreanMonthNames = getGregoreanMonthNames(context, DateElementsFormatType.LONG);
        ms_sLongDayNames = getDayOfWeekNames(context, DateElementsFormatType.LONG);
        ms_sShortDayNames = getDayOfWeekNames(context, DateElementsFormatType.MEDIUM);
        m_sShortMonthNames = getMonthNames(DateElementsFormatType.MEDIUM);
        m_sLongMonthNames = getMonthNames(DateElementsFormatType.LONG);
    }

    public static String[] getDayOfWeekNames(Context context, DateElementsFormatType format) {
        // On a language change, ms_Locale is updated first, so the recursive calls below skip this
        // branch and just refill the arrays it nulled. The day-name variant requested here stays
        // null and is rebuilt by the switch.
        if (ms_Locale == null)
            ms_Locale = LanguageUtils.getUserSelectedLocale(context);
        else if (!ms_Locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(context).getLanguage())) {
            Logger.v("DateFormatter: getDayOfWeekNames(), locale mismatch!! (" + ms_Locale + "," + LanguageUtils.getUserSelectedLocale(context) + ")");
            ms_Locale = LanguageUtils.getUserSelectedLocale(context);
            ms_sShortGregoreanMonthNames = null;
            ms_sLongGregoreanMonthNames = null;
            ms_sShortDayNames = null;
            ms_sLongDayNames = null;
            ms_sShortGregoreanMonthNames = getGregoreanMonthNames(context, DateElementsFormatType.MEDIUM);
            ms_sLongGregoreanMonthNames = getGregoreanMonthNames(context, DateElementsFormatType.LONG);
            if (format.equals(DateElementsFormatType.LONG)) {
                ms_sShortDayNames = getDayOfWeekNames(context, DateElementsFormatType.MEDIUM);
            } else {
                ms_sLongDayNames = getDayOfWeekNames(context, DateElementsFormatType.LONG);
            }
        }

        switch (format) {
            case MEDIUM:
            case SHORT:
                if (ms_sShortDayNames != null) {
                    return ms_sShortDayNames;
                } else {
                    ms_sShortDayNames = new String[7];
                    SimpleDateFormat sdfShortDayName = new SimpleDateFormat("EEE", LanguageUtils.getUserSelectedLocale(context));

                    for (int i = 1; i <= 7; i++) {
                        // Seven consecutive dates give each weekday name exactly once, in a fixed
                        // order. getDayOfWeekName and toWeekdaySymbols rely on that order.
                        Date date = new GregorianCalendar(0, 0, i + 3).getTime();
                        ms_sShortDayNames[i - 1] = sdfShortDayName.format(date);
                    }
                    return ms_sShortDayNames;
                }
            case LONG:
                if (ms_sLongDayNames != null) {
                    return ms_sLongDayNames;
                } else {
                    ms_sLongDayNames = new String[7];
                    SimpleDateFormat sdfLongDayName = new SimpleDateFormat("EEEE", LanguageUtils.getUserSelectedLocale(context));

                    for (int i = 1; i <= 7; i++) {
                        Date date = new GregorianCalendar(0, 0, i + 3).getTime();
                        ms_sLongDayNames[i - 1] = sdfLongDayName.format(date);
                    }
                    return ms_sLongDayNames;
                }
        }
        // Not reached for any of the three enum values.
        return null;
    }

    /**
     * Uses the same language check and cache reset as getDayOfWeekNames. The reset fills the month
     * arrays recursively, so the switch below usually returns a cached array.
     */
    public static String[] getGregoreanMonthNames(Context context, DateElementsFormatType format) {

        if (ms_Locale == null)
            ms_Locale = LanguageUtils.getUserSelectedLocale(context);
        else if (!ms_Locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(context).getLanguage())) {
            Logger.v("DateFormatter: getGregoreanMonthNames(), locale mismatch!! (" + ms_Locale + "," + LanguageUtils.getUserSelectedLocale(context) + ")");
            ms_Locale = LanguageUtils.getUserSelectedLocale(context);
            ms_sShortGregoreanMonthNames = null;
            ms_sLongGregoreanMonthNames = null;
            ms_sShortDayNames = null;
            ms_sLongDayNames = null;
            ms_sShortGregoreanMonthNames = getGregoreanMonthNames(context, DateElementsFormatType.MEDIUM);
            ms_sLongGregoreanMonthNames = getGregoreanMonthNames(context, DateElementsFormatType.LONG);

            if (format.equals(DateElementsFormatType.LONG)) {
                ms_sShortDayNames = getDayOfWeekNames(context, DateElementsFormatType.MEDIUM);
            } else {
                ms_sLongDayNames = getDayOfWeekNames(context, DateElementsFormatType.LONG);
            }
        }
        switch (format) {
            case MEDIUM:
            case SHORT:
                if (ms_sShortGregoreanMonthNames != null) {
                    return ms_sShortGregoreanMonthNames;
                } else {
                    ms_sShortGregoreanMonthNames = new String[12];
                    SimpleDateFormat sdfShortMonthName = new SimpleDateFormat("MMM", LanguageUtils.getUserSelectedLocale(context));

                    for (int i = 1; i <= 12; i++) {
                        // Day 0 of month i rolls back to the last day of the month before it. For
                        // example, i=1 gives January 31, so "January" lands in slot 0; i=12 gives
                        // December 31, which fills slot 11.
                        Date date = new GregorianCalendar(0, i, 0).getTime();
                        ms_sShortGregoreanMonthNames[i - 1] = sdfShortMonthName.format(date);
                    }
                    return ms_sShortGregoreanMonthNames;
                }

            case LONG:
                if (ms_sLongGregoreanMonthNames != null) {
                    return ms_sLongGregoreanMonthNames;
                } else {
                    ms_sLongGregoreanMonthNames = new String[12];
                    SimpleDateFormat sdfLongMonthName = new SimpleDateFormat("MMMM", LanguageUtils.getUserSelectedLocale(context));

                    for (int i = 1; i <= 12; i++) {
                        Date date = new GregorianCalendar(0, i, 0).getTime();
                        ms_sLongGregoreanMonthNames[i - 1] = sdfLongMonthName.format(date);
                    }
                    return ms_sLongGregoreanMonthNames;
                }
        }

        return null;
    }

    /**
     * Returns month names for this instance's calendar, reloading them when the user-selected
     * language no longer matches m_Locale.
     */
    public String[] getMonthNames(DateElementsFormatType format) {

        switch (format) {
            case MEDIUM:
            case SHORT:
                // The cache is used only if it exists and the language is unchanged. Otherwise
                // m_Locale is updated and the names are reloaded below.
                if (m_sShortMonthNames != null && m_Locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(m_Context).getLanguage())) {
                    return m_sShortMonthNames;
                } else if (!m_Locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(m_Context).getLanguage())) {
                    m_Locale = LanguageUtils.getUserSelectedLocale(m_Context);
                }

                if (m_CalendarToUse instanceof HijriCalendar || m_CalendarToUse instanceof UmAlQuraHijriCalendar) {
                    m_sShortMonthNames = m_Context.getResources().getStringArray(R.array.hijri_month_short_labels);
                } else if (m_CalendarToUse instanceof PersianCalendar) {
                    m_sShortMonthNames = m_Context.getResources().getStringArray(R.array.persian_month_short_labels);
                } else {
                    // Gregorian calendars share the static array reference, so a later static
                    // rebuild is not seen here until the names are reloaded.
                    m_sShortMonthNames = ms_sShortGregoreanMonthNames;
                }

                return m_sShortMonthNames;

            case LONG:
                if (m_sLongMonthNames != null && m_Locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(m_Context).getLanguage())) {
                    return m_sLongMonthNames;
                } else if (!m_Locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(m_Context).getLanguage())) {
                    m_Locale = LanguageUtils.getUserSelectedLocale(m_Context);
                }

                String[] sLongNames;
                if (m_CalendarToUse instanceof HijriCalendar || m_CalendarToUse instanceof UmAlQuraHijriCalendar) {
                    sLongNames = m_Context.getResources().getStringArray(R.array.hijri_month_labels);
                } else if (m_CalendarToUse instanceof PersianCalendar) {
                    sLongNames = m_Context.getResources().getStringArray(R.array.persian_month_labels);
                } else {
                    sLongNames = ms_sLongGregoreanMonthNames;
                }

                // Stored so getMonthName and the next cache check can use it.
                m_sLongMonthNames = sLongNames;
                return sLongNames;
        }

        return null;
    }

    /**
     * DateFormatSymbols indexes weekday arrays by Calendar.DAY_OF_WEEK values, which start at 1,
     * so slot 0 is padding. Seven names become eight entries, with names[0] in padded[1].
     */
    private static String[] toWeekdaySymbols(String[] names) {
        String[] padded = new String[names.length + 1];
        padded[0] = "";
        System.arraycopy(names, 0, padded, 1, names.length);
        return padded;
    }

    public String getDayOfWeekShortName(int dayOfWeek) {
        // dayOfWeek is 1-based like Calendar.DAY_OF_WEEK: 1 reads index 0, and values outside 1..7
        // throw ArrayIndexOutOfBoundsException.
        return ms_sShortDayNames[dayOfWeek - 1];
    }

    public String getDayOfWeekName(int dayOfWeek) {
        return ms_sLongDayNames[dayOfWeek - 1];
    }

    /**
     * Also updates the day, month and year fields as a side effect of setDatePattern.
     */
    public String getDateForCorrection(Calendar calendar) {

        setDatePattern(calendar, DATE_FORMAT_PATTERN_HIJRI_CORRECTION);

        return m_sDate;
    }

    /**
     * Removes every E/e pattern letter, plus one space directly after each, and then formats with
     * what is left.
     */
    public void setDatePatternRemoveDayOfWeek(Calendar calendar, String pattern) {

        StringBuilder pat = new StringBuilder(pattern);
        int length = pat.length();

        for (int i = 0; i < length; i++) {

            char ch = pat.charAt(i);

            if (ch == 'E' || ch == 'e') {
                // Trace for "EE, d MMM yyyy": the first E is deleted and the next char is E, not a
                // space; i-- rechecks slot 0 and deletes it too. The result is ", d MMM yyyy".
                pat.deleteCharAt(i);
                length--;

                // remove the space after the E,e
                if (i < length && pat.charAt(i) == ' ') {
                    pat.deleteCharAt(i);
                    length--;
                }

                // recheck the character that moved into this position
                i--;
            }
        }

        setDatePattern(calendar, pat.toString());
    }


    public void setDatePattern(Calendar calendar, String pattern) {

        MiniSettings.getInstance(m_Context);
        Locale localeForNumbers = LanguageUtils.getLocaleForNumbers(m_Context);

        // Starts from default-locale symbols; the month and weekday names below replace the
        // defaults.
        DateFormatSymbols symbols = new DateFormatSymbols();

        String[] sLongMonthsNames = getMonthNames(DateElementsFormatType.LONG);

        symbols.setMonths(sLongMonthsNames);
        // Uses the short names that getMonthNames on the line above refreshed when the language
        // changed.
        symbols.setShortMonths(m_sShortMonthNames);
        symbols.setWeekdays(toWeekdaySymbols(ms_sLongDayNames));
        symbols.setShortWeekdays(toWeekdaySymbols(ms_sShortDayNames));
        String sPattern = pattern;

        // Arabic gets the full month name. "d MMM yyyy" becomes "d MMMM yyyy"; a pattern that
        // already has MMMMM is left as it is.
        if (LanguageUtils.isCurrentLocaleArabic(m_Context)) {

            StringBuilder pat = new StringBuilder(sPattern);

            // returns the index of the first "MMM" between 0 to end
            int a = pat.indexOf("MMM");

            // returns the index of the "MMMMM" if it exists or -1 if it wasn't found
            int b = pat.indexOf("MMMMM");

            if (b == -1 && a != -1 && a < pat.length()) {
                pat.insert(a, "M");
            }

            sPattern = pat.toString();
        }

        // For non-Gregorian calendars, SimpleDateFormat cannot use the calendar's own fields. Day
        // and year are formatted through a Gregorian date in January, and the real month name is
        // copied into slot 0 of the month symbols.
        if ((calendar instanceof HijriCalendar) || (calendar instanceof UmAlQuraHijriCalendar) || (calendar instanceof PersianCalendar)) {
            char[] weekDayFormatArr = new char[sPattern.length()];
            Arrays.fill(weekDayFormatArr, '0');
            StringBuilder strBuilder = new StringBuilder(sPattern);

            int patternDayCount = 0;
            int len = strBuilder.length();

            // collect the day of week letters and put a '@' placeholder in their place
            for (int i = 0; i < len; i++) {

                char ch = strBuilder.charAt(i);

                if (ch == 'E' || ch == 'e') {
                    weekDayFormatArr[patternDayCount++] = ch;
                    // '@' is not a pattern letter, so it passes through formatting as a literal
                    // and marks where the weekday goes. For example, "EEEE, d MMMM yyyy" becomes
                    // "@@@@, d MMMM yyyy".
                    strBuilder.replace(i, i + 1, "@");
                }
            }

            int month = calendar.get(Calendar.MONTH);
            int monthNum = month + 1; // for logging
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int year = calendar.get(Calendar.YEAR);

            // day and year are formatted through a plain Gregorian date in its first month,
            // the month name is mapped into slot 0 of the symbols below
            GregorianCalendar sakhrStdCal = new GregorianCalendar();
            // clear() resets time fields too, so the formatted date does not depend on the current
            // time of day.
            sakhrStdCal.clear();
            sakhrStdCal.set(Calendar.DATE, day);
            sakhrStdCal.set(Calendar.MONTH, 0);
            sakhrStdCal.set(Calendar.YEAR, year);

            int tempDay = sakhrStdCal.get(Calendar.DATE);
            // A day beyond January's 31 days would roll into another month. This is only logged;
            // formatting continues.
            if (tempDay != day) {
                Logger.e("DateFormatter: setDatePattern(), " +
                        "greg cal corrupted the date @" +
                        String.format(Locale.ENGLISH, "%d-%d-%d = > %d", year, monthNum, day, tempDay));
            }

            // The arrays are cloned so that moving the name into slot 0 does not change the cached
            // arrays. For example, month=8 copies the ninth month's name into slot 0.
            String[] sMonthsNames = getMonthNames(DateElementsFormatType.LONG).clone();
            sMonthsNames[0] = sMonthsNames[month];
            String[] sShortMonthsNames = m_sShortMonthNames.clone();
            sShortMonthsNames[0] = sShortMonthsNames[month];

            symbols.setMonths(sMonthsNames);
            symbols.setShortMonths(sShortMonthsNames);

            SimpleDateFormat sdf = new SimpleDateFormat(strBuilder.toString(), symbols);

            Date date = new Date(sakhrStdCal.getTimeInMillis());

            String dateStrFormated = sdf.format(date);

            // rebuild the day of week pattern and the matching '@' placeholder
            StringBuilder dayPattern = new StringBuilder();
            strBuilder.setLength(0);
            for (int x = 0; x < patternDayCount; x++) {
                dayPattern.append(weekDayFormatArr[x]);
                strBuilder.append('@');
            }

            SimpleDateFormat dateFormat;
            if (calendar instanceof HijriCalendar || calendar instanceof UmAlQuraHijriCalendar) {
                Locale currentLoc = LanguageUtils.getLocaleOfContext(m_Context);
                if (!currentLoc.getLanguage().equals(LanguageUtils.getUserSelectedLocale(m_Context).getLanguage()))
                    Logger.e("DateFormatter: setDatePattern(), locale mismatch!! (" + currentLoc + "," + LanguageUtils.getUserSelectedLocale(m_Context) + ")");

                // The weekday is formatted from the real calendar's millis with only the collected
                // letters, such as "EEEE". Hijri calendars use the context locale's names; Persian
                // uses the overridden symbols.
                dateFormat = new SimpleDateFormat(dayPattern.toString(), currentLoc);
            } else {
                dateFormat = new SimpleDateFormat(dayPattern.toString(), symbols);
            }

            String dayOfWeekStr = dateFormat.format(new Date(calendar.getTimeInMillis()));

            setDayOfWeek(dayOfWeekStr);

            // replace the placeholder with the day of week
            StringBuilder dateStr = new StringBuilder();
            dateStr.append(dateStrFormated);
            // The placeholder is the same number of '@' as weekday letters. With no E/e in the
            // pattern it is empty, so indexOf returns 0 and an empty string is inserted, leaving
            // the text unchanged.
            int p = dateStr.indexOf(strBuilder.toString());
            if (p != -1) {
                dateStr.delete(p, p + strBuilder.length());
                dateStr.insert(p, dayOfWeekStr);
            }
            String dateString = dateStr.toString();

            // The Gregorian date is in January, so "MMMM" yields slot 0, which now holds the
            // calendar's month name.
            SimpleDateFormat sdfTemp = new SimpleDateFormat("MMMM", symbols);
            setMonthText(sdfTemp.format(date));

            String yearStr = String.valueOf(year);
            // The year is the calendar's raw YEAR value turned into a string, then passed through
            // the Arabic/Hindi digit conversion.
            setYearText(LanguageUtils.fixNumbersToArOrHindi(m_Context, yearStr));
            setDateString(LanguageUtils.fixNumbersToArOrHindi(m_Context, dateString));
        } else {
            // Weekday and year use the numbers locale, while the month name uses the user-selected
            // locale.
            SimpleDateFormat sdfDay = new SimpleDateFormat("EEEE", localeForNumbers);

            setDayOfWeek(sdfDay.format(new Date(calendar.getTimeInMillis())));
            SimpleDateFormat sdfMonth = new SimpleDateFormat("MMMM", LanguageUtils.getUserSelectedLocale(m_Context));
            setMonthText(sdfMonth.format(new Date(calendar.getTimeInMillis())));
            SimpleDateFormat sdfYear = new SimpleDateFormat("yyyy", localeForNumbers);
            setYearText(sdfYear.format(new Date(calendar.getTimeInMillis())));

            // sPattern already has any Arabic month widening applied; symbols supply this
            // instance's month and weekday names.
            SimpleDateFormat sdf = new SimpleDateFormat(sPattern, symbols);

            setDateString(LanguageUtils.fixNumbersToArOrHindi(m_Context, sdf.format(new Date(calendar.getTimeInMillis()))));
        }
    }

    private void setDayOfWeek(String dayOfWeek) {
        m_sDayOfWeek = dayOfWeek;
    }

    private String getDayOfWeek() {
        return m_sDayOfWeek;
    }

    private void setMonthText(String month) {
        m_sMonth = month;
    }

    public String getMonthText() {
        return m_sMonth;
    }

    private void setYearText(String year) {
        m_sYear = year;
    }

    private String getYearText() {
        return m_sYear;
    }

    public String getMonthYearText() {
        // Reads whatever the last setDatePattern stored; before any call, both parts are null.
        return m_sMonth + " " + m_sYear;
    }

    private void setDateString(String date) {

        m_sDate = date;

    }

    public String getDateText() {
        return m_sDate;
    }

    /**
     * Returns the name of the calendar's month at the given index
     *
     * @param nMonth index of month
     * @return String representing the required month
     */
    public String getMonthName(int nMonth) {
        // nMonth is zero-based like Calendar.MONTH.
        return m_sLongMonthNames[nMonth];
    }

    /**
     * nMonth is zero-based like Calendar.MONTH, matching getMonthName.
     */
    public String getShortMonthName(int nMonth) {
        return m_sShortMonthNames[nMonth];
    }


}
