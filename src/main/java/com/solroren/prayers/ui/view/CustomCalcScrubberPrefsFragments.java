/*
 * Preference dialog fragment that enables or disables the Fajr and Ishaa custom calculation rows
 * to follow the enable checkbox in the dialog, both when the dialog is bound and on each later
 * change of that checkbox.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

public class CustomCalcScrubberPrefsFragments extends ScrubberPrefsFragments {
    private View m_RootView;
    /**
     * A null context is only logged and the fragment is still built, with the preference key
     * stored under "key" in its arguments.
     */
    public static CustomCalcScrubberPrefsFragments newInstance(Context context, String key){
        if (context == null){
            Logger.e("CustomCalcScrubberPrefsFragments: getInstance(), context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace("CustomCalcScrubberPrefsFragmentsXXX"));

        }
        final CustomCalcScrubberPrefsFragments fragment =
                new CustomCalcScrubberPrefsFragments();
        final Bundle args = new Bundle(1);
        args.putString("key", key);
        fragment.setArguments(args);
        return fragment;
    }
    @Override
    protected void onBindDialogView(View view) {
        super.onBindDialogView(view);
        // Saved first because enableCustomCalcReminders looks up the rows through it.
        m_RootView = view;
        ScrubberView customCalcEnableScrubber =  view.findViewById(R.id.scrCustomCalcEnabled);
        CheckBox checkBox = customCalcEnableScrubber.findViewById(R.id.chxEnable);
        checkBox.setOnCheckedChangeListener( (buttonView, isChecked) -> enableCustomCalcReminders(isChecked));

        // Applies the checkbox's current state at bind time, so the rows match it before any user
        // change.
        boolean bCustomCalculationsEnabled = customCalcEnableScrubber.isChecked();
        enableCustomCalcReminders(bCustomCalculationsEnabled);
    }

    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }

    /**
     * Needs onBindDialogView to have run, since m_RootView is null before that.
     */
    private void enableCustomCalcReminders(boolean enabled){
        View vv = m_RootView.findViewById(R.id.scrFajrCustomCalc);
        vv.setEnabled(enabled);
        vv = m_RootView.findViewById(R.id.scrIshaaCustomCalc);
        vv.setEnabled(enabled);
    }

}
