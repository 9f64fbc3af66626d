/*
 * Callback receiving the zero-based index of a tapped scroller row.
 */
package com.welnonex.ui.components.scrollers;

public interface IOnListItemClickListener {
	
	void onClick(int imageIndex);

}
