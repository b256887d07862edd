/*
 * Stores app settings of four value types (boolean, int, String, long) in a Preferences DataStore,
 * with SharedPreferences as an older source and as a second back end. A DataStore put records the
 * value in a static in-memory map and queues an asynchronous DataStore update. A DataStore get
 * blocks for the first snapshot and prefers the map's value when the two differ. When a key is
 * missing from DataStore, the get copies the SharedPreferences value, or else the default, into
 * DataStore. The sharedPref flag sends a call straight to SharedPreferences; all stores and maps
 * are static and shared by every instance.
 */
package com.solroren.prayers;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.rxjava3.RxPreferenceDataStoreBuilder;
import androidx.datastore.rxjava3.RxDataStore;

import com.solroren.prayers.lite.R;
import com.solroren.prayers.util.Constants;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import io.reactivex.rxjava3.core.Single;

import java.util.HashMap;
import java.util.Locale;

public class SettingsBase
{
  static final int  KEY_BEFORE_JUMUAH_REMINDER_DEFAULT_INT    = 30;
  static final int  KEY_REMINDER_DEFAULT_INT                  = 5;
  static final int  KEY_JUMUAH_VISUAL_REMINDER_DEFAULT_INT    = 0;
  static final int  KEY_NOTIFICATION_PERIOD_DEFAULT_INT       = 40;
  static final int  KEY_JUMUAH_SILENT_PERIOD_DEFAULT_INT      = 60;
  static final int  KEY_ACCEPTED_DELAY_PERIOD_FOR_AZAN_DEFAULT_INT = 5;

  /**
   * Hold the last value passed to each put*InDS, keyed by key name, so a get can see it before the
   * asynchronous DataStore write lands. This class only adds entries, so a value stays here for
   * the life of the process.
   */
  static HashMap<String, Boolean> ms_myBooleanMapForDS = new HashMap<String, Boolean>();
  static HashMap<String, Integer> ms_myIntMapForDS     = new HashMap<String, Integer>();
  static HashMap<String, String>  ms_myStringMapForDS  = new HashMap<String, String>();
  static HashMap<String, Long>    ms_myLongMapForDS    = new HashMap<String, Long>();

  /**
   * Cache for getPrayerName; the locale it was filled under is kept so a locale change refills
   * every slot.
   */
  private static Locale m_sPrayerNamesLocale;
  private static final String[] m_sPrayerNames;

  static
  {
    // Seven slots, one for each index 0 to 6 that getPrayerNameId maps; a null in slot 0 means the
    // cache has not been filled yet.
    m_sPrayerNames = new String[]{null, null, null, null, null, null, null} ;
  }

  /**
   * Constants.TEST_TIMES swaps in shorter values for both of these buffers.
   */
  static int PRAYER_WAKEUP_BEFORE_BUFFER = Constants.TEST_TIMES ? 1 : 2;
  static int PRAYER_WAKEUP_AFTER_MAX_SNOOZE_MINUTES = Constants.TEST_TIMES ? 3 : 30;
  public static final int default_Azan_Audio_Resource_ID = R.raw.abdul_baset;

  final String PREFERENCE_NAME;

  protected Context m_Context;
  /**
   * Static, so the first instance's Context opens the file and every later instance reuses that
   * same object.
   */
  protected static SharedPreferences ms_sharedPreferences;

  SettingsBase(Context context)
  {
    m_Context = context;
    PREFERENCE_NAME = context.getPackageName() + "_preferences";
    // Called here so ms_sharedPreferences is set before isFeatureEnabled and the get methods,
    // which read the field directly.
    getSharedPreferences();
  }

  SharedPreferences getSharedPreferences()
  {
    // Opened at most once per process, in private mode, under PREFERENCE_NAME.
    if (ms_sharedPreferences == null)
    {
      Logger.d("SettingsBase: getSharedPreferences(), Getting one from System");
      ms_sharedPreferences = m_Context.getSharedPreferences(PREFERENCE_NAME,
          Context.MODE_PRIVATE);
    }

    return ms_sharedPreferences;
  }

  /**
   * With this true, calls without the sharedPref flag go to DataStore; with it false, every call
   * uses SharedPreferences.
   */
  private static boolean ms_bDoUseDS = true;
  private static RxDataStore<Preferences> ms_dataStore;

  RxDataStore<Preferences> getDataStore()
  {
    if (ms_dataStore == null)
    {
      // Built once and reused. A DataStore is bound to its file name, so changing this name makes
      // earlier stored values unreachable.
      ms_dataStore = new RxPreferenceDataStoreBuilder(m_Context, "settingsxxx002").build();
    }

    return ms_dataStore;
  }

  /**
   * Unlike getBoolean, this always uses SharedPreferences. A missing key is written there with the
   * default, so the first call fixes the value that later calls return.
   */
  public boolean isFeatureEnabled(String key, boolean defaultValue)
  {
    if (ms_sharedPreferences.contains(key))
    {
      return getBoolean(key, defaultValue, true);
    }
    else
    {
      putBoolean(key, defaultValue, true);

      return defaultValue;
    }
  }

  /**
   * Expects "flag;value" text and returns the flag part, e.g. "true;5" gives true and "TRUE;x"
   * also gives true. "t;5" (flag of one character) or "true" (no separator) gives defaultValue.
   * Any flag other than a case-insensitive "true" gives false.
   */
  boolean parseBoolXXXForBool(String value, boolean defaultValue)
  {
    String[] parts = value.split(";");

    if (parts.length >= 2 && parts[0].length() > 1)
    {
      return Boolean.parseBoolean(parts[0]);
    }

    return defaultValue;
  }

  /**
   * Returns the part after ';' as an int, without checking whether the flag is true. For example,
   * "true;12" and "false;12" both give 12. "true;7.5" falls back to the float parse, gives 7 and
   * logs the lost fraction. A short flag, a missing part or unparsable text gives -99999.
   */
  int parseBoolIntForInt(String value)
  {
    String[] parts = value.split(";");
    int val = -99999; // An invalid value.

    if (parts.length >= 2 && parts[0].length() > 1)
    {
      try
      {
        val = Integer.parseInt(parts[1]);
      }
      catch (NumberFormatException e)
      {
        try
        {
          float fval = Float.parseFloat(parts[1]);
          val = (int)fval;
          if (fval != val)
          {
            Logger.e("Settings: parseBoolIntForInt(), int value had fraction for: " + value);
          }
        }
        catch (NumberFormatException e1)
        {
          Logger.e("Settings: parseBoolIntForInt(), Invalid int value for: " + value);
          val = -99999;
        }
      }
    }

    return val;
  }

  /**
   * Unlike the int parser, this one honours the flag. "true;2.5" gives 2.5, "false;2.5" gives
   * defaultValue, and "true;abc" gives -99999 after logging.
   */
  float parseBoolFloatForFloat(String value, float defaultValue)
  {
    String[] parts = value.split(";");
    float val = -99999; // An invalid value.
    boolean bValid = (parts.length >= 2 && parts[0].length() > 1) ? Boolean
        .parseBoolean(parts[0])
        : false;

    if (bValid)
    {
      try
      {
        val = Float.parseFloat(parts[1]);
      }
      catch (NumberFormatException e)
      {
        Logger.e("Settings: parseBoolFloatForFloat(), Invalid int value for: " + value);
        val = -99999;
      }

      return val;
    }
    else
    {
      return defaultValue;
    }
  }

  public boolean isStringKeyExistInDS(Preferences.Key<String> key)
  {
    // Blocks the calling thread until DataStore emits its first snapshot, then checks key presence
    // in it.
    return getDataStore().data().firstOrError()
        .map(value -> value.contains(key)).blockingGet();
  }

  public boolean isBooleanKeyExistInDS(Preferences.Key<Boolean> key)
  {
    return getDataStore().data().firstOrError()
        .map(value -> value.contains(key)).blockingGet();
  }

  public boolean isIntKeyExistInDS(String keyName)
  {
    return isIntKeyExistInDS(PreferencesKeys.intKey(keyName));
  }

  public boolean isIntKeyExistInDS(Preferences.Key<Integer> key)
  {
    return getDataStore().data().firstOrError()
        .map(value -> value.contains(key)).blockingGet();
  }

  public boolean isLongKeyExistInDS(Preferences.Key<Long> key)
  {
    return getDataStore().data().firstOrError()
        .map(value -> value.contains(key)).blockingGet();
  }

  void putBooleanInDS(Preferences.Key<Boolean> key, final boolean value)
  {
    // Written to the map before the update is queued, so a get issued right after this call still
    // returns the new value.
    ms_myBooleanMapForDS.put(key.getName(), value);
    // Copies the current snapshot, sets the key and hands the result back for DataStore to
    // persist; the call does not wait for the write.
    getDataStore().updateDataAsync(prefsIn ->
    {
      MutablePreferences mutablePreferences = prefsIn.toMutablePreferences();
      Boolean currentInteger = prefsIn.get(key);
      mutablePreferences.set(key, value);

      return Single.just(mutablePreferences);
    });
  }

  void putBooleanInDS(String keyName, boolean value)
  {
    putBooleanInDS(PreferencesKeys.booleanKey(keyName), value);
  }

  public void putBoolean(String keyName, boolean value)
  {
    putBoolean(keyName, value, false);
  }

  public void putBoolean(String keyName, boolean value, boolean sharedPref)
  {
    // The DataStore path is taken only when DataStore is enabled and the caller did not ask for
    // SharedPreferences.
    if (ms_bDoUseDS && !sharedPref)
    {
      putBooleanInDS(keyName, value);
    }
    else
    {
      Logger.i("Settings: putBoolean(), SharedPreferences.Editor key: "
          + String.format("%s %b", keyName, value));
      getSharedPreferences().edit().putBoolean(keyName, value).apply();
    }
  }

  boolean getBooleanFromDS(Preferences.Key<Boolean> key, boolean defaultVal)
  {
    // If the key is absent, value.get returns null, which RxJava's map turns into an error.
    // onErrorReturnItem then gives defaultVal for that case and for read failures alike.
    return getDataStore().data().firstOrError().map(value -> value.get(key))
        .onErrorReturnItem(defaultVal).blockingGet();
  }

  public boolean getBoolean(String keyName, boolean defaultVal)
  {
    return getBoolean(keyName, defaultVal, false);
  }

  /**
   * Example: after putBoolean("k", true), the map holds true at once. If DataStore still holds
   * false, the branch below logs the mismatch and returns true. Without the map, the caller would
   * read the stale false.
   */
  public boolean getBoolean(String keyName, boolean defaultVal, boolean sharedPref)
  {
    if (ms_bDoUseDS && sharedPref == false)
    {
      boolean wasValBool = false;
      boolean wasValInMap = ms_myBooleanMapForDS.containsKey(keyName);
      if (wasValInMap)
      {
        wasValBool = ms_myBooleanMapForDS.get(keyName);
      }
      Preferences.Key<Boolean> key = PreferencesKeys.booleanKey(keyName);

      if (isBooleanKeyExistInDS(key))
      {
        boolean value = getBooleanFromDS(key, defaultVal);
        if (wasValInMap && value != wasValBool)
        {
          // The DataStore read can lag behind the last write, so prefer the in-memory value.
          Logger.v("Settings: getBoolean(), DataStore value not updated for: "
              + String.format("%s, %b was: %b", keyName, value, wasValBool));
          value = wasValBool;
        }

        return value;
      }
      else
      {
        // Key is not yet in DataStore: take the SharedPreferences value if one exists, so settings
        // saved there carry over.
        boolean value = defaultVal;
        if (ms_sharedPreferences.contains(keyName))
        {
          value = ms_sharedPreferences.getBoolean(keyName, defaultVal);
        }

        // Copies the value into DataStore, so from the next call on the key exists there and this
        // fallback is skipped.
        putBooleanInDS(key, value); // Put it also in DS to get from there on the next get!

        return value;
      }
    }
    else
    {
      // SharedPreferences path; a missing key gets the default written so the stored value is
      // fixed from now on.
      if (ms_sharedPreferences.contains(keyName))
      {
        return ms_sharedPreferences.getBoolean(keyName, defaultVal);
      }
      else
      {
        // Persist the default so later reads find it.
        putBoolean(keyName, defaultVal, true);

        return defaultVal;
      }
    }
  }

  void putIntInDS(Preferences.Key<Integer> key, final int value)
  {
    // Same write-ahead map update as for booleans, so getInt can return this value before
    // DataStore catches up.
    ms_myIntMapForDS.put(key.getName(), value);
    getDataStore().updateDataAsync(prefsIn ->
    {
      MutablePreferences mutablePreferences = prefsIn.toMutablePreferences();
      Integer currentInteger = prefsIn.get(key);
      mutablePreferences.set(key, value);

      return Single.just(mutablePreferences);
    });
  }

  void putIntInDS(String keyName, int value)
  {
    putIntInDS(PreferencesKeys.intKey(keyName), value);
  }

  void putInt(String keyName, int value)
  {
    putInt(keyName, value, false);
  }

  void putInt(String keyName, int value, boolean sharedPref)
  {
    if (ms_bDoUseDS && sharedPref == false)
    {
      putIntInDS(keyName, value);
    }
    else
    {
      Logger.i("Settings: putInt(), SharedPreferences.Editor key: "
          + String.format("%s %d", keyName, value));

      getSharedPreferences().edit().putInt(keyName, value).apply();
    }
  }

  public void putInt(int resourceId, int nValue)
  {
    putInt(resourceId, nValue, false);
  }

  /**
   * Resource-id overloads resolve the key name through the Context strings and then use the
   * string-keyed methods.
   */
  public void putInt(int resourceId, int nValue, boolean sharedPref)
  {
    putInt(m_Context.getString(resourceId), nValue, sharedPref);
  }

  int getIntFromDS(Preferences.Key<Integer> key, int defaultVal)
  {
    // Absent keys and read errors both give defaultVal, through RxJava's rejection of a null
    // mapped value.
    return getDataStore().data().firstOrError().map(value -> value.get(key))
        .onErrorReturnItem(defaultVal).blockingGet();
  }

  int getInt(String keyName, int defaultVal)
  {
    return getInt(keyName, defaultVal, false);
  }

  int getInt(String keyName, int defaultVal, boolean sharedPref)
  {
    if (ms_bDoUseDS && sharedPref == false)
    {
      // The -99999 placeholder is only compared when wasValInMap is true, and by then the map's
      // real value has replaced it, so it is never returned.
      int valueBool = -99999;
      boolean wasValInMap = ms_myIntMapForDS.containsKey(keyName);
      if (wasValInMap)
      {
        valueBool = ms_myIntMapForDS.get(keyName);
      }
      Preferences.Key<Integer> key = PreferencesKeys.intKey(keyName);

      if (isIntKeyExistInDS(key))
      {
        int value = getIntFromDS(key, defaultVal);
        if (wasValInMap && value != valueBool)
        {
          // The DataStore read can lag behind the last write, so prefer the in-memory value.
          Logger.v("Settings: getInt(), DataStore value not updated for: "
              + String.format("%s, %d was: %d", keyName, value, valueBool));
          value = valueBool;
        }

        return value;
      }
      else
      {
        int value = defaultVal;
        // Migration fallback as in getBoolean: a SharedPreferences value wins over the default,
        // and either one is copied into DataStore.
        if (ms_sharedPreferences.contains(keyName))
        {
          value = ms_sharedPreferences.getInt(keyName, defaultVal);
        }
        putIntInDS(key, value); // Put it also in DS to get from there on the next get!

        return value;
      }
    }
    else
    {
      // SharedPreferences path, also taken whenever DataStore is turned off.
      if (ms_sharedPreferences.contains(keyName))
      {
        return ms_sharedPreferences.getInt(keyName, defaultVal);
      }
      else
      {
        // Persist the default so later reads find it.
        putInt(keyName, defaultVal, true);
        return defaultVal;
      }
    }
  }

  public int getInt(int resourceId, int defaultVal)
  {
    return getInt(resourceId, defaultVal, false);
  }

  public int getInt(int resourceId, int defaultVal, boolean sharedPref)
  {
    return getInt(m_Context.getString(resourceId), defaultVal, sharedPref);
  }

  void putStringInDS(Preferences.Key<String> key, final String value)
  {
    // A null value is only logged; it is still stored in the map and passed to the DataStore
    // update.
    if (value == null)
    {
      Logger.w("Settings: putStringInDS(), value is null");
    }

    ms_myStringMapForDS.put(key.getName(), value);
    getDataStore().updateDataAsync(prefsIn ->
    {
      MutablePreferences mutablePreferences = prefsIn.toMutablePreferences();
      String current = prefsIn.get(key);
      mutablePreferences.set(key, value);

      return Single.just(mutablePreferences);
    });
  }

  void putStringInDS(String keyName, String value)
  {
    putStringInDS(PreferencesKeys.stringKey(keyName), value);
  }

  public void putString(String keyName, String value)
  {
    putString(keyName, value, false);
  }

  /**
   * Logs null values, then routes by the same flag rule as putBoolean.
   */
  public void putString(String keyName, String value, boolean sharedPref)
  {
    if (value == null)
    {
      Logger.w("Settings: putString(), value is null for key: " + keyName);
    }

    if (ms_bDoUseDS && sharedPref == false)
    {
      putStringInDS(keyName, value);
    }
    else
    {
      Logger.i("Settings: putString(), SharedPreferences.Editor key: "
          + String.format("%s %s", keyName, value));
      getSharedPreferences().edit().putString(keyName, value).apply();
    }
  }

  String getStringFromDS(Preferences.Key<String> key, String defaultVal)
  {
    if (defaultVal == null)
    {
      Logger.w("Settings: getStringFromDS(), default value is null");
    }

    // Same null-to-default fallback as the other typed readers.
    return getDataStore().data().firstOrError().map(value -> value.get(key))
        .onErrorReturnItem(defaultVal).blockingGet();
  }

  public String getString(String KeyID, String default_value)
  {
    return getString(KeyID, default_value, false);
  }

  public String getString(String keyName, String defaultVal, boolean sharedPref)
  {
    if (ms_bDoUseDS && sharedPref == false)
    {
      // Starts as the default and is replaced by the map's value when one exists; it is only
      // compared when the map held the key.
      String stringBool = defaultVal;
      boolean wasValInMap = ms_myStringMapForDS.containsKey(keyName);
      if (wasValInMap)
      {
        stringBool = ms_myStringMapForDS.get(keyName);
      }
      Preferences.Key<String> key = PreferencesKeys.stringKey(keyName);

      if (isStringKeyExistInDS(key))
      {
        String value = getStringFromDS(key, defaultVal);
        // Strings are compared with equals, so only a change in content, not a different instance,
        // counts as a mismatch.
        if (wasValInMap && !value.equals(stringBool))
        {
          // The DataStore read can lag behind the last write, so prefer the in-memory value.
          Logger.v("Settings: getString(), DataStore value not updated for: "
              + String.format("%s, %s was: %s", keyName, value, stringBool));
          value = stringBool;
        }

        return value;
      }
      else
      {
        String value = defaultVal;
        // Migration fallback: a SharedPreferences value is preferred, and the chosen value is then
        // copied into DataStore.
        if (ms_sharedPreferences.contains(keyName))
        {
          value = ms_sharedPreferences.getString(keyName, defaultVal);
        }
        putStringInDS(key, value); // Put it also in DS to get from there on the next get!

        return value;
      }
    }
    else
    {
      if (ms_sharedPreferences.contains(keyName))
      {
        return ms_sharedPreferences.getString(keyName, defaultVal);
      }
      else
      {
        // Persist the default so later reads find it.
        putString(keyName, defaultVal, true);

        return defaultVal;
      }
    }
  }

  public String getString(int KeyID, String defValue)
  {
    return getString(KeyID, defValue, false);
  }

  public String getString(int KeyID, String defaultVal, boolean sharedPref)
  {
    return getString(m_Context.getString(KeyID), defaultVal, sharedPref);
  }

  void putLongInDS(Preferences.Key<Long> key, final long value)
  {
    // Map first, then the asynchronous update, matching the other put*InDS methods.
    ms_myLongMapForDS.put(key.getName(), value);
    getDataStore().updateDataAsync(prefsIn ->
    {
      MutablePreferences mutablePreferences = prefsIn.toMutablePreferences();
      Long current = prefsIn.get(key);
      mutablePreferences.set(key, value);

      return Single.just(mutablePreferences);
    });
  }

  void putLongInDS(String keyName, long value)
  {
    putLongInDS(PreferencesKeys.longKey(keyName), value);
  }

  /**
   * Unlike the other typed setters, this has no sharedPref flag and routes only on ms_bDoUseDS.
   */
  public void putLong(String keyName, long value)
  {
    if (ms_bDoUseDS)
    {
      putLongInDS(keyName, value);
    }
    else
    {
      Logger.i("Settings: putLong(), SharedPreferences.Editor key: "
          + String.format("%s %d", keyName, value));

      getSharedPreferences().edit().putLong(keyName, value).apply();
    }
  }

  public void putLong(int resourceId, long nValue)
  {
    putLong(m_Context.getString(resourceId), nValue);
  }

  long getLongFromDS(Preferences.Key<Long> key, long defaultVal)
  {
    return getDataStore().data().firstOrError().map(value -> value.get(key))
        .onErrorReturnItem(defaultVal).blockingGet();
  }

  /**
   * Same flow as getInt: the map overrides a lagging DataStore value, and a key missing from
   * DataStore is copied in from SharedPreferences or the default.
   */
  public long getLong(String keyName, long defaultVal)
  {
    if (ms_bDoUseDS)
    {
      // Placeholder only; it is compared just when the map supplied a real value.
      long valueBool = -99999;
      boolean wasValInMap = ms_myLongMapForDS.containsKey(keyName);
      if (wasValInMap)
      {
        valueBool = ms_myLongMapForDS.get(keyName);
      }
      Preferences.Key<Long> key = PreferencesKeys.longKey(keyName);

      if (isLongKeyExistInDS(key))
      {
        long value = getLongFromDS(key, defaultVal);
        if (wasValInMap && value != valueBool)
        {
          // The DataStore read can lag behind the last write, so prefer the in-memory value.
          Logger.v("Settings: getLong(), DataStore value not updated for: "
              + String.format("%s, %,d was: %,d", keyName, value, valueBool));
          value = valueBool;
        }

        return value;
      }
      else
      {
        long value = defaultVal;
        if (ms_sharedPreferences.contains(keyName))
        {
          value = ms_sharedPreferences.getLong(keyName, defaultVal);
        }
        putLongInDS(key, value); // Put it also in DS to get from there on the next get!

        return value;
      }
    }
    else
    {
      if (ms_sharedPreferences.contains(keyName))
      {
        return ms_sharedPreferences.getLong(keyName, defaultVal);
      }
      else
      {
        // Persist the default so later reads find it.
        putLong(keyName, defaultVal);

        return defaultVal;
      }
    }
  }

  public long getLong(int resourceId, long defaultVal)
  {
    return getLong(m_Context.getString(resourceId), defaultVal);
  }

  /**
   * Maps the cache index 0 to 6 to a prayer-name string resource; any other index is logged and
   * gives -1.
   */
  private int getPrayerNameId(int nIndex)
  {
    int nId;
    switch (nIndex)
    {
    case 0:
      nId = R.string.prayer_fajr_name;
      break;
    case 1:
      nId = R.string.prayer_shurooq_name;
      break;
    case 2:
      nId = R.string.prayer_dhuhr_name;
      break;
    case 3:
      nId = R.string.prayer_asr_name;
      break;
    case 4:
      nId = R.string.prayer_sunset_name;
      break;
    case 5:
      nId = R.string.prayer_maghrib_name;
      break;
    case 6:
      nId = R.string.prayer_ishaa_name;
      break;
    default:
      // Shouldn't happen.
      Logger.e("Settings: getPrayerNameId(), Invalid prayerId:" + nIndex);
      nId = -1;
      break;
    }

    return nId;
  }

  /**
   * Since && binds tighter than ||, the cache is refilled when slot 0 is empty and a Context with
   * resources exists, or when the Context's locale is not the same object as the cached one. All
   * seven names are then reloaded together. nIndex must be 0 to 6, or the array access throws.
   */
  public String getPrayerName(int nIndex)
  {
    if (m_sPrayerNames[0] == null && m_Context != null && m_Context.getResources() != null
        || m_sPrayerNamesLocale != LanguageUtils.getLocaleOfContext(m_Context))
    {
      m_sPrayerNamesLocale = LanguageUtils.getLocaleOfContext(m_Context);

      for (int i = 0; i < 7; i++)
      {
        m_sPrayerNames[i] = m_Context.getString(getPrayerNameId(i));
      }
    }

    // A slot that is still null comes back as an empty string rather than null.
    return m_sPrayerNames[nIndex] == null ? "" : m_sPrayerNames[nIndex];
  }

  public int getTimeFormat()
  {
    // Read through the DataStore path, so with DataStore on this value is copied there on first
    // use.
    return getInt("preference_time_format", 50);
  }
}
