/*
 * A preference that shows a stored sound choice as a label and opens AudioListScreen to pick a new
 * one. loadAttributes reads its labels, values, external key prefix and volume flag from XML, and
 * the setters can replace the two arrays later. getEntry maps the string stored under the
 * preference key to its label. onClick passes the arrays, the title, the key and the derived
 * external keys to the list screen as intent extras.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.preference.Preference;

import com.solroren.prayers.ui.preference.AudioListScreen;

import app.res2.StyleableResources;
import app.settings.RemindersMiniSettings;
import app.settings.Settings2;
import app.settings.SettingsBase;

public class RingtonePreference extends Preference
{   
   private final Context context;
   /**
    * Parallel arrays: entries[i] is the label shown for the stored value entryValues[i].
    */
   private CharSequence[] entries;
   private CharSequence[] entryValues;
   private String externalEntriesKey;
   private String externalEntryValuesKey;
   /**
    * Always assigned in loadAttributes, so the volume-control extra is never null.
    */
   private Boolean volumeControl;

   public RingtonePreference(final Context context, final AttributeSet attrs) {
      super(context, attrs);
      this.context = context;
      
      loadAttributes(context, attrs);
   }

   public CharSequence getEntry() {
      final SettingsBase settings = Settings2.getInstance(context);
      final RemindersMiniSettings reminders = RemindersMiniSettings.getInstance(context);
      
      final String key = getKey();
      
      // On a miss, the reminders settings are asked about the key, their return value is discarded
      // and the setting is read again. If the second read also misses, the label is empty.
      String entryValue = settings.getStringValue(key, "", true);
      int index = indexOfValue(entryValues, entryValue);
      if (index != -1)
         return entries[index];
      else {
         reminders.getResourceSoundFromPreference(key, 0);
         entryValue = settings.getStringValue(key, "", true);
         index = indexOfValue(entryValues, entryValue);         
         if (index != -1)    
            return entries[index];
         else
            return "";      
      }
   }
   
   public void setEntries(final String[] entries) {
      this.entries = entries;
   }
   
   public void setEntryValues(final String[] entryValues) {
      this.entryValues = entryValues;
   }   
   
   @Override
   protected void onClick() {
      super.onClick();
      
      final Intent intent = new Intent(context, AudioListScreen.class);
      intent.setAction("com.solroren.prayers.action_LIST_AUDIO");
      // All configuration travels as extras under these fixed names, so AudioListScreen must read
      // the same names.
      intent.putExtra("extra_preference_title", getTitle());
      intent.putExtra("extra_preference_key", getKey());
      intent.putExtra("extra_allow_audio_volume_control", volumeControl);
      intent.putExtra("extra_external_media_entries_key", externalEntriesKey);
      intent.putExtra("extra_external_media_entry_values_key", externalEntryValuesKey);
      intent.putExtra("extra_default_media_entries", entries);
      intent.putExtra("extra_default_media_entry_values", entryValues);
      context.startActivity(intent);
   }

   /**
    * A linear scan that compares by content, so a String matches any CharSequence with the same
    * characters. It returns -1 when the value is absent, and the array must not be null.
    */
   private int indexOfValue(final CharSequence[] array, final String value) {
      for (int i = 0; i < array.length; i++) {
         if (value.contentEquals(array[i]))
            return i;
      }
      return -1;
   }
   
   private void loadAttributes(final Context context, final AttributeSet attrs) {
      final TypedArray attributes = context.obtainStyledAttributes(attrs, StyleableResources.RingtonePreference);      
      final String externalEntriesAndValuesKey = attributes.getString(StyleableResources.RingtonePreference_externalTonesKey);
      volumeControl = attributes.getBoolean(StyleableResources.RingtonePreference_volumeControl, false);
      
      // Both keys come from one attribute; for example, "alarm" gives "alarm_external_entries" and
      // "alarm_external_entry_values".
      externalEntriesKey = externalEntriesAndValuesKey + "_external_entries";
      externalEntryValuesKey = externalEntriesAndValuesKey + "_external_entry_values";
      
      entries = attributes.getTextArray(StyleableResources.RingtonePreference_entries);
      entryValues = attributes.getTextArray(StyleableResources.RingtonePreference_entryValues);

      // Recycled only after every attribute has been read, since the TypedArray must not be used
      // after this call.
      attributes.recycle();
   }
}
