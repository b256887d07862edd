/*
 * Formats dates from Gregorian, Hijri and Persian Calendar objects into localized text, using each
 * calendar's own month names and weekday names in the user-selected language. Gregorian month and
 * weekday name arrays live in static caches shared by all instances and are rebuilt when the
 * selected language differs from cachedLocale. Each instance also keeps month-name arrays chosen
 * by its calendar's type. formatWithPattern is the central step: it stores the formatted date,
 * weekday, month and year in fields that formatDate and the plain getters return. Those getters
 * therefore only hold values after a formatting call.
 */
package app.calendar;

import android.content.Context;

import app.util2.LogFileManager;
import app.hijri.HijriCalendar;
import com.solroren.utils.LanguageUtils;
import persian.PersianCalendar;
import app.res2.ArrayResources;
import app.settings.MiniSettings;

import java.text.DateFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;

public class DateFormatter {
   /**
    * Only chooses which month-name set getMonthNames loads; formatWithPattern picks its Gregorian
    * or masked path from the type of the date it is given.
    */
   private final Calendar calendar;

   private final Context context;
   /**
    * Per-instance month names for this calendar's type, refilled by getMonthNames when the user
    * language changes; formatWithPattern clones them before editing slot 0 so these stay intact.
    */
   private String[] shortMonthNames;
   /**
    * Results of the last formatWithPattern call, null until then; getFormattedDate,
    * getMonthAndYear and formatDate read them.
    */
   private String formattedDate;
   private String dayOfWeek;
   private String year;
   private String month;
   private String[] longMonthNames;
   private Locale locale;
   /**
    * Gregorian name caches shared by every instance; the weekday arrays feed getShortWeekday,
    * getLongWeekday and the DateFormatSymbols in formatWithPattern whatever this instance's
    * calendar is.
    */
   private static String[] longMonthNameList;
   private static String[] shortMonthNameList;
   private static String[] longWeekdayNames;
   private static String[] shortWeekdayNames;
   /**
    * Language the static caches were built for; only the language part is compared, so a change of
    * country alone keeps them.
    */
   private static Locale cachedLocale = null;

   public static enum DateStyle {
      LONG,
      MEDIUM,
      SHORT;
   }

   /**
    * Assigns each static cache the result of its own getter, which returns the cached array or
    * rebuilds it, so constructing an instance after a language change refreshes the shared names.
    * The instance month arrays are still null here, so getMonthNames loads them fresh.
    */
   public DateFormatter(Context context, Calendar calendar) {
      this.context = context;
      this.calendar = calendar;
      this.locale = LanguageUtils.getUserSelectedLocale(context);
      DateStyle medium = DateStyle.MEDIUM;
      shortMonthNameList = getGregorianMonthNames(context, medium);
      DateStyle style = DateStyle.LONG;
      longMonthNameList = getGregorianMonthNames(context, style);
      longWeekdayNames = getDayOfWeekNames(context, style);
      shortWeekdayNames = getDayOfWeekNames(context, medium);
      this.shortMonthNames = this.getMonthNames(medium);
      this.longMonthNames = this.getMonthNames(style);
   }

   private void setFormattedDate(String formattedDate) {
      this.formattedDate = formattedDate;
   }

   private void setDayOfWeek(String dayOfWeek) {
      this.dayOfWeek = dayOfWeek;
   }

   private void setMonth(String month) {
      this.month = month;
   }

   private void setYear(String year) {
      this.year = year;
   }

   /**
    * Returns the cached array while the stored language still matches the user's selection;
    * otherwise takes the Hijri resource array for either Hijri class, the Persian one for
    * PersianCalendar, and the static Gregorian list for anything else.
    */
   public String[] getMonthNames(DateFormatter.DateStyle dateStyle) {
      String[] result;
      switch (dateStyle) {
         case LONG:
            // After a language change this branch re-reads the names and stores them.
            if (this.longMonthNames != null && this.locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(this.context).getLanguage())) {
               result = this.longMonthNames;
            } else {
               if (!this.locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(this.context).getLanguage())) {
                  this.locale = LanguageUtils.getUserSelectedLocale(this.context);
               }

               if (!(this.calendar instanceof HijriCalendar) && !(this.calendar instanceof app.hijri2.HijriCalendar)) {
                  if (this.calendar instanceof PersianCalendar) {
                     result = this.context.getResources().getStringArray(ArrayResources.persian_month_labels);
                  } else {
                     result = longMonthNameList;
                  }
               } else {
                  result = this.context.getResources().getStringArray(ArrayResources.hijri_month_labels);
               }

               this.longMonthNames = result;
            }
            break;
         case MEDIUM:
         case SHORT:
            // MEDIUM and SHORT share one array and follow the same rule as LONG, using the short
            // resource arrays.
            if (this.shortMonthNames != null && this.locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(this.context).getLanguage())) {
               result = this.shortMonthNames;
            } else {
               if (!this.locale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(this.context).getLanguage())) {
                  this.locale = LanguageUtils.getUserSelectedLocale(this.context);
               }

               if (!(this.calendar instanceof HijriCalendar) && !(this.calendar instanceof app.hijri2.HijriCalendar)) {
                  if (this.calendar instanceof PersianCalendar) {
                     this.shortMonthNames = this.context.getResources().getStringArray(ArrayResources.persian_month_short_labels);
                  } else {
                     this.shortMonthNames = shortMonthNameList;
                  }
               } else {
                  this.shortMonthNames = this.context.getResources().getStringArray(ArrayResources.hijri_month_short_labels);
               }

               result = this.shortMonthNames;
            }
            break;
         default:
            result = null;
      }

      return result;
   }

   /**
    * Uses the month and year from the last formatWithPattern call; before any call both are null
    * and the result is the text null null.
    */
   public String getMonthAndYear() {
      StringBuilder builder = new StringBuilder();
      builder.append(this.month);
      builder.append(" ");
      builder.append(this.year);
      return builder.toString();
   }

   /**
    * index is zero-based, as Calendar.MONTH is, and is bounded only by the length of the loaded
    * name array.
    */
   public String getShortMonthName(int index) {
      return this.shortMonthNames[index];
   }

   public String getLongMonthName(int index) {
      return this.longMonthNames[index];
   }

   /**
    * Returns the static weekday array for the style, filling it through SimpleDateFormat on first
    * use; MEDIUM and SHORT share one array.
    */
   public static String[] getDayOfWeekNames(Context context, DateFormatter.DateStyle dateStyle) {
      String[] result;
      if (cachedLocale == null) {
         cachedLocale = LanguageUtils.getUserSelectedLocale(context);
      } else if (!cachedLocale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(context).getLanguage())) {
         StringBuilder message = new StringBuilder();
         message.append("DateFormatter: getDayOfWeekNames(), locale mismatch!! (");
         message.append(cachedLocale);
         message.append(",");
         message.append(LanguageUtils.getUserSelectedLocale(context));
         message.append(")");
         LogFileManager.logVerbose(message.toString());
         cachedLocale = LanguageUtils.getUserSelectedLocale(context);
         shortMonthNameList = null;
         longMonthNameList = null;
         shortWeekdayNames = null;
         longWeekdayNames = null;
         DateStyle medium = DateStyle.MEDIUM;
         shortMonthNameList = getGregorianMonthNames(context, medium);
         DateStyle longStyle = DateStyle.LONG;
         longMonthNameList = getGregorianMonthNames(context, longStyle);
         if (dateStyle.equals(longStyle)) {
            shortWeekdayNames = getDayOfWeekNames(context, medium);
         } else {
            longWeekdayNames = getDayOfWeekNames(context, longStyle);
         }
      }

      switch (dateStyle) {
      case LONG:
         if (longWeekdayNames != null) {
            result = longWeekdayNames;
         } else {
            longWeekdayNames = new String[7];
            SimpleDateFormat format = new SimpleDateFormat("EEEE", LanguageUtils.getUserSelectedLocale(context));

            for (int day = 1; day <= 7; ++day) {
               // Seven consecutive January dates, each on a different weekday, so every slot gets
               // one name in the order those dates fall.
               Date time = (new GregorianCalendar(0, 0, day + 3)).getTime();
               longWeekdayNames[day - 1] = format.format(time);
            }

            result = longWeekdayNames;
         }
         break;
      case MEDIUM:
      case SHORT:
         if (shortWeekdayNames != null) {
            result = shortWeekdayNames;
         } else {
            shortWeekdayNames = new String[7];
            SimpleDateFormat format = new SimpleDateFormat("EEE", LanguageUtils.getUserSelectedLocale(context));

            for (int day = 1; day <= 7; ++day) {
               Date time = (new GregorianCalendar(0, 0, day + 3)).getTime();
               shortWeekdayNames[day - 1] = format.format(time);
            }

            result = shortWeekdayNames;
         }
         break;
      default:
         result = null;
      }

      return result;
   }

   /**
    * Gregorian counterpart of getDayOfWeekNames: the same shared language check and cache reset,
    * then a twelve-entry month array per style.
    */
   public static String[] getGregorianMonthNames(Context context, DateFormatter.DateStyle dateStyle) {
      String[] result;
      if (cachedLocale == null) {
         cachedLocale = LanguageUtils.getUserSelectedLocale(context);
      } else if (!cachedLocale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(context).getLanguage())) {
         StringBuilder message = new StringBuilder();
         message.append("DateFormatter: getGregoreanMonthNames(), locale mismatch!! (");
         message.append(cachedLocale);
         message.append(",");
         message.append(LanguageUtils.getUserSelectedLocale(context));
         message.append(")");
         LogFileManager.logVerbose(message.toString());
         cachedLocale = LanguageUtils.getUserSelectedLocale(context);
         shortMonthNameList = null;
         longMonthNameList = null;
         shortWeekdayNames = null;
         longWeekdayNames = null;
         DateStyle medium = DateStyle.MEDIUM;
         shortMonthNameList = getGregorianMonthNames(context, medium);
         DateStyle longStyle = DateStyle.LONG;
         longMonthNameList = getGregorianMonthNames(context, longStyle);
         if (dateStyle.equals(longStyle)) {
            shortWeekdayNames = getDayOfWeekNames(context, medium);
         } else {
            longWeekdayNames = getDayOfWeekNames(context, longStyle);
         }
      }

      switch (dateStyle) {
      case LONG:
         if (longMonthNameList != null) {
            result = longMonthNameList;
         } else {
            longMonthNameList = new String[12];
            SimpleDateFormat format = new SimpleDateFormat("MMMM", LanguageUtils.getUserSelectedLocale(context));

            for (int monthIndex = 1; monthIndex <= 12; ++monthIndex) {
               // Day 0 rolls back to the last day of the previous month. So monthIndex 1 gives
               // January 31 and monthIndex 12 gives December 31, putting January at index 0 and
               // December at index 11.
               Date time = (new GregorianCalendar(0, monthIndex, 0)).getTime();
               longMonthNameList[monthIndex - 1] = format.format(time);
            }

            result = longMonthNameList;
         }
         break;
      case MEDIUM:
      case SHORT:
         if (shortMonthNameList != null) {
            result = shortMonthNameList;
         } else {
            shortMonthNameList = new String[12];
            SimpleDateFormat format = new SimpleDateFormat("MMM", LanguageUtils.getUserSelectedLocale(context));

            for (int monthIndex = 1; monthIndex <= 12; ++monthIndex) {
               Date time = (new GregorianCalendar(0, monthIndex, 0)).getTime();
               shortMonthNameList[monthIndex - 1] = format.format(time);
            }

            result = shortMonthNameList;
         }
         break;
      default:
         result = null;
      }

      return result;
   }

   /**
    * Formats with the fixed pattern d MMM yyyy and returns the stored result; this also refreshes
    * the weekday, month and year fields.
    */
   public String formatDate(Calendar date) {
      this.formatWithPattern(date, "d MMM yyyy");
      return this.formattedDate;
   }

   /**
    * day runs from 1 to 7 and maps to slot day-1 of the shared static array.
    */
   public String getShortWeekday(int day) {
      return shortWeekdayNames[day - 1];
   }

   public String getLongWeekday(int day) {
      return longWeekdayNames[day - 1];
   }

   public String getFormattedDate() {
      return this.formattedDate;
   }

   /**
    * DateFormatSymbols weekday arrays are indexed by the Calendar weekday constants, which start
    * at 1, so slot 0 is padded with an empty string and seven names become eight entries.
    */
   private static String[] toCalendarWeekdays(String[] names) {
      String[] result = new String[names.length + 1];
      result[0] = "";
      System.arraycopy(names, 0, result, 1, names.length);
      return result;
   }

   /**
    * Strips every E or e and the space right after the last one before formatting. For EEEE d MMM
    * the four letters go one by one, then the space, leaving d MMM.
    */
   public void formatWithoutWeekday(Calendar date, String pattern) {
      StringBuilder builder = new StringBuilder(pattern);
      int length = builder.length();

      for (int index = 0; index < length; ++index) {
         char letter = builder.charAt(index);
         if (letter == 'E' || letter == 'e') {
            builder.deleteCharAt(index);
            --length;
            if (index < length && builder.charAt(index) == ' ') {
               builder.deleteCharAt(index);
               --length;
            }
            // Stepping back keeps index on the character that slid into the deleted position.
            --index;
         }
      }

      this.formatWithPattern(date, builder.toString());
   }

   /**
    * Fills formattedDate, dayOfWeek, month and year. The symbols carry this instance's month names
    * and the shared weekday names, so the pattern's text fields come out in the user's language.
    */
   public void formatWithPattern(Calendar date, String pattern) {
      MiniSettings.getInstance(this.context);
      Locale selectedLocale = LanguageUtils.getLocaleForNumbers(this.context);
      DateFormatSymbols symbols = new DateFormatSymbols();
      // Goes through getMonthNames so a language change reloads the long names; the short names
      // are read from the field as they stand.
      symbols.setMonths(this.getMonthNames(DateStyle.LONG));
      symbols.setShortMonths(this.shortMonthNames);
      symbols.setWeekdays(toCalendarWeekdays(longWeekdayNames));
      symbols.setShortWeekdays(toCalendarWeekdays(shortWeekdayNames));
      // Inserts one extra M before the first MMM unless MMMMM is already present, so d MMM yyyy
      // becomes d MMMM yyyy and MMMM becomes MMMMM.
      if (LanguageUtils.isNarrowMonthEnabled(this.context)) {
         StringBuilder patternBuilder = new StringBuilder(pattern);
         int monthIndex = patternBuilder.indexOf("MMM");
         if (patternBuilder.indexOf("MMMMM") == -1 && monthIndex != -1 && monthIndex < patternBuilder.length()) {
            patternBuilder.insert(monthIndex, "M");
         }

         pattern = patternBuilder.toString();
      }

      // Gregorian dates are formatted directly. Weekday and year use the numbers locale, the month
      // name uses the user locale, and the digits of the result are then converted to the chosen
      // digit set.
      if (!(date instanceof HijriCalendar) && !(date instanceof app.hijri2.HijriCalendar) && !(date instanceof PersianCalendar)) {
         this.setDayOfWeek((new SimpleDateFormat("EEEE", selectedLocale)).format(date.getTime()));
         this.setMonth((new SimpleDateFormat("MMMM", LanguageUtils.getUserSelectedLocale(this.context))).format(date.getTime()));
         this.setYear((new SimpleDateFormat("yyyy", selectedLocale)).format(date.getTime()));
         String formatted = (new SimpleDateFormat(pattern, symbols)).format(date.getTime());
         this.setFormattedDate(LanguageUtils.fixNumbersToArOrHindi(this.context, formatted));
      } else {
         // Weekday letters are masked with '@' and formatted on their own afterwards
         char[] weekdayLetters = new char[pattern.length()];
         // The letter buffer is sized to the whole pattern, so it can hold every weekday letter
         // even when the pattern is all E.
         Arrays.fill(weekdayLetters, '0');
         StringBuilder maskedPattern = new StringBuilder(pattern);
         int length = maskedPattern.length();
         int weekdayCount = 0;

         // Replacing one letter with one @ keeps the length, so indices stay valid; EEEE d MMMM
         // becomes @@@@ d MMMM with weekdayCount 4. The @ is not a pattern letter, so
         // SimpleDateFormat copies it through as literal text.
         for (int index = 0; index < length; ++index) {
            char letter = maskedPattern.charAt(index);
            if (letter == 'E' || letter == 'e') {
               weekdayLetters[weekdayCount] = letter;
               maskedPattern.replace(index, index + 1, "@");
               ++weekdayCount;
            }
         }

         // Calendar fields 2, 5 and 1 are MONTH, DAY_OF_MONTH and YEAR, read in this calendar's
         // own numbering.
         int monthOfYear = date.get(2);
         int displayMonth = monthOfYear + 1;
         int dayOfMonth = date.get(5);
         int yearValue = date.get(1);
         // The carrier is a Gregorian January date holding this calendar's day and year, so d and
         // yyyy print the calendar's own numbers.
         Calendar carrier = new GregorianCalendar();
         carrier.clear();
         carrier.set(5, dayOfMonth);
         carrier.set(2, 0);
         carrier.set(1, yearValue);
         // A mismatch is only logged; formatting goes on with the carrier as it is.
         if (carrier.get(5) != dayOfMonth) {
            LogFileManager.logError("DateFormatter: setDatePattern(), greg cal corrupted the date @" + String.format(Locale.ENGLISH, "%d-%d-%d = > %d", yearValue, displayMonth, dayOfMonth, carrier.get(5)));
         }

         // The carrier date is always in January, so slot 0 gets this calendar's current month name
         String[] longNames = this.getMonthNames(DateStyle.LONG).clone();
         // Cloning keeps the instance arrays unchanged, since writing slot 0 directly would leave
         // the cached names wrong for later calls. For month index 8, slot 0 takes the name at
         // index 8, and MMMM on the January carrier prints it.
         longNames[0] = longNames[monthOfYear];
         String[] shortNames = this.shortMonthNames.clone();
         shortNames[0] = shortNames[monthOfYear];
         symbols.setMonths(longNames);
         symbols.setShortMonths(shortNames);
         SimpleDateFormat format = new SimpleDateFormat(maskedPattern.toString(), symbols);
         Date carrierDate = new Date(carrier.getTimeInMillis());
         String formatted = format.format(carrierDate);
         StringBuilder weekdayPattern = new StringBuilder();
         maskedPattern.setLength(0);

         // Rebuilds the collected weekday letters as their own pattern, such as EEEE, and the
         // search string as the same number of @ characters.
         for (int index = 0; index < weekdayCount; ++index) {
            weekdayPattern.append(weekdayLetters[index]);
            maskedPattern.append('@');
         }

         SimpleDateFormat weekdayFormat;
         // Persian dates take weekday names from the symbols, that is, the shared static arrays.
         // Hijri dates are formatted with the context's locale, and a log entry is written when it
         // differs from the user's selection.
         if (!(date instanceof HijriCalendar) && !(date instanceof app.hijri2.HijriCalendar)) {
            weekdayFormat = new SimpleDateFormat(weekdayPattern.toString(), symbols);
         } else {
            Locale hijriLocale = LanguageUtils.getLocaleOfContext(this.context);
            if (!hijriLocale.getLanguage().equals(LanguageUtils.getUserSelectedLocale(this.context).getLanguage())) {
               LogFileManager.logError("DateFormatter: setDatePattern(), locale mismatch!! (" + hijriLocale + "," + LanguageUtils.getUserSelectedLocale(this.context) + ")");
            }

            weekdayFormat = new SimpleDateFormat(weekdayPattern.toString(), hijriLocale);
         }

         // The weekday comes from the real instant, since one instant has the same weekday in
         // every calendar.
         String weekday = weekdayFormat.format(new Date(date.getTimeInMillis()));
         this.setDayOfWeek(weekday);
         StringBuilder result = new StringBuilder();
         result.append(formatted);
         // Only one unbroken run of @ is replaced. With no weekday letters, the search string and
         // the weekday are both empty, indexOf gives 0, and the text stays as it was.
         int maskIndex = result.indexOf(maskedPattern.toString());
         if (maskIndex != -1) {
            result.delete(maskIndex, maskedPattern.length() + maskIndex);
            result.insert(maskIndex, weekday);
         }

         String resultText = result.toString();
         // MMMM on the carrier prints slot 0, which holds this calendar's current month name.
         this.setMonth((new SimpleDateFormat("MMMM", symbols)).format(carrierDate));
         String yearText = String.valueOf(yearValue);
         // The year is this calendar's own number, converted to the chosen digit set like the full
         // result.
         this.setYear(LanguageUtils.fixNumbersToArOrHindi(this.context, yearText));
         this.setFormattedDate(LanguageUtils.fixNumbersToArOrHindi(this.context, resultText));
      }
   }
}
