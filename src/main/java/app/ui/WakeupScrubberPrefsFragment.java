/*
 * Extends the scrubber preference dialog with wake-up options: the enable scrubber's checkbox
 * switches the prayer choice and three scrubbers on or off. The wake-up time is measured from
 * either Fajr or Shurooq, stored as index 0 or 1. The base class loads and saves the scrubber
 * values. This subclass sets the radio group from settings at bind time and stores the chosen
 * index on a positive close. rootView is set only during binding, so the close handler depends on
 * binding having happened.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioGroup;

import com.solroren.utils.LanguageUtils;
import app.res2.StringResources;
import app.res2.ViewIdResources;
import app.settings.Settings2;
import app.util2.LogFileManager;
import com.solroren.prayers.ui.view.ScrubberView;

public class WakeupScrubberPrefsFragment extends ScrubberPrefsFragment {

    private View rootView;

    /**
     * The group and each radio button are set one by one, because disabling a ViewGroup does not
     * disable its children.
     */
    private void setWakeupControlsEnabled(boolean enable){
        rootView.findViewById(ViewIdResources.txtWakeupPrayerTitle).setEnabled(enable);
        rootView.findViewById(ViewIdResources.rgWakeupPrayer).setEnabled(enable);
        rootView.findViewById(ViewIdResources.rbFajr).setEnabled(enable);
        rootView.findViewById(ViewIdResources.rbShurooq).setEnabled(enable);
        ((ScrubberView)rootView.findViewById(ViewIdResources.scrBeforeAzan)).setEnabled(enable);
        ((ScrubberView)rootView.findViewById(ViewIdResources.scrAfterAzan)).setEnabled(enable);
        ((ScrubberView)rootView.findViewById(ViewIdResources.scrSnoozePeriod)).setEnabled(enable);
    }

    /**
     * Returns this subclass so its bind and close overrides run; a null context is only logged.
     */
    public static WakeupScrubberPrefsFragment newInstance(Context context, String key) {

        final String tag = "WakeupScrubberPrefsFragments: getInstance(), ";
        if (context == null) LogFileManager.logError(tag + "context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace("WakeupScrubberPrefsFragmentsXXX"));
        WakeupScrubberPrefsFragment wakeupScrubberPrefsFragment = new WakeupScrubberPrefsFragment();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        wakeupScrubberPrefsFragment.setArguments(args);
        return wakeupScrubberPrefsFragment;
    }


    /**
     * Defaults to 0, which selects Fajr.
     */
    private int getWakeupRelativePrayer(){
        return Settings2.getInstance(rootView.getContext())
                .getIntValueById(StringResources.preference_wakeup_relative_prayer_index, 0, true);
    }

    @Override
    protected void onBindDialogView(View view) {

        // The base binding runs first so the scrubbers already carry their stored checked states
        // when isChecked is read below.
        super.onBindDialogView(view);
        rootView = view;
        // The listener sits on the enable scrubber's inner checkbox, so toggling it updates the
        // dependent controls at once.
        ScrubberView scrWakeupEnabled = (ScrubberView)view.findViewById(ViewIdResources.scrWakeupEnabled);
        ((CheckBox)scrWakeupEnabled.findViewById(ViewIdResources.chxEnable)).setOnCheckedChangeListener((compoundButton, enable) -> setWakeupControlsEnabled(enable));

        int wakeupRelativePrayerIndex = getWakeupRelativePrayer();
        // Any stored index other than 0 or 1 leaves no radio button checked.
        if (wakeupRelativePrayerIndex == 0)
            ((RadioGroup)rootView.findViewById(ViewIdResources.rgWakeupPrayer)).check(ViewIdResources.rbFajr);
        else if (wakeupRelativePrayerIndex == 1)
            ((RadioGroup)rootView.findViewById(ViewIdResources.rgWakeupPrayer)).check(ViewIdResources.rbShurooq);
        setWakeupControlsEnabled(scrWakeupEnabled.isChecked());
    }




    /**
     * Uses the fragment's context, unlike the read, which uses the root view's context.
     */
    private void saveWakeupRelativePrayer(int relativePrayer){

        Settings2.getInstance(this.getContext())
                .putIntById(StringResources.preference_wakeup_relative_prayer_index, relativePrayer, true);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {

        super.onDialogClosed(positiveResult);
        if (positiveResult){
            int checkedId = ((RadioGroup)rootView.findViewById(ViewIdResources.rgWakeupPrayer)).getCheckedRadioButtonId();
            int relativePrayer;
            // Fajr maps to 0 and Shurooq to 1. Any other id is stored unchanged, so with no button
            // checked getCheckedRadioButtonId returns -1 and -1 is saved.
            if (checkedId == ViewIdResources.rbFajr)
                relativePrayer = 0;
            else if (checkedId == ViewIdResources.rbShurooq)
                relativePrayer = 1;
            else
                relativePrayer = checkedId;
            saveWakeupRelativePrayer(relativePrayer);
        }

    }

}
