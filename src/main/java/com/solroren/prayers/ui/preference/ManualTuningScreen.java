/*
 * Shows a settings screen where the user shifts each of six prayer times by a number of minutes,
 * plus an entry that resets all of them. The activity sets up an edge-to-edge white window, places
 * ManualTuningPreferenceFragment as its content and takes its title from the manifest label. The
 * fragment inflates the preference XML, fetches each scrubber by key, gives it a fixed order and a
 * shared click listener, then fills in summaries read from Settings2. The click listener branches
 * on that order, so the numbers assigned in bindPreferences and the cases in adjustmentListener
 * must stay in step. Tapping a scrubber opens a ScrubberPrefsFragment dialog.
 */
package com.solroren.prayers.ui.preference;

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
import androidx.core.graphics.Insets;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import java.util.Objects;
import com.solroren.utils.LanguageUtils;
import app.res2.DrawableResources;
import app.res2.StringResources;
import app.res2.XmlResources;
import app.settings.Settings2;
import app.ui.ScrubberPrefsFragment;
import app.util2.LogFileManager;

import com.solroren.prayers.ui.view.ScrubberDialogPreference;

public class ManualTuningScreen extends AppCompatActivity {

    /**
     * Assigned in onCreate before resetTitle runs; resetTitle reads it, so the assignment must
     * come first.
     */
    private Activity hostActivity = null;


    /**
     * Looks up this activity's manifest entry and applies its label resource as the title. A label
     * of 0 means none was declared, so the current title is kept; a failed lookup is only logged.
     */
    private void resetTitle() {
        try {
            ActivityInfo info = hostActivity.getPackageManager().getActivityInfo(hostActivity.getComponentName(), PackageManager.GET_META_DATA);
            if (info.labelRes == 0) return;
            hostActivity.setTitle(info.labelRes);
        } catch (PackageManager.NameNotFoundException e) {
            LogFileManager.logError("ManualTuningScreen: resetTitle(),  exception:" +  e.getMessage());
        }
    }


    @Override
    protected void attachBaseContext(Context base) {
        // The base context is swapped for the one LanguageUtils returns before it is attached, so
        // strings and resources for this screen resolve through that context.
        super.attachBaseContext(LanguageUtils.setContextLocaleIfNeeded(base));
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before super.onCreate and before any content is added,
        // otherwise the platform throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        // The window now draws behind the status and navigation bars; the insets listener below
        // adds matching padding so the content is not covered.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        getWindow().setStatusBarColor(Color.WHITE);
        getWindow().setNavigationBarColor(Color.WHITE);
        // light status and navigation bars
        int flags = getWindow().getDecorView().getSystemUiVisibility();
        flags |= View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR;
        flags |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
        getWindow().getDecorView().setSystemUiVisibility(flags);

        // Only low-density displays are locked to portrait; every other density keeps its default
        // orientation.
        switch (getResources().getDisplayMetrics().densityDpi) {
            case DisplayMetrics.DENSITY_LOW:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        }

        final android.app.ActionBar bar = getActionBar();
        if (bar != null)
            bar.setBackgroundDrawable(androidx.core.content.ContextCompat.getDrawable(this, DrawableResources.header));

        hostActivity = this;
        // Display the fragment as the main content.
        getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, new ManualTuningPreferenceFragment())
                .commit();

        // On each inset dispatch the content view is padded by the system bar insets, e.g. a 24px
        // status bar gives 24px of top padding. The insets are returned unconsumed so child views
        // still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(android.R.id.content), (v, insets) -> {
            Insets mainPadding = insets.getInsets(WindowInsetsCompat.Type.systemBars());
            v.setPadding(mainPadding.left, mainPadding.top, mainPadding.right, mainPadding.bottom);

            return insets;
        });

        // Called last, after hostActivity has been assigned.
        resetTitle();
    }


    /**
     * Holds the six adjustment scrubbers and the reset entry. Its fields are filled in
     * bindPreferences and then read by updateSummaries and the click listener.
     */
    public static class ManualTuningPreferenceFragment extends PreferenceFragmentCompat {

        Activity activity;
        private ScrubberDialogPreference fajrPreference;
        private ScrubberDialogPreference shurooqPreference;
        private ScrubberDialogPreference dhuhrPreference;
        private ScrubberDialogPreference asrPreference;
        private ScrubberDialogPreference maghribPreference;
        private ScrubberDialogPreference ishaaPreference;

        /**
         * Starts from the singular string and switches to the plural one when LanguageUtils
         * reports a plural or dual form for the value. It then formats the number into the string
         * and passes the text through LanguageUtils.fixNumbersToArOrHindi.
         */
        private String getAdjustmentSummary(int value) {
            int id = StringResources.summary_minute;
            if (LanguageUtils.doUsePluralFormat(activity, value)) {
                id = StringResources.summary_minutes;
            } else if (LanguageUtils.doUseDualFormat(activity, value)) {
                id = StringResources.summary_minutes;
            }
            String string = activity.getResources().getString(id, String.valueOf(value));
            return LanguageUtils.fixNumbersToArOrHindi(activity, string);
        }

        private void bindPreferences() {
            // Preferences must be inflated before any findPreference call. findPreference returns
            // null for keys that are not in the XML, which is why each lookup is null-checked.
            addPreferencesFromResource(XmlResources.manual_tuning_preference);

            fajrPreference = findPreference("preference_fajr_adjustment");
            if (fajrPreference != null) {
                // The order value also serves as the identity that adjustmentListener switches on:
                // 0 to 5 are the prayer scrubbers and 6 is reset.
                fajrPreference.setOrder(0);
                fajrPreference.setOnPreferenceClickListener(adjustmentListener);
            }

            shurooqPreference = findPreference("preference_shurooq_adjustment");
            if (shurooqPreference != null) {
                shurooqPreference.setOrder(1);
                shurooqPreference.setOnPreferenceClickListener(adjustmentListener);
            }

            dhuhrPreference = findPreference("preference_dhuhr_adjustment");
            if (dhuhrPreference != null) {
                dhuhrPreference.setOrder(2);
                dhuhrPreference.setOnPreferenceClickListener(adjustmentListener);
            }

            asrPreference = findPreference("preference_asr_adjustment");
            if (asrPreference != null) {
                asrPreference.setOrder(3);
                asrPreference.setOnPreferenceClickListener(adjustmentListener);
            }

            maghribPreference = findPreference("preference_maghrib_adjustment");
            if (maghribPreference != null) {
                maghribPreference.setOrder(4);
                maghribPreference.setOnPreferenceClickListener(adjustmentListener);
            }

            ishaaPreference = findPreference("preference_ishaa_adjustment");
            if (ishaaPreference != null) {
                ishaaPreference.setOrder(5);
                ishaaPreference.setOnPreferenceClickListener(adjustmentListener);
            }

            Preference resetPreference = findPreference("preference_reset_tuning");
            if (resetPreference != null) {
                resetPreference.setOrder(6);
                resetPreference.setOnPreferenceClickListener(adjustmentListener);
            }

            updateSummaries();
        }

        private void resetTuning(){
            
            // Asks Settings2 to reinitialise the adjustments, then refreshes the summaries so the
            // screen shows the newly stored values.
            Settings2.getInstance(activity).initAdjustments(true);
            updateSummaries();

        }

        private void updateSummaries() {
            // Each summary is rebuilt from the stored "state;value" string of its own key.
            String summary = getAdjustmentSummary(getScrubberValue(StringResources.preference_fajr_adjustment));
            fajrPreference.setSummary(summary);
            fajrPreference.setProgress(-60);
            fajrPreference.setMaxProgress(60);


            summary = getAdjustmentSummary(getScrubberValue(StringResources.preference_shurooq_adjustment));
            shurooqPreference.setSummary(summary);

            summary = getAdjustmentSummary(getScrubberValue(StringResources.preference_dhuhr_adjustment));
            dhuhrPreference.setSummary(summary);

            summary = getAdjustmentSummary(getScrubberValue(StringResources.preference_asr_adjustment));
            asrPreference.setSummary(summary);

            summary = getAdjustmentSummary(getScrubberValue(StringResources.preference_maghrib_adjustment));
            maghribPreference.setSummary(summary);

            summary = getAdjustmentSummary(getScrubberValue(StringResources.preference_ishaa_adjustment));
            ishaaPreference.setSummary(summary);

        }


        // the stored value has the form "state;value"
        private int getScrubberValue(int resourceId){
            // Returns the integer after the first ';', e.g. "true;15" gives 15. A string without
            // ';', or one whose second part is not an integer such as "true;abc", yields 0. Any
            // parts past the second are ignored.
            String valueString = Settings2.getInstance(activity).getStringById(resourceId, "", true);
            String[] values = valueString.split(";");
            if (values.length > 1) {
                String string = values[1];
                try {
                    return Integer.parseInt(string);
                } catch (NumberFormatException ignored) {
                }
            }
            return 0;

        }


        @Override
        public void onDisplayPreferenceDialog(Preference preference) {
            // Null is rejected up front rather than falling through the instanceof test to the
            // super method.
            Objects.requireNonNull(preference, "preference");

            ScrubberPrefsFragment dialog = null;
            if (preference instanceof ScrubberDialogPreference) {
                // Only a ScrubberDialogPreference gets the custom dialog, built from the activity
                // and the preference key. Other preference types go to the library's default
                // handling below.
                dialog = ScrubberPrefsFragment.newInstance(activity, preference.getKey());
            }

            if (dialog != null) {
                // Show the dialog.
                FragmentManager manager = this.getParentFragmentManager();
                // Setting this fragment as the dialog's target lets the dialog obtain it through
                // getTargetFragment.
                dialog.setTargetFragment(this,0);
                dialog.show(manager, "androidx.PreferenceFragment.DIALOG");

            } else {
                // Dialog creation could not be handled here. Try with the super method.
                super.onDisplayPreferenceDialog(preference);
            }
        }


        /**
         * Dispatches on the preference's order, not its key. Orders 0 to 5 do nothing extra but
         * return true to mark the click as consumed, 6 runs the reset, and any other order returns
         * false.
         */
        private final Preference.OnPreferenceClickListener adjustmentListener = preference -> {
            boolean handled = false;
            switch (preference.getOrder()) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                case 5:
                    handled = true;
                    break;
                case 6:
                    resetTuning();
                    handled = true;
                    break;
            }

            return handled;
        };


        @Override
        public void onCreatePreferences(Bundle bundle, String s) {
            // activity is captured before bindPreferences, since summary formatting and settings
            // lookups both read it.
            activity = this.requireActivity();
            bindPreferences();


        }
    }

}
