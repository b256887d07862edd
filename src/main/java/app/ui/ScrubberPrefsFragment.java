/*
 * Preference dialog that edits scrubber controls whose values are stored as "state;progress"
 * strings in Settings2. Binding collects every ScrubberView in the dialog layout, loads each one's
 * checked state and progress, and takes a snapshot in keys and states. A positive close writes the
 * values back. With exactly one scrubber the preference's own key, range and summary are used;
 * otherwise each scrubber uses its own key. context is set only during binding, so the settings
 * helpers work only after onBindDialogView.
 */
package app.ui;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.solroren.utils.LanguageUtils;
import app.res2.StringResources;
import app.settings.Settings2;
import app.util2.LogFileManager;
import com.solroren.prayers.ui.view.ScrubberDialogPreference;
import com.solroren.prayers.ui.view.ScrubberView;

import java.util.ArrayList;

public class ScrubberPrefsFragment extends PreferenceDialogFragmentCompat {

    /**
     * Taken from the dialog root view in onBindDialogView; the settings and summary helpers read
     * it.
     */
    private Context context;

    /**
     * Filled in layout order by collectScrubbers; states is indexed in the same order.
     */
    private ArrayList scrubberViews;

    private String[] keys;

    /**
     * Checked flags read after values are applied; on a positive close each entry becomes whether
     * that scrubber's state differs from the snapshot.
     */
    private boolean[] states;

    /**
     * Called at the end of binding so the snapshot reflects the values just loaded.
     */
    private void loadState(ArrayList views) {

        keys = extractKeys(views);
        states = extractStates(views);
    }

    private String[] extractKeys(ArrayList views){

        String[] keys = new String[views.size()];
        for (int i= 0; i < views.size(); i++) {
            ScrubberView scrubberView = (ScrubberView)views.get(i);
            keys[i] = scrubberView.getKey();
        }
        return keys;
    }

    private float getProgress(ScrubberView scrubberView){
        return getProgressForKey(scrubberView.getKey());
    }

    /**
     * Returns -1 for "no usable progress", and callers replace that with the scrubber's start.
     * "true;15" gives 15.0. An unset value "" splits to [""] (length 1) and gives -1. "true;abc"
     * fails parsing and also gives -1.
     */
    private float getProgressForKey(String key){

        if (TextUtils.isEmpty(key)) return -1;

        final String defaultString = "";
        final String value = Settings2.getInstance(context)
                .getStringValue(key, defaultString, true);
        final String[] splits = value.split(";");
        if (splits.length == 1 ){
            LogFileManager.logError("ScrubberPrefsFragments: getProgress(), Key:" + key + ", Invalid string for: " + value);
            return -1;
        }

        final String progressString = splits[1];

        float progress;
        try {
            progress = Float.parseFloat(progressString);
        }
        catch (NumberFormatException ex){
            LogFileManager.logError("ScrubberPrefsFragments: getProgress(), Key:" + key + ", Invalid int value for: " + value);
            progress = -1;
        }
        return progress;
    }

    private boolean getState(ScrubberView scrubberView){
        return getStateForKey(scrubberView.getKey());
    }

    /**
     * "true;15" gives true. Boolean.parseBoolean returns true only for "true", ignoring case, so
     * "" or any other text gives false.
     */
    private boolean getStateForKey(String key) {
        if (TextUtils.isEmpty(key)) return false;

        final String defaultString = "";
        final String value = Settings2.getInstance(context)
                .getStringValue(key, defaultString, true);
        final String[] splits = value.split(";");
        // A value of only ";" splits to an empty array, because trailing empty strings are
        // dropped.
        if (splits.length == 0) return false;

        final String stateString = splits[0];

        boolean state;
        try {
            state = Boolean.parseBoolean(stateString);
        }
        catch (NumberFormatException ex){
            LogFileManager.logError("ScrubberPrefsFragments: getState(), Invalid boolean value for: " + value);
            state = false;
        }
        return state;
    }

    private boolean[] extractStates(ArrayList views) {

        boolean[] states = new boolean[views.size()];
        for (int i= 0; i < views.size(); i++) {
            ScrubberView scrubberView = (ScrubberView)views.get(i);
            states[i] = scrubberView.isChecked();
        }
        return states;
    }


    /**
     * Both the plural and the dual language forms use summary_minutes, and everything else uses
     * summary_minute. The count is passed as a string argument, e.g. 5 gives "5" in the plural
     * template.
     */
    private String formatSummary(int minutes){

        String summary = "";
        int summaryTemplate;
        if (LanguageUtils.doUsePluralFormat(context, minutes))
            summaryTemplate = StringResources.summary_minutes;
        else if (LanguageUtils.doUseDualFormat(context, minutes))
            summaryTemplate = StringResources.summary_minutes;
        else
            summaryTemplate = StringResources.summary_minute;
        summary = context.getString(summaryTemplate, String.valueOf(minutes));
        return summary;
    }

    /**
     * A null context is only logged and the fragment is still created. The key goes under "key",
     * the argument the base dialog fragment uses to find its preference.
     */
    public static ScrubberPrefsFragment newInstance(Context context, String key) {


        final String tag = "ScrubberPrefsFragments: newInstance(), ";
        if (context == null) LogFileManager.logError(tag + "context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace("ScrubberDialogPreferenceXXX"));
        ScrubberPrefsFragment scrubberPrefsFragment = new ScrubberPrefsFragment();
        Bundle args = new Bundle(1);
        args.putString("key", key);
        scrubberPrefsFragment.setArguments(args);
        return scrubberPrefsFragment;
    }

    // Stored as "state;progress", with the progress written as an int when it has no fraction
    private void saveValue(final String key, float progress, boolean state){
        if (TextUtils.isEmpty(key)) return;

        String newStringValue = state +";" +progress;
        // Examples: progress 10.0 with state true is stored as "true;10", and 7.5 as "true;7.5".
        int iProgress = (int)progress;
        if (progress == iProgress)
            newStringValue = state +";" +iProgress;
        Settings2.getInstance(context)
                .putStringValue(key, newStringValue, true);
    }

    /**
     * Depth-first walk that descends only into ViewGroups. A ScrubberView is collected without
     * scanning inside it, and it is recognised only when it is also a ViewGroup.
     */
    private void collectScrubbers(View rootView, ArrayList scrubbers){
        if (rootView instanceof ViewGroup) {
            if (rootView instanceof ScrubberView){
                scrubbers.add((ScrubberView)rootView);
            }
            else {
                ViewGroup parent = (ViewGroup) rootView;
                final int count = parent.getChildCount();
                for (int i = 0; i < count; i++) {
                    View child = parent.getChildAt(i);
                    collectScrubbers(child, scrubbers);
                }
            }
        }
    }

    /**
     * Throws when the dialog is attached to any other preference type.
     */
    public ScrubberDialogPreference getScrubberPreference() {

        DialogPreference dp = super.getPreference();
        ScrubberDialogPreference sdp = null;
        if (dp instanceof ScrubberDialogPreference)
            sdp = (ScrubberDialogPreference)dp;
        if (sdp == null)
            throw new IllegalStateException("Preference is not a ScrubberDialogPreferenceXXX");
        return sdp;
    }

    @Override
    protected void onBindDialogView(View rootView) {
        super.onBindDialogView(rootView);
        context = rootView.getContext();
        scrubberViews = new ArrayList(6);
        collectScrubbers(rootView, scrubberViews);

        // A single scrubber is tied to the preference, so its stored value is read under the
        // preference key rather than the scrubber's own key.
        if (scrubberViews.size() == 1) {
            ScrubberView scrubberView = (ScrubberView) scrubberViews.get(0);
            boolean state = getStateForKey(getScrubberPreference().getKey());
            float progress = getProgressForKey(getScrubberPreference().getKey());

            // The fallback start is read before the preference's start is applied below. A
            // non-zero preference progress or max then overrides the layout range.
            if (progress == -1){
                progress = scrubberView.getStart();
            }
            if (getScrubberPreference().getProgress() != 0)
                scrubberView.setStart(getScrubberPreference().getProgress());
            if (getScrubberPreference().getMaxProgress() != 0)
                scrubberView.setEnd(getScrubberPreference().getMaxProgress());
            scrubberView.setValue(progress);
            scrubberView.setChecked(state);
            scrubberView.attachListeners();
        }

        else {
            // With several scrubbers, each loads its own key; listeners are attached only after
            // value and state are set.
            int i;
            for (i = 0; i < scrubberViews.size(); i++) {
                ScrubberView scrubberView = (ScrubberView)scrubberViews.get(i);
                boolean state = getState(scrubberView);
                float progress = getProgress(scrubberView);
                if (progress == -1){
                    progress = scrubberView.getStart();
                }
                scrubberView.setValue(progress);
                scrubberView.setChecked(state);
                scrubberView.attachListeners();
            }
        }
        loadState(scrubberViews);
    }


    @Override
    public void onDialogClosed(boolean positiveResult) {

        // A negative close writes nothing.
        if (positiveResult) {
            if (scrubberViews.size() == 1){
                ScrubberView scrubberView = (ScrubberView)scrubberViews.get(0);
                float progress = scrubberView.getValue();
                boolean state = scrubberView.isChecked();
                // Records whether the checked state differs from the value loaded at bind time.
                states[0] = states[0] != state;

                saveValue(getScrubberPreference().getKey(), progress, state);

                // A disabled scrubber is summarised as 0 minutes; otherwise the progress is
                // truncated, e.g. 12.7 shows as 12.
                float summaryValue;
                if (!state)
                    summaryValue = 0;
                else
                    summaryValue = progress;
                String summary = formatSummary((int)summaryValue);
                getScrubberPreference().setSummary(summary);
            }
            int i;

            // Each collected scrubber, including a lone one, is saved under the key it reports
            // itself.
            for (i=0; i < scrubberViews.size(); i++){

                ScrubberView scrubberView = (ScrubberView)scrubberViews.get(i);
                String key = scrubberView.getKey();
                float progress = scrubberView.getValue();
                boolean state = scrubberView.isChecked();
                saveValue(key, progress, state);
                states[i] = states[i] != state;
            }
        }
    }

}
