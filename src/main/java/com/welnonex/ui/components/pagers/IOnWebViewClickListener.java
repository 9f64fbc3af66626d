package com.welnonex.ui.components.pagers;

/**
 * Interface for setting click listener for WebView
 * 
 */
public interface IOnWebViewClickListener {

	/**
	 * Called on each touch-down on the WebView.
	 */
	void onClick();

}
