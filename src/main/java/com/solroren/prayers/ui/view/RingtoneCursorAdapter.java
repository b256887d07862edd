/*
 * Shows media-store audio rows from a cursor as a title, an album and a radio button. It turns the
 * row at a position into the same {label, value} CharSequence pair the array adapter holds, so
 * callers can read either adapter through RingtoneAdapter. The selection is an index compared with
 * the cursor position during binding.
 */
package com.solroren.prayers.ui.view;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore.Audio;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.solroren.prayers.lite.R;

import java.io.File;

public class RingtoneCursorAdapter extends SimpleCursorAdapter implements RingtoneAdapter {
	/**
	 * Column order matters: bindView pairs FROM_DATA[i] with TO_RES_IDS[i - 1], so title feeds
	 * text1, album feeds text2, and data reaches the radio, which gets only its checked state.
	 */
	public static final String[] FROM_DATA = { "_id", Audio.Media.TITLE, Audio.Media.ALBUM, Audio.Media.DATA };
	private static final int[] TO_RES_IDS = { android.R.id.text1, android.R.id.text2, R.id.radio };
	private int mSelectedItem = -1;

	public RingtoneCursorAdapter(Context context, Cursor cursor) {
		// Flags of 0 register no content observer on the cursor.
		super(context, R.layout.simple_list_item_2_single_choice, cursor,
				FROM_DATA, TO_RES_IDS, 0);

	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public Object getItem(int position) {
		// super.getItem moves the cursor to the position and returns the cursor.
		Object item = super.getItem(position);
		if (item instanceof Cursor) {
			Cursor cursor = (Cursor) item;
			String value = cursor.getString(cursor
					.getColumnIndexOrThrow(FROM_DATA[1]));
			String path = cursor.getString(cursor
					.getColumnIndexOrThrow(FROM_DATA[3]));
			if (path != null) {
				return new CharSequence[] { value,
						Uri.fromFile(new File(path)).toString() };
			}
		}
		return item;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setSelection(int selectedItem) {
		this.mSelectedItem = selectedItem;
	}

	/**
	 * {@inheritDoc}
	 */
	public Object getSelectedItem() {
		// A negative selection yields null instead of a lookup.
		return mSelectedItem < 0 ? null : getItem(mSelectedItem);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return super.getView(position, convertView, parent);
	}

	@Override
	public View newView(Context context, Cursor cursor, ViewGroup parent) {
		return super.newView(context, cursor, parent);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		final int count = FROM_DATA.length;

		int currentPosition = cursor.getPosition();
		// Starts at 1 to skip _id, which has no target view.
		for (int i = 1; i < count; i++) {
			View v = view.findViewById(TO_RES_IDS[i - 1]);
			if (v != null) {
				int columnIndex = cursor.getColumnIndexOrThrow(FROM_DATA[i]);
				String value = cursor.getString(columnIndex);
				if (value == null) {
					// Null columns are shown as empty text.
					value = "";
				}
				if (v instanceof RadioButton) {
					RadioButton radio = (RadioButton) v;
					if (mSelectedItem > -1 && currentPosition > -1) {
						// Sets the check corresponding to the selected item
						((RadioButton) radio)
								.setChecked((currentPosition == mSelectedItem));
					}
				} else if (v instanceof TextView) {
					setViewText((TextView) v, value);

				} else {
					// Any view other than a RadioButton or TextView is rejected.
					throw new IllegalStateException(
							v.getClass().getName()
									+ " is not a "
									+ " view that can be bounds by this SimpleCursorAdapter");
				}

			}
		}
	}
}
