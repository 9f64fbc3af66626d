/*
 * Stand-in for Google Mobile Ads' AdListener (play-services-ads before 20): not served by any
 * registry here; only the members this app calls. Every callback does nothing by default.
 */
package com.google.android.gms.ads;

public abstract class AdListener {

	public AdListener() {
	}

	public void onAdLoaded() {
	}

	public void onAdFailedToLoad(int errorCode) {
	}

	public void onAdOpened() {
	}

	public void onAdClosed() {
	}

	public void onAdLeftApplication() {
	}
}
