/*
 * Adapter for a single-choice dialog list in which each item is a CharSequence array. Each row
 * shows the array's first element in a CheckedTextView. setSelectedIndex records which row is
 * checked, and getView binds each row against that index.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;

import java.util.List;

import app.res2.LayoutResources;

public class SingleChoiceAdapter extends ArrayAdapter implements SelectableList {

	private final LayoutInflater inflater;
	/**
	 * -1 means no selection has been made.
	 */
	private int selectedIndex = -1;

	public SingleChoiceAdapter(Context context,
			List items) {
		super(context, LayoutResources.select_dialog_singlechoice, android.R.id.text1, items);

		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private void bindView(View view, int position) {
		// Rows must be CheckedTextViews, the root of the single-choice layout, or binding fails
		// with this exception.
		if (!(view instanceof CheckedTextView)) {
			throw new IllegalStateException(view.getClass()
					.getName()
					+ " is not a "
					+ " view that can be bounds by this SimpleCursorAdapter");
		}

		CheckedTextView checkedTextView = (CheckedTextView) view;
		// Only element 0 of each item is shown. An item that is not a CharSequence array causes a
		// ClassCastException.
		CharSequence[] pref = (CharSequence[]) this.getItem(position);
		checkedTextView.setText(pref[0]);
		// While selectedIndex is -1, setChecked is never called, so a recycled row keeps its
		// earlier checked state.
		if ((selectedIndex > -1) && (position > -1)) {
			checkedTextView.setChecked(position == selectedIndex);
		}
	}

	private View newView(ViewGroup parent) {
		return inflater.inflate(LayoutResources.select_dialog_singlechoice, parent, false);
	}

	@Override
	public Object getSelectedItem() {
		return this.getItem(selectedIndex);
	}

	@Override
	public void setSelectedIndex(int selectedIndex) {
		this.selectedIndex = selectedIndex;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v;
		// A recycled view is reused when one is given, and only otherwise is a new row inflated.
		if (convertView == null) {
			v = newView(parent);
		} else {
			v = convertView;
		}
		bindView(v, position);

		return v;
	}
}
