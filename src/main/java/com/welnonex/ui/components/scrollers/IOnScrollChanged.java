/*
 * Callback receiving a scroll view's new horizontal scroll offset.
 */
package com.welnonex.ui.components.scrollers;

public interface IOnScrollChanged {
	
	void onScrollChanged(int l);

}
