/*
 * Preference dialog fragment for custom calculation settings, built on ScrubberPrefsFragment. A
 * checkbox inside the enable scrubber turns the Fajr and Isha custom fields on or off. The fields
 * start in the state that matches the current checkbox, and after that they follow each toggle.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import com.solroren.prayers.ui.view.ScrubberView;

import com.solroren.utils.LanguageUtils;
import app.res2.ViewIdResources;
import app.util2.LogFileManager;

public class CustomCalcScrubberPrefsFragment extends ScrubberPrefsFragment {
    private View rootView;

    public static CustomCalcScrubberPrefsFragment newInstance(Context ctx, String key) {
        // A null context is only logged, and the fragment is still created, since ctx is used
        // nowhere else.
        if (null == ctx) {
            LogFileManager.logError("CustomCalcScrubberPrefsFragments: getInstance(), context is null!! Caller:" +
                    LanguageUtils.getCallerMethodsTrace("CustomCalcScrubberPrefsFragmentsXXX"));
        }
        final CustomCalcScrubberPrefsFragment fragment = new CustomCalcScrubberPrefsFragment();
        final Bundle args = new Bundle(1);
        // The preference key is stored in the fragment arguments under "key".
        args.putString("key", key);
        fragment.setArguments(args);

        return fragment;
    }

    /** {@inheritDoc} */
    @Override
    protected void onBindDialogView(final View createdRootView) {
        super.onBindDialogView(createdRootView);

        // The root view is kept so the checkbox listener can find the fields after binding ends.
        rootView = createdRootView;

        final ScrubberView customCalcEnableScrubber = rootView.findViewById(ViewIdResources.scrCustomCalcEnabled);
        ((CheckBox) customCalcEnableScrubber.findViewById(ViewIdResources.chxEnable))
                .setOnCheckedChangeListener((buttonView, isChecked) -> setCustomCalcFieldsEnabled(isChecked));
        // This syncs the fields with the saved checked state before the user touches the checkbox.
        setCustomCalcFieldsEnabled(customCalcEnableScrubber.isChecked());
    }

    /**
     * Only the Fajr and Isha custom fields are toggled.
     */
    private void setCustomCalcFieldsEnabled(final boolean enabled) {
        rootView.findViewById(ViewIdResources.scrFajrCustomCalc).setEnabled(enabled);
        rootView.findViewById(ViewIdResources.scrIshaaCustomCalc).setEnabled(enabled);
    }

    /** {@inheritDoc} */
    @Override
    public void onDialogClosed(boolean positiveResult) {
        super.onDialogClosed(positiveResult);
    }
}
