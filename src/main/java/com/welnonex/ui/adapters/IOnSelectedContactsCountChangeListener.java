/*
 * Callback for reporting selected against selectable contact counts, select-all states and the
 * selection label text.
 */
package com.welnonex.ui.adapters;

public interface IOnSelectedContactsCountChangeListener {

	public void onChange(int numSelected, int numSelectable);
	public void setTextSelect(String text);
	public void SelectedAll(boolean ischeck);
	public void SelectedAllGroup(boolean ischeck);
}
