/*
 * Builds Calendar objects for the calendar types held in MonthView's static primary, secondary and
 * tertiary fields, where -1 marks a hidden slot. countCalendars sizes the arrays, and
 * createCalendars fills them with the primary first, then the visible secondary and tertiary types
 * in that order.
 */
package app.calendar;

import android.content.Context;

import com.solroren.calendar.ui.activity.MonthView;

import com.solroren.calendar.gre.GCalendar;
import app.hijri.HijriCalendar;
import persian.PersianCalendar;

import java.util.Calendar;

public abstract class CalendarFactory {
   /**
    * Type 1 yields a Hijri calendar (the app.hijri2 one when isUmAlquraCalc is set), type 2 a
    * PersianCalendar, and any other value, 0 included, a GCalendar.
    */
   public static Calendar createCalendar(int type, Context context) {
      if (type != 1) {
         if (type != 2) {
            return new GCalendar();
         }
         return new PersianCalendar();
      }

      if (UserSettings.getInstance(context).isUmAlquraCalc()) {
         return new app.hijri2.HijriCalendar(context, UserSettings.getInstance(context).isAlquraWithObservation());
      }

      return new HijriCalendar(context);
   }

   /**
    * Lists the visible non-primary types; with secondary -1 and tertiary 2 the count is 2, the
    * array length is 1, and next drops to 0, giving {2}.
    */
   public static int[] getExtraCalendarTypes(Context context) {
      int count = countCalendars(context);
      int next = 1;
      int[] types = new int[count - 1];
      int secondary = MonthView.secondaryCalendar;
      if (secondary != -1) {
         types[0] = secondary;
      } else {
         next = 0;
      }

      int tertiary = MonthView.tertiaryCalendar;
      if (tertiary != -1) {
         types[next] = tertiary;
      }

      return types;
   }

   public static Calendar[] createCalendars(Context context) {
      Calendar[] calendars = new Calendar[countCalendars(context)];
      calendars[0] = createCalendar(MonthView.primaryCalendar, context);
      int secondary = MonthView.secondaryCalendar;
      int next = 1;
      if (secondary != -1) {
         calendars[1] = createCalendar(secondary, context);
         next = 2;
      }

      int tertiary = MonthView.tertiaryCalendar;
      if (tertiary != -1) {
         calendars[next] = createCalendar(tertiary, context);
      }

      return calendars;
   }

   public static int countCalendars(Context context) {
      int count;
      if (MonthView.secondaryCalendar != -1) {
         count = 2;
      } else {
         count = 1;
      }

      return MonthView.tertiaryCalendar != -1 ? count + 1 : count;
   }
}
