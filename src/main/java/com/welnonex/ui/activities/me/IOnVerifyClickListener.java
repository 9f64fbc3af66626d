package com.welnonex.ui.activities.me;

/**
 * Callback of the Me screen for a tap on an email's verify action, with the address to verify.
 */
public interface IOnVerifyClickListener {
	/**
	 * Gets only the address to verify; no email id is passed.
	 */
	void onVerify(String email);
}
