/*
 * Holds the calendar preferences in one shared instance loaded from the app's default-named
 * SharedPreferences. It turns them into the type numbers 0, 1 and 2 written to MonthView's
 * primary, secondary and tertiary fields, where -1 hides a slot and CalendarFactory reads the
 * result. Each active flag follows one calendar type rather than a slot: first for type 0, second
 * for type 1, third for type 2. Setters change memory and MonthView only, and save must be called
 * to persist them, while several getters reread preferences on each call.
 */
package app.calendar;

import android.content.Context;
import android.content.SharedPreferences;

import com.solroren.calendar.ui.activity.MonthView;

import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.res2.StringResources;

public class UserSettings {
   /**
    * Types most recently placed in the second and third slots, kept even while the slot is hidden,
    * so setFirstActive and its siblings know which slot to toggle.
    */
   public static int secondCalendarType = -1;
   public static int thirdCalendarType = -1;
   /**
    * Set by load, which getInstance runs before handing out the instance.
    */
   private static SharedPreferences preferences;
   private final String preferencesName;
   private final Context context;
   private static UserSettings instance = null;
   /**
    * String forms of the types written by the private setters and stored by save.
    */
   private String primaryCalendar;
   private String secondCalendar;
   private String thirdCalendar;
   private String hijriCorrection;
   private boolean firstActive;
   private boolean secondActive;
   private boolean thirdActive;
   private boolean firstDefault;
   private boolean secondDefault;
   private boolean thirdDefault;
   private boolean helpShown;

   private UserSettings(Context context) {
      this.context = context;
      StringBuilder name = new StringBuilder();
      name.append(context.getPackageName());
      name.append("_preferences");
      this.preferencesName = name.toString();
   }

   /**
    * Only the first caller's context is kept; once the instance exists, later contexts are
    * ignored.
    */
   public static UserSettings getInstance(Context context) {
      if (instance == null) {
         instance = new UserSettings(context);
         instance.load(context);
      }

      return instance;
   }

   /**
    * The active flags are read before applyCalendarType because setSecondCalendar and
    * setThirdCalendar consult them to decide whether a slot is shown.
    */
   private void load(Context context) {
      preferences = context.getSharedPreferences(this.preferencesName, 0);
      SharedPreferences sharedPreferences = preferences;
      if (sharedPreferences != null) {
         sharedPreferences.edit().apply();
      }

      // A flag's default is true only when its resource string equals AppConfig.selectedValue.
      String firstSelectedDefault = context.getResources().getString(StringResources.firstIsSelectedDefault);
      String selected = AppConfig.selectedValue;
      this.firstDefault = firstSelectedDefault.equals(selected);
      this.secondDefault = context.getResources().getString(StringResources.secondaryIsSelectedDefault).equals(selected);
      this.thirdDefault = context.getResources().getString(StringResources.thirdIsSelectedDefault).equals(selected);
      this.firstActive = preferences.getBoolean("key_pref_active_first", this.firstDefault);
      this.secondActive = preferences.getBoolean("key_pref_active_second", this.secondDefault);
      this.thirdActive = preferences.getBoolean("key_pref_active_third", this.thirdDefault);
      this.applyCalendarType((String)null);
      this.hijriCorrection = preferences.getString("key_hijri_correction", String.valueOf(0));
   }

   private void setPrimaryCalendar(int type) {
      MonthView.primaryCalendar = type;
      this.primaryCalendar = String.valueOf(type);
   }

   /**
    * Type 0 is shown only while firstActive is set, 1 while secondActive is set and 2 while
    * thirdActive is set; otherwise the slot gets -1. Any other type leaves MonthView untouched but
    * is still recorded.
    */
   private void setSecondCalendar(int type) {
      if (type != 0) {
         if (type != 1) {
            if (type == 2) {
               if (this.thirdActive) {
                  MonthView.secondaryCalendar = 2;
               } else {
                  MonthView.secondaryCalendar = -1;
               }
            }
         } else if (this.secondActive) {
            MonthView.secondaryCalendar = 1;
         } else {
            MonthView.secondaryCalendar = -1;
         }
      } else if (this.firstActive) {
         MonthView.secondaryCalendar = 0;
      } else {
         MonthView.secondaryCalendar = -1;
      }

      secondCalendarType = type;
      this.secondCalendar = String.valueOf(type);
   }

   /**
    * Same mapping as setSecondCalendar, applied to the tertiary slot.
    */
   private void setThirdCalendar(int type) {
      if (type != 0) {
         if (type != 1) {
            if (type == 2) {
               if (this.thirdActive) {
                  MonthView.tertiaryCalendar = 2;
               } else {
                  MonthView.tertiaryCalendar = -1;
               }
            }
         } else if (this.secondActive) {
            MonthView.tertiaryCalendar = 1;
         } else {
            MonthView.tertiaryCalendar = -1;
         }
      } else if (this.firstActive) {
         MonthView.tertiaryCalendar = 0;
      } else {
         MonthView.tertiaryCalendar = -1;
      }

      thirdCalendarType = type;
      this.thirdCalendar = String.valueOf(type);
   }

   public int getStartDayOfWeek() {
      // Stored as a string with default 7 and parsed on every call, so a non-numeric value throws
      // NumberFormatException.
      return Integer.parseInt(preferences.getString("key_pref_key_start_day_in_week", "7"));
   }

   /**
    * Rereads the preference each time, so the value save writes back is the last one read.
    */
   public String getHijriCorrection() {
      this.hijriCorrection = preferences.getString("key_hijri_correction", String.valueOf(0));
      return this.hijriCorrection;
   }

   /**
    * Reads the stored type on each call, falling back to the resource default, and keeps the
    * string for save.
    */
   public int getPrimaryCalendar() {
      String defaultValue = this.context.getResources().getString(StringResources.primaryCalendarDefault);
      this.primaryCalendar = preferences.getString("key_pref_calendar_primary", defaultValue);
      return Integer.parseInt(this.primaryCalendar);
   }

   /**
    * null means use the stored primary type. Each handled primary places the other two types in
    * the remaining slots: 0 gives 1 and 2, 1 gives 0 and 2, and 2 gives 1 and 0; other numbers
    * change nothing. With primary 1, firstActive false and thirdActive true, secondary becomes -1
    * and tertiary becomes 2, so CalendarFactory counts two calendars.
    */
   public void applyCalendarType(String type) {
      int primary;
      if (type == null) {
         primary = this.getPrimaryCalendar();
      } else {
         primary = Integer.parseInt(type);
      }

      if (primary != 0) {
         if (primary != 1) {
            if (primary == 2) {
               this.setPrimaryCalendar(2);
               this.setSecondCalendar(1);
               this.setThirdCalendar(0);
            }
         } else {
            this.setPrimaryCalendar(1);
            this.setSecondCalendar(0);
            this.setThirdCalendar(2);
         }
      } else {
         this.setPrimaryCalendar(0);
         this.setSecondCalendar(1);
         this.setThirdCalendar(2);
      }

   }

   public boolean isFirstActive() {
      return this.firstActive;
   }

   public boolean isHelpShown() {
      this.helpShown = preferences.getBoolean("key_is_help_shown", false);
      return this.helpShown;
   }

   public boolean isSecondActive() {
      return this.secondActive;
   }

   public boolean isThirdActive() {
      return this.thirdActive;
   }

   /**
    * The preference keys come from string resources and are read on each call, so CalendarFactory
    * sees changes without a reload.
    */
   public boolean isAlquraWithObservation() {
      return preferences.getBoolean(this.context.getResources().getString(StringResources.key_pref_key_um_alqura_calc_with_observation), false);
   }

   public boolean isUmAlquraCalc() {
      return preferences.getBoolean(this.context.getResources().getString(StringResources.key_um_alqura_calc), false);
   }

   /**
    * Toggles whichever of the second and third slots currently holds type 0, checking the second
    * first; when type 0 is primary, only the flag changes.
    */
   public void setFirstActive(boolean active) {
      this.firstActive = active;
      if (secondCalendarType == 0) {
         if (active) {
            MonthView.secondaryCalendar = 0;
         } else {
            MonthView.secondaryCalendar = -1;
         }
      } else if (thirdCalendarType == 0) {
         if (active) {
            MonthView.tertiaryCalendar = 0;
         } else {
            MonthView.tertiaryCalendar = -1;
         }
      }

   }

   /**
    * Changes memory only; save writes it, while isHelpShown rereads the stored value and
    * overwrites this field.
    */
   public void setHelpShown(boolean shown) {
      LogFileManager.logDebug("UserSettings: setHelpShown(), ");
      this.helpShown = shown;
   }

   /**
    * Same as setFirstActive, for type 1.
    */
   public void setSecondActive(boolean active) {
      this.secondActive = active;
      if (secondCalendarType == 1) {
         if (active) {
            MonthView.secondaryCalendar = 1;
         } else {
            MonthView.secondaryCalendar = -1;
         }
      } else if (thirdCalendarType == 1) {
         if (active) {
            MonthView.tertiaryCalendar = 1;
         } else {
            MonthView.tertiaryCalendar = -1;
         }
      }

   }

   /**
    * Same as setFirstActive, for type 2.
    */
   public void setThirdActive(boolean active) {
      this.thirdActive = active;
      if (secondCalendarType == 2) {
         if (active) {
            MonthView.secondaryCalendar = 2;
         } else {
            MonthView.secondaryCalendar = -1;
         }
      } else if (thirdCalendarType == 2) {
         if (active) {
            MonthView.tertiaryCalendar = 2;
         } else {
            MonthView.tertiaryCalendar = -1;
         }
      }

   }

   /**
    * Writes every held value in one asynchronous apply; hijriCorrection is whatever was last read,
    * since nothing else assigns it.
    */
   public void save() {
      SharedPreferences.Editor editor = preferences.edit();
      editor.putString("key_hijri_correction", String.valueOf(this.hijriCorrection));
      editor.putString("key_pref_calendar_primary", this.primaryCalendar);
      editor.putString("key_pref_calendar_second", this.secondCalendar);
      editor.putString("key_pref_calendar_third", this.thirdCalendar);
      editor.putBoolean("key_pref_active_first", this.firstActive);
      editor.putBoolean("key_pref_active_second", this.secondActive);
      editor.putBoolean("key_pref_active_third", this.thirdActive);
      editor.putBoolean("key_is_help_shown", this.helpShown);
      editor.apply();
   }
}
