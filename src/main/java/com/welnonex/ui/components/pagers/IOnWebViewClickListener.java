package com.welnonex.ui.components.pagers;

/**
 * Interface for setting click listener for WebView
 * 
 */
public interface IOnWebViewClickListener {

	/**
	 * Called on a touch-down on the WebView, at most once until the bars flag is reset.
	 */
	void onClick();

}
