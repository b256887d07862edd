/*
 * Contract for a list that tracks one selected index and returns the item at it.
 */
package app.ui;

public interface SelectableList {

	public Object getSelectedItem();

	public void setSelectedIndex(int index);
}
