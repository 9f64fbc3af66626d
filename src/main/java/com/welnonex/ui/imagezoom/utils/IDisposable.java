package com.welnonex.ui.imagezoom.utils;

/**
 * Implemented by objects that hold resources which must be released.
 *
 */
public interface IDisposable {
	/**
	 * Disposes the resources allocated by this instance.
	 */
	public void dispose();
}
