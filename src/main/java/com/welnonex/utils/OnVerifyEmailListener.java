/*
 * Callback contract handing an email address string to onVerify.
 */
package com.welnonex.utils;

public interface OnVerifyEmailListener {
	void onVerify(String emailAddress);
}
