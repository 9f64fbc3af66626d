/*
 * Stand-in for Google Mobile Ads' PublisherInterstitialAd: not served by any registry here; only the
 * members this app calls. No ad is ever served: each loadAd() is answered, on the main thread, with
 * AdListener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL); isLoaded() stays false and show() does
 * nothing.
 */
package com.google.android.gms.ads.doubleclick;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;

public final class PublisherInterstitialAd {

	private final Context _context;
	private String _adUnitId;
	private AdListener _adListener;

	public PublisherInterstitialAd(Context context) {
		_context = context;
	}

	public void setAdUnitId(String adUnitId) {
		_adUnitId = adUnitId;
	}

	public void setAdListener(AdListener adListener) {
		_adListener = adListener;
	}

	/**
	 * Loads without an ad unit id here; the real class throws then.
	 */
	public void loadAd(PublisherAdRequest request) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				AdListener listener = _adListener;
				if (listener != null) {
					listener.onAdFailedToLoad(AdRequest.ERROR_CODE_NO_FILL);
				}
			}
		});
	}

	public boolean isLoaded() {
		return false;
	}

	public void show() {
	}
}
