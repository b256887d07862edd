/*
 * A scrubber dialog preference for the wakeup reminder that ties the dialog's controls to an
 * enable checkbox and saves which prayer the reminder is relative to. When the dialog view is
 * bound, it keeps the view and hooks the checkbox so that toggling it enables or disables the
 * prayer choice and the three scrubbers. It also preselects a radio button from the saved index
 * and applies the initial enabled state. On a positive close it maps the checked button back to an
 * index and saves it through SettingsManager.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioGroup;

import com.solroren.prayers.lite.R;

public class WakeupReminderPreference extends ScrubberDialogPreference {

    /**
     * Set in onBindDialogView and read by setControlsEnabled and onDialogClosed, so both depend on
     * the dialog having been bound first.
     */
    private View dialogView;

    public WakeupReminderPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WakeupReminderPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    private void setControlsEnabled(boolean isAzanRemEnabled) {

        dialogView.findViewById(R.id.txtWakeupPrayerTitle).setEnabled(isAzanRemEnabled);
        dialogView.findViewById(R.id.rgWakeupPrayer).setEnabled(isAzanRemEnabled);
        dialogView.findViewById(R.id.rbFajr).setEnabled(isAzanRemEnabled);
        dialogView.findViewById(R.id.rbShurooq).setEnabled(isAzanRemEnabled);

        ScrubberView scrBeforeAzan = (ScrubberView)dialogView.findViewById(R.id.scrBeforeAzan);
        scrBeforeAzan.setEnabled(isAzanRemEnabled);
        ScrubberView scrAfterAzan = (ScrubberView)dialogView.findViewById(R.id.scrAfterAzan);
        scrAfterAzan.setEnabled(isAzanRemEnabled);
        ScrubberView scrPeriod = (ScrubberView)dialogView.findViewById(R.id.scrSnoozePeriod);
        scrPeriod.setEnabled(isAzanRemEnabled);

        scrBeforeAzan.findViewById(R.id.seekbar).setEnabled(isAzanRemEnabled);
        scrAfterAzan.findViewById(R.id.seekbar).setEnabled(isAzanRemEnabled);
        scrPeriod.findViewById(R.id.seekbar).setEnabled(isAzanRemEnabled);
    }

    @Override
    protected void onBindDialogView(View v) {
        super.onBindDialogView(v);
        this.dialogView = v;
        ScrubberView scrWakeupView = (ScrubberView)v.findViewById(R.id.scrWakeupEnabled);
        CheckBox chxEnable = (CheckBox) scrWakeupView.findViewById(R.id.chxEnable);
        chxEnable.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                setControlsEnabled(isChecked);
            }
        });

        // Select the prayer the wakeup reminder is relative to.
        int fajrRelative = settings.SettingsManager.getInstance().getInt(R.string.preference_wakeup_relative_prayer_index, 0);
        // Index 0 selects Fajr and index 1 selects Shurooq; any other stored value leaves the
        // radio group unchanged.
        if (fajrRelative == 0) {
            ((RadioGroup) dialogView.findViewById(R.id.rgWakeupPrayer)).check(R.id.rbFajr);
        } else if (fajrRelative == 1) {
            ((RadioGroup) dialogView.findViewById(R.id.rgWakeupPrayer)).check(R.id.rbShurooq);
        }

        // Applies the current checkbox state once at bind time, because the listener only fires on
        // later changes.
        boolean isAzanRemEnabled = scrWakeupView.isChecked();
        setControlsEnabled(isAzanRemEnabled);
    }

    @Override
    protected void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
        if (positiveResult) {
            int checkedRadioButtonId = ((RadioGroup) dialogView.findViewById(R.id.rgWakeupPrayer)).getCheckedRadioButtonId();
            // Maps the checked button back with the same 0/1 scheme used when binding; for
            // example, checking Shurooq saves 1.
            int rel = checkedRadioButtonId;
            if (checkedRadioButtonId == R.id.rbFajr) {
                rel = 0;
            } else if (checkedRadioButtonId == R.id.rbShurooq) {
                rel = 1;
            }
            settings.SettingsManager.getInstance().setInt(R.string.preference_wakeup_relative_prayer_index, rel);
        }
    }

}
