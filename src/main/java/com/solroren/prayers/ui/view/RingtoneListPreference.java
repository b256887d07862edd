/*
 * A list preference whose dialog previews each entry's sound as the user picks it, and saves the
 * pick only when the dialog closes with OK. Entry values are either integer resource ids or file
 * paths, and entry 0 plays nothing. One MediaHelper at a time is kept in m_MediaHelper and
 * released on each new pick and when the dialog closes.
 */
package com.solroren.prayers.ui.view;

import android.app.AlertDialog;
import android.content.Context;
import android.net.Uri;
import android.preference.ListPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AdapterView;

import com.solroren.update.utils.Logger;
import com.solroren.prayers.util.MediaHelper;

import java.io.File;

public class RingtoneListPreference extends ListPreference {
	private final Context m_Context;
	private MediaHelper m_MediaHelper;
	private int m_ClickedDialogEntryIndex;

	public RingtoneListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_Context = context;
		setPositiveButtonText(android.R.string.ok);
		setNegativeButtonText(android.R.string.cancel);
	}

	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) throws IllegalStateException {
		if (getEntries() == null || getEntryValues() == null) {
			throw new IllegalStateException(
					"RingtoneListPreference requires an entries array and an entryValues array.");
		}
		builder.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			/**
			 * {@inheritDoc}
			 */
			public void onItemSelected(AdapterView<?> parent, View view,
					int which, long id) {
				// A keyboard or focus selection updates the pending choice and plays the preview
				// just as a click does.
				m_ClickedDialogEntryIndex = which;
				playTone(which);
			}

			/**
			 * {@inheritDoc}
			 */
			public void onNothingSelected(AdapterView<?> parent) {
				// Do nothing per specification.
			}

		});

		// This is -1 when the stored value is not among entryValues, so no row starts checked and
		// nothing is saved unless a row is picked.
		m_ClickedDialogEntryIndex = findIndexOfValue(getValue());

		builder.setSingleChoiceItems(getEntries(), m_ClickedDialogEntryIndex,
				(dialog, which) -> {
					// Remember the selection
					m_ClickedDialogEntryIndex = which;
					playTone(which);
				});
	}

	private void playTone(int which) {
		// Index 0 only stops any preview.
		if (which == 0) {
			if (m_MediaHelper != null) {
				m_MediaHelper.release();
				m_MediaHelper = null;
			}
			return;
		}
		if (m_MediaHelper != null) {
			// The old preview is released before the next one starts.
			m_MediaHelper.release();
		}
		String resource = findResourceByIndex(which);
		try {
			// Numeric values are loaded as sound resource ids; anything else falls into the catch
			// and is played as a file path.
			int soundId = Integer.parseInt(resource);
			m_MediaHelper = MediaHelper.init(m_Context,
					"RingtoneListPreference:playTone", soundId);
		} catch (NumberFormatException e) {
			Uri soundUri = Uri.fromFile(new File(resource));
			Logger.d("RingtoneListPreference: playTone(), will init soundUri:"
					+ soundUri);
			m_MediaHelper = MediaHelper.init(m_Context,
					"RingtoneListPreference:playTone", soundUri);
		}

		m_MediaHelper.play(m_Context);
	}

	private String findResourceByIndex(int which) {
		return (String) getEntryValues()[which];
	}

	@Override
	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);
		if (m_MediaHelper != null) {
			// Cleanup if still playing
			m_MediaHelper.release();
			m_MediaHelper = null;
		}
		if (positiveResult && m_ClickedDialogEntryIndex >= 0) {
			// The value is stored, and the entry's label shown as the summary, only when the
			// dialog was confirmed and a row is picked.
			setValueIndex(m_ClickedDialogEntryIndex);
			setSummary((String) getEntry());
		}
	}

}
