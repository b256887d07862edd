/*
 * Preference dialog fragment for wake-up reminders, built on the scrubber preference base class.
 * When the dialog view is bound, it maps the stored relative prayer index to a radio button (0 to
 * Fajr, 1 to Shurooq) and greys out the related controls while the enable checkbox is off. On a
 * positive close it maps the checked button back to an index and saves it. m_RootView is set
 * during binding and read by the later methods, so binding must come first.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.solroren.prayers.Settings;
import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

public class WakeupScrubberPrefsFragments extends ScrubberPrefsFragments {

    private View m_RootView;

    /**
     * A null context is only logged, because the instance is still created; the key is passed
     * through the arguments bundle as "key".
     */
    public static WakeupScrubberPrefsFragments newInstance(Context context, String key) {
        if (context==null) {
            Logger.e("WakeupScrubberPrefsFragments: getInstance(), context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace("WakeupScrubberPrefsFragmentsXXX"));
        }
        WakeupScrubberPrefsFragments instance = new WakeupScrubberPrefsFragments();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        instance.setArguments(args);
        return instance;
    }

    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        m_RootView = view;
        // The enable checkbox sits inside the scrWakeupEnabled scrubber, and each toggle re-runs
        // enableWakeupReminders with the new state.
        ScrubberView wakeup = (ScrubberView) view.findViewById(R.id.scrWakeupEnabled);
        CheckBox chxEnable = (CheckBox) wakeup.findViewById(R.id.chxEnable);
        chxEnable.setOnCheckedChangeListener((buttonView, isChecked)-> {
            enableWakeupReminders(isChecked);
        });
        Context context = view.getContext();
        // Only 0 and 1 select a button; any other stored value leaves the group in its layout
        // default, and a missing value defaults to 0, which selects Fajr.
        int nRelativePrayerIndex = Settings.getInstance(context).getInt(R.string.preference_wakeup_relative_prayer_index, 0, true);
        if (nRelativePrayerIndex==0) {
            RadioGroup rgWakeupPrayer = m_RootView.findViewById(R.id.rgWakeupPrayer);
            rgWakeupPrayer.check(R.id.rbFajr);
        }
        else if (nRelativePrayerIndex==1) {
            RadioGroup rgWakeupPrayer = m_RootView.findViewById(R.id.rgWakeupPrayer);
            rgWakeupPrayer.check(R.id.rbShurooq);
        }
        // Applies the initial enabled state from the scrubber's current checked state, since the
        // listener fires only on later changes.
        enableWakeupReminders(wakeup.isChecked());
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        // A negative close saves nothing, so the stored index stays as it was.
        if (positiveResult) {
            RadioGroup rgWakeupPrayer = m_RootView.findViewById(R.id.rgWakeupPrayer);
            int checkedId = rgWakeupPrayer.getCheckedRadioButtonId();
            // If neither known button is checked, the raw checked id is stored as is; for example,
            // -1 is stored when nothing is checked.
            int nRelativePrayerIndex = checkedId;
            if (checkedId==R.id.rbFajr) {
                nRelativePrayerIndex = 0;
            }
            else if (checkedId==R.id.rbShurooq) {
                nRelativePrayerIndex = 1;
            }
            Settings.getInstance(getContext()).putInt(R.string.preference_wakeup_relative_prayer_index, nRelativePrayerIndex, true);
        }
    }

    /**
     * Disabling the RadioGroup does not disable its child buttons, so Fajr and Shurooq are set
     * separately, along with the title and the before-azan, after-azan and snooze scrubbers.
     */
    private void enableWakeupReminders(boolean isEnable) {
        TextView txtWakeupPrayerTitle = m_RootView.findViewById(R.id.txtWakeupPrayerTitle);
        txtWakeupPrayerTitle.setEnabled(isEnable);
        RadioGroup rgWakeupPrayer = m_RootView.findViewById(R.id.rgWakeupPrayer);
        rgWakeupPrayer.setEnabled(isEnable);
        RadioButton Fajr = m_RootView.findViewById(R.id.rbFajr);
        Fajr.setEnabled(isEnable);
        RadioButton Shurooq = m_RootView.findViewById(R.id.rbShurooq);
        Shurooq.setEnabled(isEnable);
        ScrubberView beforeAzan = m_RootView.findViewById(R.id.scrBeforeAzan);
        beforeAzan.setEnabled(isEnable);
        ScrubberView afterAzan = m_RootView.findViewById(R.id.scrAfterAzan);
        afterAzan.setEnabled(isEnable);
        ScrubberView snoozePeriod = m_RootView.findViewById(R.id.scrSnoozePeriod);
        snoozePeriod.setEnabled(isEnable);
    }
}
