/*
 * Callback contract receiving a view identifier as an untyped Object.
 */
package com.welnonex.utils;

public interface OnRemoveViewListener {
	void onRemoveView(Object viewId);
}
