package com.solroren.prayers.ui.view;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;

import androidx.preference.DialogPreference;
import androidx.preference.PreferenceDialogFragmentCompat;

import com.solroren.prayers.Settings;
import com.solroren.prayers.lite.R;
import com.solroren.update.utils.Logger;
import com.solroren.utils.LanguageUtils;

import java.util.ArrayList;

/**
 * Dialog for a ScrubberDialogPreference. It collects every ScrubberView in its layout and loads
 * each from an "enabled;value" string in Settings. On OK it writes them back and reports which
 * enabled states were toggled.
 */
public class ScrubberPrefsFragments extends PreferenceDialogFragmentCompat {
	private OnPositiveDismissListener m_OnPositiveDismissListener;
	private ArrayList<ScrubberView> m_ScrubberViews;
	private Context m_Context;
	private String[] m_sKeysChanges;
	private boolean[] m_bStateChanges;

	/**
	 * Initialize a new instance of {@link ScrubberPrefsFragments}.
	 *
	 * @param context The context of the caller.
	 * @param preference The key of the preference to query data from.
	 * @return A new instance of {@link ScrubberPrefsFragments}.
	 */
	public static ScrubberPrefsFragments newInstance(Context context, String preference) {
		// A null context is only logged. The fragment still builds because the context is not
		// stored.
		if(context == null) { // log the caller when no context is given
			Logger.e("ScrubberPrefsFragments: newInstance(), context is null!! Caller:" + LanguageUtils.getCallerMethodsTrace("ScrubberDialogPreferenceXXX"));
		}
		final ScrubberPrefsFragments fragment = new ScrubberPrefsFragments();

		final Bundle b = new Bundle(1);
		// super.getPreference() looks the preference up by this key.
		b.putString(ARG_KEY, preference);
		fragment.setArguments(b);

		return fragment;
	}

	/**
	 * Get the scrubber preference associated with this dialog
	 *
	 * @return the preference associated with this dialog
	 */
	@Override
	public ScrubberDialogPreference getPreference() {
		final DialogPreference preference = super.getPreference();
		// Any other preference type is rejected, so callers can rely on the subclass.
		ScrubberDialogPreference scrubberPrefXXX = preference instanceof ScrubberDialogPreference ? (ScrubberDialogPreference) preference : null;

		if (scrubberPrefXXX == null) {
			throw new IllegalStateException("Preference is not a ScrubberDialogPreferenceXXX");
		}

		return scrubberPrefXXX;
	}

	@Override
	protected void onBindDialogView(final View view) {
		super.onBindDialogView(view);

		// getSummary, getProgress, getState and setPreferenceValue all use this context, so they
		// must not run before binding.
		m_Context = view.getContext();

		// find all the scrubbers currently added to this view and cache them for later use
		m_ScrubberViews = new ArrayList<>(6);
		traverseView(view, m_ScrubberViews);

		int loopCount = m_ScrubberViews.size();
		// A single scrubber is read under the preference's key rather than its own, and takes the
		// preference's seek range.
		if (loopCount == 1) {
			// this is a preference that requires only one value
			ScrubberView scrubberPrefsView = m_ScrubberViews.get(0);
			boolean isEnabled = getState(getPreference().getKey());
			float value = getProgress(getPreference().getKey());
			// -1 marks a missing or unparsable stored value; the scrubber's start is used instead.
			if (value == -1) {
				value = scrubberPrefsView.getStart();
			}
			// if defined in the perference, set the seek start and end as requested
			if (getPreference().getProgress() != 0) {
				scrubberPrefsView.setStart(getPreference().getProgress());
			}
			if (getPreference().getMaxProgress() != 0) {
				scrubberPrefsView.setEnd(getPreference().getMaxProgress());
			}
			scrubberPrefsView.setValue(value);
			scrubberPrefsView.setChecked(isEnabled);
			scrubberPrefsView.attachListeners();
		} else {
			// iterate through the scrubbers and initialise them
			for (int i = 0; i < m_ScrubberViews.size(); i++) {
				ScrubberView scrubberPrefsView = m_ScrubberViews.get(i);
				boolean isEnabled = getState(scrubberPrefsView);
				float value = getProgress(scrubberPrefsView);
				if (value == -1) {
					value = scrubberPrefsView.getStart();
				}
				scrubberPrefsView.setValue(value);
				scrubberPrefsView.setChecked(isEnabled);
				scrubberPrefsView.attachListeners();
			}
		}
		// Snapshots keys and checked states after initialisation. onDialogClosed compares against
		// them.
		collectChanges(m_ScrubberViews);
	}

	private void collectChanges(ArrayList<ScrubberView> scrubberViews) {
		m_sKeysChanges = getKeys(scrubberViews);
		m_bStateChanges = getStates(scrubberViews);
	}

	private String[] getKeys(ArrayList<ScrubberView> scrubberViews) {
		String[] mKeys = new String[scrubberViews.size()];
		int index = 0;
		for (int i = 0; i < scrubberViews.size(); i++) {
			ScrubberView scrubberPrefs = scrubberViews.get(i);
			mKeys[index++] = scrubberPrefs.getKey();
		}
		return mKeys;
	}

	private void traverseView(View view, ArrayList<ScrubberView> scrubbers) {
		if (view instanceof ViewGroup) {
			// A found ScrubberView is not searched further. Non-ViewGroup views are ignored.
			if (view instanceof ScrubberView) {
				// found an instance of ScrubberView, add it to the list
				scrubbers.add((ScrubberView) view);
			} else {
				ViewGroup viewGroup = (ViewGroup) view;
				final int childCount = viewGroup.getChildCount();
				for (int i = 0; i < childCount; i++) {
					final View child = viewGroup.getChildAt(i);
					traverseView(child, scrubbers);
				}
			}
		}
	}

	private String getSummary(int value) {
		// Plural and dual counts both use summary_minutes; everything else uses summary_minute.
		int usePluralFormatRid = LanguageUtils.doUsePluralFormat(m_Context, value) ? R.string.summary_minutes
				: LanguageUtils.doUseDualFormat(m_Context, value) ? R.string.summary_minutes
				: R.string.summary_minute;
		return m_Context.getString(usePluralFormatRid, Integer.valueOf(value).toString());
	}

	private void setPreferenceValue(String key, float value, boolean isEnabled) {
		// An empty key stores nothing.
		if(TextUtils.isEmpty(key)) {
			return;
		}
		// Stored as "enabled;value", for example "true;15", or "false;7.5" for a fraction.
		String toBeStored = isEnabled + ";" + value;
		int intValue = (int)value;
		// store whole numbers without the trailing .0
		if(value == intValue) {
			toBeStored = isEnabled + ";" + intValue;
		}
		Settings.getInstance(m_Context).putString(key, toBeStored, true);
	}

	private float getProgress(ScrubberView scrubberPrefs) {
		return getProgress(scrubberPrefs.getKey());
	}

	/**
	 * Returns -1 for an empty key, a string without ";" (including an empty one) or an unparsable
	 * number.
	 */
	private float getProgress(String key) {
		if(TextUtils.isEmpty(key)) {
			return -1;
		}
		String stored = Settings.getInstance(m_Context).getString(key, "", true);
		String[] parts = stored.split(";");
		if(parts.length == 1) {
			Logger.e("ScrubberPrefsFragments: getProgress(), Key:" + key + ", Invalid string for: " + stored);
			return -1;
		}

		try {
			return Float.parseFloat(parts[1]);
		} catch (NumberFormatException e) {
			Logger.e("ScrubberPrefsFragments: getProgress(), Key:" + key + ", Invalid int value for: " + stored);
			return -1;
		}
	}

	private boolean getState(ScrubberView scrubberPrefs) {
		return getState(scrubberPrefs.getKey());
	}

	private boolean getState(String key) {
		if(TextUtils.isEmpty(key)) {
			return false;
		}
		String stored = Settings.getInstance(m_Context).getString(key, "", true);
		String[] parts = stored.split(";");
		if(parts.length == 0) {
			return false;
		}

		try {
			// Anything other than "true" (ignoring case) yields false.
			return Boolean.parseBoolean(parts[0]);
		} catch (NumberFormatException e) {
			Logger.e("ScrubberPrefsFragments: getState(), Invalid boolean value for: " + stored);
			return false;
		}
	}

	private boolean[] getStates(ArrayList<ScrubberView> scrubbers) {
		boolean[] states = new boolean[scrubbers.size()];
		for (int i = 0; i < scrubbers.size(); i++) {
			ScrubberView scrubberPrefs = scrubbers.get(i);
			states[i] = scrubberPrefs.isChecked();
		}
		return states;
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public void onDialogClosed(boolean positiveResult) {
		if (positiveResult) {
			if (m_ScrubberViews.size() == 1) {
				ScrubberView scrubberPrefs = m_ScrubberViews.get(0);
				float value = scrubberPrefs.getValue();
				boolean isEnabled = scrubberPrefs.isChecked();
				// True here means the enabled state was toggled during this dialog.
				m_bStateChanges[0] = m_bStateChanges[0] != isEnabled;
				// this preference dialog has only one value associated with it, therefore we'll keep it as simple as
				// possible by using the key we were initialised with rather then the one associated with the scrubber
				setPreferenceValue(getPreference().getKey(), value, isEnabled);
				// A disabled value is summarised as 0 minutes, while the scrubber value is still
				// stored.
				if (!isEnabled) {
					value = 0f;
				}
				// update the summary to show the number of minutes have been saved
				String summary = getSummary((int)value);
				getPreference().setSummary(summary);
			} else {
			// be sure to iterate from 0 to length, as we're using a couple of arrays to remember the current
			// state, and this will be used by the preference activity.
			for (int i = 0; i < m_ScrubberViews.size(); i++) {
				ScrubberView scrubberPrefsView = m_ScrubberViews.get(i);
				String key = scrubberPrefsView.getKey();
				float value = scrubberPrefsView.getValue();
				boolean isEnabled = scrubberPrefsView.isChecked();
				setPreferenceValue(key, value, isEnabled);
				m_bStateChanges[i] = m_bStateChanges[i] != isEnabled;
			}
			}
			if (m_OnPositiveDismissListener != null) {
				// Both arrays are indexed in the same order as m_ScrubberViews.
				m_OnPositiveDismissListener.onPositiveDismiss(this, m_sKeysChanges, m_bStateChanges);
			}
		}

	}

	/**
	 * Listener invoked when the dialog is closed with a positive result
	 */
	public interface OnPositiveDismissListener {
		/**
		 * keyChanges and changes are parallel arrays, one slot per scrubber.
		 */
		void onPositiveDismiss(PreferenceDialogFragmentCompat dialog, String[] keyChanges, boolean[] changes);
	}

}
