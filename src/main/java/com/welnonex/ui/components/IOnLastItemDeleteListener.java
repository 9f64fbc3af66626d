/*
 * Declares a single no-argument callback for when the last item is deleted.
 */
package com.welnonex.ui.components;

public interface	IOnLastItemDeleteListener {
	public void onLastItemDelete();
}
