/*
 * Stand-in for Google Mobile Ads' AdRequest: not served by any registry here; only the members this
 * app calls (the "no ad to serve" error code given to AdListener.onAdFailedToLoad).
 */
package com.google.android.gms.ads;

public final class AdRequest {

	public static final int ERROR_CODE_NO_FILL = 3;

	private AdRequest() {
	}
}
