/*
 * Callback fired after each row is added to a scroller.
 */
package com.welnonex.ui.components.scrollers;

public interface IOnViewCreatedListener {

	public void onCreated();

}
