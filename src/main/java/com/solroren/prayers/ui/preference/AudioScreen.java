/*
 * Builds the settings screen for prayer-alert sounds: which tone plays before, at and after each
 * azan, for wake-up, and whether sounds are muted or one azan is shared by all five prayers. The
 * activity wraps its context in the chosen locale, draws edge-to-edge with light system bars, and
 * hosts the preference fragment in the content view, padded by the system-bar insets. The fragment
 * fills each tone list with labels from an array resource and string values from raw-resource ids,
 * then wires checkbox listeners that report usage flags. Three helpers share the preference fields
 * and decide which tone lists are enabled: mute turns them off, unified picks between the single
 * azan list and the per-prayer lists, and a license check gates the wake-up list.
 */
package com.solroren.prayers.ui.preference;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceFragmentCompat;

import app.res2.ArrayResources;
import app.res2.DrawableResources;
import app.res2.RawResources;
import app.res2.XmlResources;
import com.solroren.prayers.FeatureNew;
import app.settings.Protection;
import app.settings.RemindersMiniSettings;
import app.util2.AppConfig;
import app.util2.LogFileManager;
import app.util2.UsageHelper;

import com.solroren.prayers.ui.view.RingtonePreference;

import com.solroren.utils.LanguageUtils;

/**
 * Locale, window styling and title live here, and the tone settings themselves live in the nested
 * fragment.
 */
public class AudioScreen extends AppCompatActivity {
    /**
     * Set to this in onCreate and read only by resetTitle, so it is null before onCreate runs.
     */
    private Activity activity;

    /**
     * The fields are filled by initPreferences and then reused by the enable-state helpers, so
     * those helpers can only run after initPreferences.
     */
    public static class AudioPreferenceFragment extends PreferenceFragmentCompat {
        private RingtonePreference beforeAzanPref;
        private RingtonePreference afterAzanPref;
        private RingtonePreference wakeupPref ;
        private RingtonePreference azanPref ;
        private RingtonePreference azanFajrPref ;
        private RingtonePreference azanDhuhrPref ;
        private RingtonePreference azanAsrPref ;
        private RingtonePreference azanMaghribPref ;
        private RingtonePreference azanIshaaPref;
        private CheckBoxPreference unifiedAzanPref;
        private CheckBoxPreference muteSoundsPref;
        /**
         * Package-private and assigned in onCreatePreferences, and every RemindersMiniSettings,
         * LanguageUtils, Protection and usage-report call in this fragment reads it.
         */
        Activity activity;
        /**
         * addPreferencesFromResource must come first, because every findPreference call below
         * searches the hierarchy it inflates and returns null for a missing key.
         */
        private void initPreferences() {

            addPreferencesFromResource(XmlResources.audio_preference);

            RemindersMiniSettings rms = RemindersMiniSettings.getInstance(activity);
            // The ids are turned into strings because entry values are strings, and the same alarm
            // ids are reused by the before, after and wake-up lists.
            String alarm1Id = String.valueOf(rms.getResIdForCode(RawResources.alarm1));

            String alarm2Id = String.valueOf(rms.getResIdForCode(RawResources.alarm2));
            String alarm3Id = String.valueOf(rms.getResIdForCode(RawResources.alarm3));

            // This list is used without a null check, and the helpers below call setEnabled on
            // every tone field directly, so each of those keys must exist in audio_preference.
            beforeAzanPref = (RingtonePreference) findPreference("preference_audio_before_azan");
            String[] beforeAzanRawEntries = getResources().getStringArray(ArrayResources.array_tones_before_azan_entries);
            beforeAzanPref.setEntries(LanguageUtils.fixNumbersToArOrHindiForArray(activity, beforeAzanRawEntries));

            // Position 0 is "-1" and the rest follow the label array in order, so labels and
            // values must stay the same length and order. For example, a stored value equal to
            // alarm2Id gives the third label.
            beforeAzanPref.setEntryValues(new String[]{
                    String.valueOf(-1)
                    , alarm1Id
                    , alarm2Id
                    , alarm3Id
            });

            // The summary shows the label of the stored value when the screen opens.
            beforeAzanPref.setSummary(beforeAzanPref.getEntry());
            // Only this list resets its summary in a change listener; the other tone lists set
            // their summary once during setup. Returning true lets the new value be saved.
            beforeAzanPref.setOnPreferenceChangeListener((preference, newValue) -> {
                beforeAzanPref.setSummary(beforeAzanPref.getEntry());
                return true;
            });

            // These three ids are the values for the shared azan list and for the Dhuhr, Asr,
            // Maghrib and Isha lists.
            String abdelBasitId = String.valueOf(rms.getResIdForCode(RawResources.abdul_baset));
            String madinaId = String.valueOf(rms.getResIdForCode(RawResources.medina));
            String takbeerId = String.valueOf(rms.getResIdForCode(RawResources.takbeer));

            azanPref = (RingtonePreference) findPreference("preference_audio_azan");
            if(azanPref != null){
                // The azan and Fajr entry arrays are passed as they are, while the before, after
                // and wakeup arrays go through LanguageUtils.fixNumbersToArOrHindiForArray.
                azanPref.setEntries(getResources().getStringArray(ArrayResources.array_tones_azan_entries));
                azanPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        , abdelBasitId
                        , madinaId
                        , takbeerId});
                azanPref.setSummary(azanPref.getEntry());

            }

            // The after-azan list has five values, with the iqama tone ahead of the three alarms,
            // and its label array needs the same five positions.
            String iqamaId = String.valueOf(rms.getResIdForCode(RawResources.iqama));
            afterAzanPref = (RingtonePreference) findPreference("preference_audio_after_azan");
            if(afterAzanPref != null)
            {
                String[] afterAzanPrefRawEntries = getResources().getStringArray(ArrayResources.array_tones_after_azan_entries);
                afterAzanPref.setEntries(LanguageUtils.fixNumbersToArOrHindiForArray(activity, afterAzanPrefRawEntries));
                afterAzanPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        , iqamaId
                        , alarm1Id
                        , alarm2Id
                        , alarm3Id
                });
                afterAzanPref.setSummary(afterAzanPref.getEntry());
            }
            // The wake-up list takes the three alarms plus this id as its fifth and last value.
            String mesaharatyId = String.valueOf(rms.getResIdForCode(RawResources.z3_mesaharaty));
            wakeupPref = (RingtonePreference) findPreference("preference_audio_wakeup");
            if(wakeupPref != null)
            {
                String[] wakeupPrefRawEntries = getResources().getStringArray(ArrayResources.array_tones_wakeup_entries);
                wakeupPref.setEntries(LanguageUtils.fixNumbersToArOrHindiForArray(activity, wakeupPrefRawEntries));
                wakeupPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        ,alarm1Id
                        , alarm2Id
                        , alarm3Id
                        , mesaharatyId
                });
                wakeupPref.setSummary(wakeupPref.getEntry());
            }
            // Fajr has its own two recordings in place of the regular ones, but it still shares
            // takbeerId at position 3.
            String fajrMadinaId = String.valueOf(rms.getResIdForCode(RawResources.medina_fajr));
            String fajrAbdelBasitId = String.valueOf(rms.getResIdForCode(RawResources.z2_abdul_baset_fajr_sh));

            azanFajrPref = (RingtonePreference) findPreference("preference_audio_azan_fajr");
            if(azanFajrPref != null){
                azanFajrPref.setEntries(getResources().getStringArray(ArrayResources.array_tones_fajr_azan_entries));
                azanFajrPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        , fajrAbdelBasitId
                        , fajrMadinaId
                        , takbeerId});
                azanFajrPref.setSummary(azanFajrPref.getEntry());

            }

            // Dhuhr, Asr, Maghrib and Isha repeat the shared azan setup exactly, with the same
            // label array and the same four values.
            azanDhuhrPref = (RingtonePreference) findPreference("preference_audio_azan_dhuhr");
            if(azanDhuhrPref != null){
                azanDhuhrPref.setEntries(getResources().getStringArray(ArrayResources.array_tones_azan_entries));
                azanDhuhrPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        , abdelBasitId
                        , madinaId
                        , takbeerId});
                azanDhuhrPref.setSummary(azanDhuhrPref.getEntry());
            }

            azanAsrPref = (RingtonePreference) findPreference("preference_audio_azan_asr");
            if(azanAsrPref != null){
                azanAsrPref.setEntries(getResources().getStringArray(ArrayResources.array_tones_azan_entries));
                azanAsrPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        , abdelBasitId
                        , madinaId
                        , takbeerId});
                azanAsrPref.setSummary(azanAsrPref.getEntry());
            }

            azanMaghribPref = (RingtonePreference) findPreference("preference_audio_azan_maghrib");
            if(azanMaghribPref != null){
                azanMaghribPref.setEntries(getResources().getStringArray(ArrayResources.array_tones_azan_entries));
                azanMaghribPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        , abdelBasitId
                        , madinaId
                        , takbeerId});
                azanMaghribPref.setSummary(azanMaghribPref.getEntry());
            }

            azanIshaaPref = (RingtonePreference) findPreference("preference_audio_azan_ishaa");
            if(azanIshaaPref != null){
                azanIshaaPref.setEntries(getResources().getStringArray(ArrayResources.array_tones_azan_entries));
                azanIshaaPref.setEntryValues(new String[]{
                        String.valueOf(-1)
                        , abdelBasitId
                        , madinaId
                        , takbeerId});
                azanIshaaPref.setSummary(azanIshaaPref.getEntry());
            }

            // The handler updates the enabled lists first and then reports the flag. While muted
            // this checkbox is disabled, so it only changes when sounds are on.
            unifiedAzanPref = (CheckBoxPreference)findPreference("preference_audio_unified_azan");
            if(unifiedAzanPref != null)
            {
                unifiedAzanPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    String newValueSummary = newValue.toString();
                    // The new value is compared through its string form against
                    // AppConfig.TRUE_VALUE, so any value whose string differs counts as unchecked.
                    boolean isChecked = newValueSummary.equals(AppConfig.TRUE_VALUE);
                    applyUnifiedAzanState(isChecked);
                    if(newValue.toString().equals(AppConfig.TRUE_VALUE)) // newValue is true
                    {
                        // Both branches report the same AUDIO_UNIFIED id and differ only in the
                        // flag, which carries the new checked state.
                        int actionEvent = FeatureNew.AUDIO_UNIFIED.mId;
                        boolean actionValue = true;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    else // New value is false
                    {
                        int actionEvent = FeatureNew.AUDIO_UNIFIED.mId;
                        boolean actionValue = false;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    return true;
                });
            }

            // Also read directly after the listeners are wired, so this key must be present even
            // though it is null-checked here.
            muteSoundsPref = (CheckBoxPreference)findPreference("preference_audio_mute_sounds");
            if(muteSoundsPref != null)
            {
                muteSoundsPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    String newValueSummary = newValue.toString();
                    boolean isChecked = newValueSummary.equals(AppConfig.TRUE_VALUE);
                    // Passing the new value rather than isChecked matters here, because the
                    // checkbox still holds the old state while this listener runs.
                    applyMuteState(isChecked);
                    if(newValue.toString().equals(AppConfig.TRUE_VALUE)) // newValue is true
                    {
                        int actionEvent = FeatureNew.MUTE_ALL.mId;
                        boolean actionValue = true;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    else // New value is false
                    {
                        int actionEvent = FeatureNew.MUTE_ALL.mId;
                        boolean actionValue = false;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    return true;
                });
            }

            // This checkbox and the next three only report usage, with their own FeatureNew ids,
            // and never change which tone lists are enabled.
            CheckBoxPreference followRingerModePref = (CheckBoxPreference)findPreference("preference_audio_follow_ringermode");
            if(followRingerModePref != null)
            {
                followRingerModePref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if(newValue.toString().equals(AppConfig.TRUE_VALUE)) // newValue is true
                    {
                        int actionEvent = FeatureNew.FOLLOW_RINGER_MODE.mId;
                        boolean actionValue = true;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    else // New value is false
                    {
                        boolean actionValue = false;
                        int actionEvent = FeatureNew.FOLLOW_RINGER_MODE.mId;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    return true;
                });
            }

            // Reports AUDIO_VIBRATE_IN_SILENT_PERIOD with the new checked state.
            CheckBoxPreference alarmInSilentModePref = (CheckBoxPreference)findPreference("preference_audio_vibrate_in_silent");
            if(alarmInSilentModePref != null)
            {
                alarmInSilentModePref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if(newValue.toString().equals(AppConfig.TRUE_VALUE)) // newValue is true
                    {
                        int actionEvent = FeatureNew.AUDIO_VIBRATE_IN_SILENT_PERIOD.mId;
                        boolean actionValue = true;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    else // New value is false
                    {
                        boolean actionValue = false;
                        int actionEvent = FeatureNew.AUDIO_VIBRATE_IN_SILENT_PERIOD.mId;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    return true;
                });
            }

            // Reports AUDIO_VIBRATE_WITH_SOUND with the new checked state.
            CheckBoxPreference alarmVibrateWithSoundPref = (CheckBoxPreference)findPreference("preference_audio_vibrate_with_audio");
            if(alarmVibrateWithSoundPref != null)
            {
                alarmVibrateWithSoundPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if(newValue.toString().equals(AppConfig.TRUE_VALUE)) // newValue is true
                    {
                        int actionEvent = FeatureNew.AUDIO_VIBRATE_WITH_SOUND.mId;
                        boolean actionValue = true;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    else // New value is false
                    {
                        boolean actionValue = false;
                        int actionEvent = FeatureNew.AUDIO_VIBRATE_WITH_SOUND.mId;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    return true;
                });
            }
            // Reports AUDIO_MUTE_AZAN_FLIPPED with the new checked state.
            CheckBoxPreference muteSoundsFlippedPref = (CheckBoxPreference)findPreference("preference_audio_silent_azan_flipped");
            if(muteSoundsFlippedPref != null)
            {
                muteSoundsFlippedPref.setOnPreferenceChangeListener((preference, newValue) -> {
                    if(newValue.toString().equals(AppConfig.TRUE_VALUE)) // newValue is true
                    {
                        int actionEvent = FeatureNew.AUDIO_MUTE_AZAN_FLIPPED.mId;
                        boolean actionValue = true;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    else // New value is false
                    {
                        boolean actionValue = false;
                        int actionEvent = FeatureNew.AUDIO_MUTE_AZAN_FLIPPED.mId;
                        UsageHelper.reportUsageFlag(actionEvent, actionValue, activity);
                    }
                    return true;
                });
            }

            // Applies the saved mute state so the screen opens with the right lists enabled, after
            // all fields have been found.
            applyMuteState(muteSoundsPref.isChecked());
        }

        /**
         * Order matters: all ten controls are first set to the opposite of isMuted, then when
         * unmuted the unified rule overrides the six azan lists and the ringer rule overrides the
         * before, after and wake-up lists. For example, unmuted with unified checked and
         * isAdsOrUnlicensed false leaves azan, before and after enabled, and the five per-prayer
         * lists and wake-up disabled.
         */
        private void applyMuteState(boolean isMuted) {
// disabling here only affects the UI
            beforeAzanPref.setEnabled(!isMuted);
            azanPref.setEnabled(!isMuted);
            afterAzanPref.setEnabled(!isMuted);
            wakeupPref.setEnabled(!isMuted);
            unifiedAzanPref.setEnabled(!isMuted);
            azanFajrPref.setEnabled(!isMuted);
            azanDhuhrPref.setEnabled(!isMuted);
            azanAsrPref.setEnabled(!isMuted);
            azanMaghribPref.setEnabled(!isMuted);
            azanIshaaPref.setEnabled(!isMuted);

            if(!isMuted)
                applyUnifiedAzanState(unifiedAzanPref.isChecked());

            if(!isMuted)
                applyRingerDependentState();
        }

        /**
         * Exactly one side is enabled: the single azan list when unified, otherwise the five
         * per-prayer lists. This does not look at the mute state, so callers must only use it when
         * unmuted.
         */
        private void applyUnifiedAzanState(boolean isUnified) {
            azanPref.setEnabled(isUnified);
            azanFajrPref.setEnabled(!isUnified);
            azanDhuhrPref.setEnabled(!isUnified);
            azanAsrPref.setEnabled(!isUnified);
            azanMaghribPref.setEnabled(!isUnified);
            azanIshaaPref.setEnabled(!isUnified);
        }

        /**
         * Before and after are forced back on, and wake-up follows Protection.isAdsOrUnlicensed,
         * so it stays disabled when that returns false even with sounds on.
         */
        private void applyRingerDependentState() {
            Protection protection =  Protection.getInstance(activity);
            boolean isAdsOrUnlicensed = protection.isAdsOrUnlicensed();

            beforeAzanPref.setEnabled(true);
            afterAzanPref.setEnabled(true);
            wakeupPref.setEnabled(isAdsOrUnlicensed);
        }

        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // activity must be set before initPreferences, which uses it for
            // RemindersMiniSettings, LanguageUtils and usage reports.
            activity = requireActivity();
            initPreferences();

            // Runs only when unmuted, so a muted screen keeps these three lists disabled.
            if(!muteSoundsPref.isChecked())
            {
                applyRingerDependentState();
            }
        }
    }

    /**
     * Every resource and string lookup in this activity, including the title set in resetTitle,
     * goes through this wrapped context.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Every resource and string lookup in this activity goes through the wrapped context,
        // including the title set in resetTitle.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is added, so this stays ahead of
        // super.onCreate and the fragment transaction.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // Make window edge-to-edge
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);

        // Set status bar and navigation bar colors
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);

        // Use dark status and navigation bar icons on the light bars
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        // OR-ing keeps any visibility flags the decor view already had and only adds the light-bar
        // flags.
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int dpi = metrics.densityDpi;

        // Only low-density screens are locked to portrait, and every other density keeps the
        // default orientation.
        if (DisplayMetrics.DENSITY_LOW == dpi) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        // resetTitle reads this field, so the assignment must stay above that call.
        activity = this;
        // This is the platform action bar, not the support one, and it can be null, as with the
        // no-title window requested above, so the header background is only set when one exists.
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setBackgroundDrawable(ContextCompat.getDrawable(this, DrawableResources.header));
        }
        // commit is asynchronous, so the fragment's onCreatePreferences runs after onCreate
        // returns, not during this call.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new AudioPreferenceFragment())
                .commit();

        View rootView = findViewById(android.R.id.content);
        // Returning the insets unconsumed lets child views still receive them after the content
        // view takes the padding.
        ViewCompat.setOnApplyWindowInsetsListener(rootView, (v, insets) -> {
            // Pad the content by the window insets
            Insets barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom);
            return insets;
        });

        // Runs last, after activity has been assigned.
        resetTitle();

    }

    /**
     * Reads the label resource declared for this activity in the package metadata. A labelRes of 0
     * means no label resource, so the current title is kept. A NameNotFoundException is logged,
     * and the title is left unchanged.
     */
    private void resetTitle() {
        try {
            int label = activity.getPackageManager().getActivityInfo(
                    activity.getComponentName(), PackageManager.GET_META_DATA).labelRes;
            if (label != 0) {
                activity.setTitle(label);
            }
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("AudioScreen: resetTitle(),  exception:" + e.getMessage());
        }
    }
}
