/*
 * Shows the update settings screen from the update_preference XML, and asks for portrait
 * orientation only on low-density displays.
 */
package com.solroren.prayers.ui.preference;

import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.util.DisplayMetrics;

import com.solroren.prayers.lite.R;

public class UpdateScreen extends PreferenceActivity {

	private void loadPreferences() {
		addPreferencesFromResource(R.xml.update_preference);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The orientation request happens before the preferences are added, and other densities
		// keep the default rotation behaviour.
		if (DisplayMetrics.DENSITY_LOW == getResources()
				.getDisplayMetrics().densityDpi) {
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		loadPreferences();
	}
}
