/*
 * A preference row that can hold an AdMob banner in the public adView field, which code outside
 * this class must assign; the row creates no ad itself. Binding logs a debug line while that
 * banner is still unset.
 */
package com.solroren.prayers.ui.preference;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import app.util2.LogFileManager;

import com.google.android.gms.ads.AdView;

public class AdPreference extends Preference {

    // -> Variables

    public AdView adView;

    // <- Variables

    // -> Constructors

    public AdPreference(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public AdPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdPreference(Context context) {
        super(context);
    }

    // <- Constructors

    // -> Overrides

    @Override
    public void onBindViewHolder(final PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        // Once a banner is set, binding returns early. Otherwise the row binds as a plain
        // preference and only the log line is added.
        if (adView != null) {
            return;
        }

        LogFileManager.logDebug("AdPreference: onCreateView(), Admob banner wasn't loaded yet.");
    }

    // <- Overrides
}
