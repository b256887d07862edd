/*
 * Stores typed preferences with Jetpack DataStore as the main store, SharedPreferences as the
 * source that seeds it, and static per-type HashMaps holding the last value written for each key.
 * With useDataStore set, a read with reload false (long reads have no reload flag) blocks on
 * DataStore's first snapshot. A key missing there is filled from SharedPreferences or the default
 * and written back; a key present there is checked against the cache, whose value wins on mismatch
 * because an asynchronous write may not have landed yet. Writes update the cache and then start a
 * DataStore update that retries busy SQLite errors while the value is still the latest. Reads and
 * writes with reload true use SharedPreferences directly. The stores, caches and prayer-name table
 * are static, so every subclass instance shares them.
 */
package app.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteException;

import com.solroren.utils.LanguageUtils;
import app.res2.RawResources;
import app.res2.StringResources;
import app.util2.AppConfig;
import app.util2.LogFileManager;

import java.util.HashMap;
import java.util.Locale;
import java.util.Objects;

import androidx.datastore.preferences.core.MutablePreferences;
import androidx.datastore.preferences.core.Preferences;
import androidx.datastore.preferences.core.Preferences.Key;
import androidx.datastore.preferences.core.PreferencesKeys;
import androidx.datastore.preferences.rxjava3.RxPreferenceDataStoreBuilder;
import androidx.datastore.rxjava3.RxDataStore;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;

public abstract class SettingsBase {
    /**
     * Package name plus "_preferences", the file name Android's PreferenceManager uses for an
     * app's default shared preferences.
     */
    final String prefsName;
    protected Context context;
    /**
     * One DataStore per process, built on first use; DataStore allows only one active instance per
     * file, so the field is static.
     */
    private static RxDataStore<Preferences> dataStore;

    /**
     * One slot per prayer id 0 to 6, filled lazily by getPrayerName and refilled when the context
     * locale changes.
     */
    static private final String[] prayerNames ={ null, null, null, null, null, null, null };
    private static Locale locale;
    /**
     * Opened by the first constructed instance and reused by all later ones, whichever context
     * they carry.
     */
    protected static SharedPreferences prefs;
    private static boolean useDataStore =true;

    /**
     * Keyed by preference key name, holding the last value written through the DataStore path as
     * Boolean, Integer, Long or String respectively. Reads prefer these over a differing DataStore
     * value, and the retry logic uses them to drop stale writes.
     */
    static HashMap boolCache =new HashMap();
    static HashMap intCache =new HashMap();
    static HashMap stringCache =new HashMap();
    static HashMap longCache =new HashMap();

    static int shortDelay = AppConfig.debug ? 1 : 2, longDelay = AppConfig.debug ? 3 : 30;

    /**
     * Holds this instance's pending DataStore update subscriptions until clearDisposables runs.
     */
    private final CompositeDisposable disposables=new CompositeDisposable();

    public static final int appNameRes = RawResources.abdul_baset;

    /**
     * getSharedPreferences runs here because the getters touch prefs directly and would fail if it
     * were still null.
     */
    SettingsBase(Context context) {
        this.context=context;
        prefsName = context.getPackageName() + "_preferences";
        getSharedPreferences();
    }

    SharedPreferences getSharedPreferences() {
        if (prefs == null) {
            LogFileManager.logDebug("SettingsBase: getSharedPreferences(), Getting one from System");
            // Mode 0 is MODE_PRIVATE.
            prefs = context.getSharedPreferences(prefsName, 0);
        }
        return prefs;
    }

    public String getStringById(final int stringId, final String defaultValue, final boolean reload) {
        // Resolves the resource id to its string and uses that as the preference key.
        String key = context.getString(stringId);
        return getStringValue(key, defaultValue, reload);
    }
    public String getStringDefault(String key, String defaultValue) {
        return getStringValue(key, defaultValue, false);
    }
    /**
     * Worked case: if stringCache holds "a" for the key while DataStore still returns an older
     * "b", the mismatch is logged and "a" is returned.
     */
    public String getStringValue(String key, String defaultValue, boolean reload) {
        String result;
        if (useDataStore && !reload) {
            String dsDefault = defaultValue;
            boolean cached = stringCache.containsKey(key);
            if (cached) {
                dsDefault = (String) stringCache.get(key);
            }
            Preferences.Key dsKey = PreferencesKeys.stringKey(key);
            // The contains check and the read below each block separately on DataStore's first
            // snapshot.
            if (containsStringInDs(dsKey)) {
                String value = getStringFromDs(dsKey, defaultValue);
                if (cached && !value.equals(dsDefault)) {
                    LogFileManager.logVerbose("Settings: getString(), DataStore value not updated for: " + String.format("%s, %s should be: %s", key, value, dsDefault));
                    result=dsDefault;
                } else {
                    result=value;
                }
            } else {
                // A key absent from DataStore is seeded from SharedPreferences, or else the
                // default. That value then goes into the cache and an asynchronous DataStore
                // write, so the next read finds it there.
                String k = key;
                result=defaultValue;
                if (prefs.contains(k)) {
                    result = prefs.getString(k, defaultValue);
                }
                cacheString(dsKey, result);
            }
        } else {
            String k=key;
            String d=defaultValue;
            if (prefs.contains(key)) {
                result=prefs.getString(k, d);
            } else {
                result=defaultValue;
                // Writing the default with reload true stores it in SharedPreferences, so later
                // reads see the key as present.
                putStringValue(key, result, true);
            }
        }
        // A null result falls back to defaultValue, which itself may be null.
        return result==null ? defaultValue : result;
    }

    String getStringFromDs(Key dsKey, String defaultValue) {
        String value;
        if (defaultValue==null) {
            LogFileManager.logWarning("Settings: getStringFromDS(), default value is null");
        }
        // blockingGet holds the calling thread until DataStore emits, and defaultIfEmpty only
        // covers a stream that completes with no snapshot. Callers check containsStringInDs first,
        // so the key is expected to be present.
        value = getDataStore().data().firstElement().map(dataStore -> getStringFromStore(dsKey, dataStore)).defaultIfEmpty(defaultValue).blockingGet();
        return value;
    }

    public int getTimeFormat() {
        // Same key and default as MiniSettings.getTimeFormatStyle, but the stored code is returned
        // without its mapping.
        return getIntDefault("preference_time_format", 50);
    }
    public boolean containsBooleanInDs(Key dsKey) {
        // Blocks until DataStore emits its first snapshot, then checks for the key in it.
        return getDataStore().data().firstElement().map(dataStore -> containsBoolean(dsKey, dataStore)).blockingGet();
    }
    public static Boolean containsBoolean(Key key, Preferences dataStore) {
        return dataStore.contains(key);
    }
    /**
     * Goes through SharedPreferences only. A present key is read with reload true, and a missing
     * key has its default written there; DataStore is neither read nor written.
     */
    public boolean getBoolean(String key, boolean defaultValue) {
        boolean ret;
        if (prefs.contains(key)) {
            ret=getBooleanValue(key, defaultValue, true);
        } else {
            ret=defaultValue;
            putBooleanValue(key, defaultValue, true);
        }
        return ret;
    }

    public boolean containsIntInDs(Key dsKey) {
        return getDataStore().data().firstElement().map(dataStore -> containsInt(dsKey, dataStore)).blockingGet();
    }
    public boolean containsLongInDs(Key dsKey) {
        return getDataStore().data().firstElement().map(dataStore -> containsLong(dsKey, dataStore)).blockingGet();
    }
    public boolean containsStringInDs(Key dsKey) {
        return getDataStore().data().firstElement().map(dataStore -> containsString(dsKey, dataStore)).blockingGet();
    }
    float parseFloatOrDefault(String valueStr, float defaultValue) {
        // parses "flag;value": when the flag part reads as true, the value part is parsed as a float. Otherwise, the default is returned.
        float value;
        String[] parts = valueStr.split(";");
        boolean ignoreValue = true;
        // E.g. "true;1.5" gives 1.5 and "true;x" gives -99999. "false;1.5" or "yes;1.5" gives the
        // default, and so does a one-character flag such as "t;1.5", since the flag must be at
        // least two characters long.
        if (parts.length >= 2 && parts[0].length() > 1) {
            ignoreValue = !Boolean.parseBoolean(parts[0]);
            if (!ignoreValue) {
                try {
                    value = Float.parseFloat(parts[1]);
                    return value;
                } catch (NumberFormatException e) {
                    LogFileManager.logError("Settings: parseBoolFloatForFloat(), Invalid int value for: "+valueStr);
                }
                value = -99999f;
                return value;
            }
        }
        return defaultValue;
    }
    int parseIntValue(String valueStr) {
        // parses the value part of "flag;value" as an int; returns -99999 when it cannot be read
        int value;
        String[] parts = valueStr.split(";");
        // Only the flag's length is checked, not its value. "no;7" gives 7, "ab;2.5" gives 2 after
        // logging the lost fraction, and "ab;z" or a single part "7" gives -99999.
        if (parts.length >= 2 && parts[0].length() > 1) {
            try {
                value = Integer.parseInt(parts[1]);
                return value;
            } catch (NumberFormatException e) {
                try {
                    // try reading a float and then convert to int
                    float floatValue = Float.parseFloat(parts[1]);
                    value = (int) floatValue;
                    if (floatValue != value) {
                        // we lost data
                        LogFileManager.logError("Settings: parseBoolIntForInt(), int value had fraction for: "+valueStr);
                    }
                    return value;
                } catch (NumberFormatException f) {
                    LogFileManager.logError("Settings: parseBoolIntForInt(), Invalid int value for: "+valueStr);
                }
            }
        }
        return -99999;
    }
    boolean parseBoolValue(String valueStr, boolean defaultValue) {
        // parses the flag part of "flag;value" as a boolean. Otherwise, the default is returned.
        String[] parts = valueStr.split(";");
        // E.g. "TRUE;0" gives true, since parseBoolean ignores case. "no;5" gives false, and
        // "true" alone, with no separator, gives the default.
        if (parts.length >= 2 && parts[0].length() > 1) {
            boolean value = Boolean.parseBoolean(parts[0]);
            return value;
        }
        return defaultValue;
    }
    public void putBoolean(String key, boolean value) {
        putBooleanValue(key, value, false);
    }
    public void putBooleanValue(String key, boolean value, boolean reload) {
        // reload true sends the write to SharedPreferences, which the read paths use to record
        // defaults; apply commits in the background.
        if (useDataStore && !reload) {
            putBooleanInStore(key, value);
        } else {
            LogFileManager.logInfo("Settings: putBoolean(), SharedPreferences.Editor key: " + String.format("%s %b", key, value));
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putBoolean(key, value).apply();
        }
    }
    void putBooleanInStore(String key, boolean value) {
        cacheBoolean(PreferencesKeys.booleanKey(key), value);
    }
    void cacheBoolean(Key dsKey, boolean value) {
        final String dsKeyName = dsKey.getName();
        // The cache is updated before the DataStore write starts, so reads that race the write
        // already see the new value, and so does the retry staleness check.
        boolCache.put(dsKeyName, value);
        // Starts at attempt 0 with at most 3 attempts in total.
        updatePreferenceWithRetry(dsKey, value, 0, 3);
    }
    public void putIntById(int keyId, int value) {
        putIntById(keyId, value, false);
    }
    public void putIntById(int keyId, int value, boolean reload) {
        String key = context.getString(keyId);
        putIntValue(key, value, reload);
    }
    void putInt(String key, int value) {
        putIntValue(key, value, false);
    }
    void putIntValue(String key, int value, boolean reload) {
        if (useDataStore && !reload) {
            putIntInStore(key, value);
        } else {
            LogFileManager.logInfo("Settings: putInt(), SharedPreferences.Editor key: " + String.format("%s %d", key, value));
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putInt(key, value).apply();
        }
    }
    void putIntInStore(String key, int value) {
        cacheInt(PreferencesKeys.intKey(key), value);
    }
    void cacheInt(Key dsKey, int value) {
        final String dsKeyName = dsKey.getName();
        intCache.put(dsKeyName, value);
        updatePreferenceWithRetry(dsKey, value, 0, 3);
    }
    public void putLongById(int keyId, long value) {
        String key = context.getString(keyId);
        putLong(key, value);
    }
    /**
     * No reload flag here, so the choice follows useDataStore alone; getLongValue's
     * SharedPreferences branch writes its default through this method.
     */
    public void putLong(String key, long value) {
        if (useDataStore) {
            putLongInStore(key, value);
        } else {
            LogFileManager.logInfo("SettingsBase: putLong(), SharedPreferences.Editor key: " + String.format("%s %l", key, value));
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putLong(key, value).apply();
        }
    }
    void putLongInStore(String key, long value) {
        cacheLong(PreferencesKeys.longKey(key), value);
    }
    void cacheLong(Key dsKey, long value) {
        final String dsKeyName = dsKey.getName();
        longCache.put(dsKeyName, value);
        updatePreferenceWithRetry(dsKey, value, 0, 3);
    }
    public void putString(String key, String value) {
        putStringValue(key, value, false);
    }
    public void putStringValue(String key, String value, boolean reload) {
        // A null value is only logged and still goes on to the cache or to SharedPreferences,
        // where putString with null removes the key.
        if (value==null) {
            LogFileManager.logWarning("Settings: putString(), value is null for key: "+key);
        }
        if (useDataStore && !reload) {
            putStringInStore(key, value);
        } else {
            LogFileManager.logInfo("Settings: putString(), SharedPreferences.Editor key: " + String.format("%s %s", key, value));
            SharedPreferences.Editor editor = getSharedPreferences().edit();
            editor.putString(key, value).apply();
        }
    }
    void putStringInStore(String key, String value) {
        cacheString(PreferencesKeys.stringKey(key), value);
    }
    void cacheString(Key dsKey, String value) {
        if (value == null) {
            LogFileManager.logWarning("Settings: putStringInDS(), value is null");
        }
        final String dsKeyName = dsKey.getName();
        stringCache.put(dsKeyName, value);
        updatePreferenceWithRetry(dsKey, value, 0, 3);
    }
    public void clearDisposables() {
        LogFileManager.logInfo("SettingsBase: clearDisposables(), size: "+disposables.size());
        // clear disposes every subscription held so far but leaves the composite usable for later
        // writes; values already in the caches are kept.
        disposables.clear();
    }

    private int getPrayerNameId(int prayerId) {
        // Ids 0 to 6 map to the seven prayer-name resources; any other id is logged and yields -1.
        switch (prayerId) {
            case 0:
                return StringResources.prayer_fajr_name;

            case 1:
                return StringResources.prayer_shurooq_name;

            case 2:
                return StringResources.prayer_dhuhr_name;

            case 3:
                return StringResources.prayer_asr_name;

            case 4:
                return StringResources.prayer_sunset_name;

            case 5:
                return StringResources.prayer_maghrib_name;

            case 6:
                return StringResources.prayer_ishaa_name;
        }
        LogFileManager.logError("SettingsBase: getPrayerNameId(), Invalid prayerId:"+prayerId);
        return -1;
    }
    public boolean getBooleanDefault(String key, boolean defaultValue) {
        return getBooleanValue(key, defaultValue, false);
    }
    public boolean getBooleanValue(String key, boolean defaultValue, boolean reload) {
        boolean value;
        if (useDataStore && !reload) {
            // dsDefault is only compared when the key is cached, and in that case it has just been
            // overwritten from boolCache, so its starting value never decides the result.
            boolean dsDefault = defaultValue;
            boolean cached=boolCache.containsKey(key);
            if (cached) {
                dsDefault=(Boolean)boolCache.get(key);
            }
            Preferences.Key dsKey = PreferencesKeys.booleanKey(key);
            if (containsBooleanInDs(dsKey)) {
                // prefer value in DataStore but log if non-persistent, i.e. take the value in boolCache, when for some
                // reason a value could not be updated in DataStore
                value=getBooleanFromDs(dsKey, defaultValue);
                if (cached && value != dsDefault) {
                    LogFileManager.logVerbose("Settings: getBoolean(), DataStore value not updated for: " + String.format("%s, %b should be: %b", key, value, dsDefault));
                    value=dsDefault;
                }
            } else {
                // get default value from shared preferences and remember it in dataStore
                if (prefs.contains(key)) {
                    value=prefs.getBoolean(key, defaultValue);
                } else {
                    value=defaultValue;
                }
                cacheBoolean(dsKey, value);
            }
        } else {
            // The reload path reads SharedPreferences and, for a missing key, records the default
            // there with another reload write.
            if (prefs.contains(key)) {
                value=prefs.getBoolean(key, defaultValue);
            } else {
                value=defaultValue;
                putBooleanValue(key, value, true);
            }
        }
        return value;
    }

    boolean getBooleanFromDs(Key dsKey, boolean defaultValue) {
        boolean value;
        // Same blocking first-snapshot read as getStringFromDs, with the value cast to Boolean.
        value = getDataStore().data().firstElement().map(dataStore -> getBooleanFromStore(dsKey, dataStore)).defaultIfEmpty(defaultValue).blockingGet();
        return value;
    }
    RxDataStore<Preferences> getDataStore() {
        // Built from the first caller's context with a fixed file name; later instances reuse it
        // even if their context differs.
        if (dataStore==null) {
            LogFileManager.logDebug("SettingsBase: getDataStore(), data store was null");
            dataStore = new RxPreferenceDataStoreBuilder(context, "settingsxxx002").build();
        }
        return dataStore;
    }
    public int getIntById(int keyId, int defaultValue) {
        return getIntValueById(keyId, defaultValue, false);
    }
    public int getIntValueById(int keyId, int defaultValue, boolean reload) {
        String key = context.getString(keyId);
        return getIntValue(key, defaultValue, reload);
    }
    int getIntDefault(String key, int defaultValue) {
        return getIntValue(key, defaultValue, false);
    }
    /**
     * Worked case: after putInt(k, 5) whose DataStore write has not finished, DataStore still
     * holds 3 while intCache holds 5, so the mismatch is logged and 5 is returned; once the write
     * lands, both agree.
     */
    int getIntValue(String key, int defaultValue, boolean reload) {
        int value;
        if (useDataStore && !reload) {
            int dsDefault = -99999;
            boolean cached=intCache.containsKey(key);
            if (cached) {
                dsDefault=(Integer)intCache.get(key);
            }
            Preferences.Key dsKey = PreferencesKeys.intKey(key);
            if (containsIntInDs(dsKey)) {
                // prefer value in DataStore but log if non-persistent, i.e. take the value in intCache, when for some
                // reason a value could not be updated in DataStore
                value=getIntFromDs(dsKey, defaultValue);
                if (cached && value != dsDefault) {
                    LogFileManager.logVerbose("Settings: getInt(), DataStore value not updated for: " + String.format("%s, %d should be: %d", key, value, dsDefault));
                    value=dsDefault;
                }

            } else {
                // get default value from shared preferences and remember it in dataStore
                if (prefs.contains(key)) {
                    value=prefs.getInt(key, defaultValue);
                } else {
                    value=defaultValue;
                }
                cacheInt(dsKey, value);
            }
        } else {
            if (prefs.contains(key)) {
                value=prefs.getInt(key, defaultValue);
            } else {
                value=defaultValue;
                putIntValue(key, value, true);
            }
        }
        return value;
    }
    int getIntFromDs(Key dsKey, int defaultValue) {
        int value = getDataStore().data().firstElement().map(dataStore -> getIntFromStore(dsKey, dataStore)).defaultIfEmpty(defaultValue).blockingGet();
        return value;
    }
    public long getLongById(int keyId, long defaultValue) {
        String key = context.getString(keyId);
        return getLongValue(key, defaultValue);
    }
    /**
     * Has no reload flag, so with useDataStore set every long read takes the DataStore path,
     * blocking on the first snapshot once for the contains check and once for the value.
     */
    public long getLongValue(String key, long defaultValue) {
        long value;
        if (useDataStore) {
            long dsDefault = -99999;
            boolean cached=longCache.containsKey(key);
            if (cached) {
                dsDefault=(Long)longCache.get(key);
            }
            Preferences.Key dsKey = PreferencesKeys.longKey(key);
            if (containsLongInDs(dsKey)) {
                // prefer value in DataStore but log if non-persistent, i.e. take the value in longCache, when for some
                // reason a value could not be updated in DataStore
                value=getLongFromDs(dsKey, defaultValue);
                if (cached && value != dsDefault) {
                    LogFileManager.logVerbose("SettingsBase: getLong(), DataStore value not updated for: " + String.format("%s, %,d should be: %,d", key, value, dsDefault));
                    value=dsDefault;
                }

            } else {
                // get default value from shared preferences and remember it in dataStore
                if (prefs.contains(key)) {
                    value=prefs.getLong(key, defaultValue);
                } else {
                    value=defaultValue;
                }
                cacheLong(dsKey, value);
            }
        } else {
            if (prefs.contains(key)) {
                value=prefs.getLong(key, defaultValue);
            } else {
                value=defaultValue;
                // This branch runs with useDataStore cleared, so putLong also writes to
                // SharedPreferences and the default is recorded there.
                putLong(key, value);
            }
        }
        return value;
    }
    long getLongFromDs(Key dsKey, long defaultValue) {
        long value = getDataStore().data().firstElement().map(dataStore -> getLongFromStore(dsKey, dataStore)).defaultIfEmpty(defaultValue).blockingGet();
        return value;
    }

    /**
     * True only for a SQLiteException whose message contains one of the three markers; any other
     * error, or a null message, is not retried.
     */
    private boolean isBusyError(Throwable e) {
        if (e instanceof SQLiteException) {
            String message = e.getMessage();
            return message != null && (message.contains("3850") || message.contains("POSIX Error : 11") || message.contains("busy"));
        }
        return false;
    }

    public String getPrayerName(int prayerId) {
        // Names are loaded when the table is empty and the context has resources, or when the
        // context's locale is not the same object as the cached one. The comparison is by
        // reference, so an equal but distinct Locale also triggers a reload.
        if ((prayerNames[0]==null && context!=null && context.getResources()!=null)
                || locale!=LanguageUtils.getLocaleOfContext(context)) {
            locale=LanguageUtils.getLocaleOfContext(context);
            for (int i=0; i< prayerNames.length; i++) {
                prayerNames[i]= context.getString(getPrayerNameId(i));
            }
        }
        // prayerId must be 0 to 6, otherwise the array index throws; an empty slot comes back as
        // "".
        String name =prayerNames[prayerId];
        return name==null?"":name;
    }

    // writes the value asynchronously to DataStore, retrying on busy errors
    private void updatePreferenceWithRetry(Key dsKey, Object newValue, int attempt, int maxAttempts) {
        // Success is ignored, and an error hands the same attempt number to retryUpdate; the
        // subscription joins this instance's disposables.
        Disposable disposable = getDataStore().updateDataAsync(dataStore -> writeToStore(dsKey, newValue, dataStore))
                .subscribe(dataStore -> onUpdateSuccess(dataStore),
                        error -> retryUpdate(this, attempt, maxAttempts, dsKey, newValue, error));
        disposables.add(disposable);
    }

    /**
     * Copies the current snapshot into MutablePreferences, sets the key and returns it, and
     * DataStore persists the returned preferences as the new data. The raw Key lets one method
     * write any type, so the value's type must match the key's.
     */
    public static Single<Preferences> writeToStore(Key dsKey, Object value, Preferences dataStore) {
        MutablePreferences mutablePreferences = dataStore.toMutablePreferences();
        mutablePreferences.set(dsKey, value);
        Single<Preferences> result=Single.just(mutablePreferences);
        return result;
    }

    public static Boolean containsLong(Key key, Preferences dataStore) {
        return dataStore.contains(key);
    }
    public static Boolean getBooleanFromStore(Key key, Preferences dataStore) {
        // The DataStore readers call these getters only after the matching contains check found
        // the key.
        Object value = dataStore.get(key);
        return (Boolean) value;
    }
    public static void onUpdateSuccess(Preferences dataStore) {
    }
    public static Integer getIntFromStore(Key key, Preferences dataStore) {
        Object value = dataStore.get(key);
        return (Integer) value;
    }
    public static String getStringFromStore(Key key, Preferences dataStore) {
        Object value = dataStore.get(key);
        return (String) value;
    }
    public static Boolean containsInt(Key key, Preferences dataStore) {
        return dataStore.contains(key);
    }
    public static Long getLongFromStore(Key key, Preferences dataStore) {
        Object value = dataStore.get(key);
        return (Long) value;
    }
    public static Boolean containsString(Key key, Preferences dataStore) {
        return dataStore.contains(key);
    }

    private static boolean isLatestValue(String keyName, Object value) {
        // The cache is picked by the value's runtime type: Boolean, Integer and Long use their own
        // maps, and anything else, including a String or null, uses stringCache.
        HashMap cache = value instanceof Boolean ? boolCache : value instanceof Integer ? intCache
                : value instanceof Long ? longCache : stringCache;
        // Objects.equals makes this false once a different value has been written to the same key;
        // a rewrite of the same value keeps it true.
        return Objects.equals(cache.get(keyName), value);
    }

    public static void retryUpdate(SettingsBase self, int attempt, int maxAttempts, Key dsKey, Object newValue, Throwable error) {
        // Worked case with maxAttempts 3: attempt 0 fails busy, waits 100 ms, then attempt 1 runs;
        // it fails busy, waits 200 ms, then attempt 2 runs. That failure does not pass the attempt
        // < 2 check and is logged as failed after 3 attempts. A non-busy error is logged at once.
        if (self.isBusyError(error) && attempt < maxAttempts - 1) {
            int nextAttempt = attempt + 1;
            final long delay = nextAttempt * 100L;
            LogFileManager.logWarning("SettingsBase: updatePreferenceValueWithDelayedRetry(),  for: " + dsKey.getName()
                    + ", Attempt " + nextAttempt + " failed, retrying in " + delay + "ms");
            // Each retry waits on a new plain thread, so the delay never holds the thread that
            // reported the error.
            new Thread(() -> {
                try {
                    Thread.sleep(delay);
                    // A retry is skipped when the cache now holds a different value for the key,
                    // so an older value cannot overwrite a newer write that has its own update in
                    // flight.
                    if (isLatestValue(dsKey.getName(), newValue)) {
                        self.updatePreferenceWithRetry(dsKey, newValue, attempt + 1, maxAttempts);
                    }
                } catch (InterruptedException ie) {
                    // Restores the interrupt flag; the pending retry is dropped.
                    Thread.currentThread().interrupt();
                }
            }).start();
        } else {
            LogFileManager.logError("SettingsBase: updatePreferenceValueWithDelayedRetry(), " +
                    "Failed for: " + dsKey.getName() +
                    ", after " + (attempt + 1) + " attempts" +
                    ", error: " + error);
        }
    }
}
