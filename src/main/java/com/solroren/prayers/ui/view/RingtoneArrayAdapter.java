/*
 * Lists ringtone entries as single-choice rows. Each item is a CharSequence array whose first
 * element is the label shown. The adapter keeps the selected index, and each bind checks the row
 * whose position matches it.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import com.solroren.prayers.lite.R;

import java.util.List;

/**
 * Customized ListAdapter for populating user ringtones with a single
 * checked selection
 * 
 */
public class RingtoneArrayAdapter extends ArrayAdapter<CharSequence[]> implements RingtoneAdapter {
	private final LayoutInflater m_Inflater;
	/**
	 * -1 means nothing is selected.
	 */
	private int m_nSelectedItem = -1;

	public RingtoneArrayAdapter(Context context, List<CharSequence[]> ringtones) {
		super(context, R.layout.select_dialog_singlechoice, android.R.id.text1,
				ringtones);
		m_Inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelection(int selectedItem) {
		this.m_nSelectedItem = selectedItem;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getSelectedItem() {
		// The stored index is used directly as a position in the backing list.
		return getItem(m_nSelectedItem);
	}

	/** {@inheritDoc} */
	public View getView(int position, View convertView, ViewGroup parent) {
		View view;

		if (convertView == null) {
			// Reuses convertView when one is offered and inflates a new row only otherwise.
			view = newView(parent);
		} else {
			view = convertView;
		}

		bindView(view, position);

		return view;
	}

	private View newView(ViewGroup parent) {
		return m_Inflater.inflate(R.layout.select_dialog_singlechoice, parent,
				false);
	}

	private void bindView(View view, int position) {
		// The root of the row layout must itself be a CheckedTextView; any other view raises
		// IllegalStateException.
		if (!(view instanceof CheckedTextView)) {
			throw new IllegalStateException(view.getClass().getName()
					+ " is not a "
					+ " view that can be bounds by this SimpleCursorAdapter");
		}

		final CheckedTextView text = (CheckedTextView) view;
		CharSequence[] item = getItem(position);
		text.setText(item[0]);

		// The checked state is written only once a selection exists.
		if (m_nSelectedItem > -1 && position > -1) {
			// Sets the check corresponding to the selected item
			text.setChecked((position == m_nSelectedItem));
		}
	}
}
