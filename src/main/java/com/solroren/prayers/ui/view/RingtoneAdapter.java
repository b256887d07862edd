package com.solroren.prayers.ui.view;

/**
 * Selection contract shared by the array-backed and cursor-backed ringtone adapters.
 */
public interface RingtoneAdapter {
	/**
	 * Sets the selection for alert ringtone dialog
	 * 
	 * @param selectedItem
	 *            the selection of the ringtone
	 */
	public void setSelection(int selectedItem);

	/**
	 * Returns the selected item for alert ringtone
	 * 
	 * @return the ringtone selected in the dialog
	 */
	public Object getSelectedItem();
}
