/*
 * Schedules and shows interstitial ads, rate limited by a next-show timestamp kept in preferences.
 * The ad unit ID is read from preferences, where a leading asterisk marks test mode and a bar
 * separates a primary from a fallback ID. initialize sets the user and either turns ads off or
 * starts a grace period, and it must run before an ad completes because rescheduling reads the
 * user's interval. considerShowingAd loads an ad once the timestamp has passed; the listener shows
 * it when loaded, which reschedules, or on no fill tries the fallback ID. Closing an ad arms the
 * ad-removal banner.
 */
package com.welnonex.service;

import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.doubleclick.PublisherAdRequest;
import com.google.android.gms.ads.doubleclick.PublisherInterstitialAd;
import com.welnonex.WelnonexApplication;
import com.welnonex.charging.WelnonexProduct;
import com.welnonex.communication.pojos.User;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.utils.DeviceUtils;

import java.util.Date;

public class AdsManager {
	
	/**
	 * Sentinel next-show time meaning ads are off; shouldShowAd refuses to load while it is
	 * stored.
	 */
	public static long NEXT_TIME_TO_SHOW_AD_NEVER = -1;
	/**
	 * 24*60 = 1440 minutes, which initialize turns into 1440*60*1000 = 86,400,000 ms, one day
	 * after ads first switch on.
	 */
	private static long GRACE_MINUTES = 24*60;
	
	private PublisherInterstitialAd _interstitial;
	private User _user;
	private Context _context;

	String _adUnitId = null;
	String _primaryAdUnitId = null;
	String _fallbackAdUnitId = null;
	StatsParams _statsParams = new StatsParams(); 
	boolean _testDevice = false;
	private boolean _shouldShowAdRemovalBanner = false;
	/**
	 * Epoch milliseconds after which an ad may load; restored from preferences in the constructor
	 * and saved on every change.
	 */
	private long _nextTimeToShowAd = 0;
	/**
	 * Set while an ad request is pending and cleared when the ad is shown, fails to load or its
	 * setup throws, so a second load is refused meanwhile.
	 */
	private boolean _inAdProcess = false;
	/**
	 * Caches a found ad-removal product, so the charging manager is queried only until one is
	 * found.
	 */
	private boolean _adsCanBeRemoved = false;
	private SharedPreffsManager _sp = WelnonexApplication.getPreferneces();
	
	public AdsManager(Context context){
		_context = context;
		_nextTimeToShowAd = _sp.getNextTimeToShowAd();
		setAdUnitId();
	}

	/**
	 *  expects it to be either "id" for production  or "*id" for testing id
	 */
	private void setAdUnitId() {
		_adUnitId = _sp.getAdData();
		
		// A leading asterisk turns on test mode and is stripped before splitting; "*a|b" becomes
		// test mode with "a|b".
		if (_adUnitId != null && _adUnitId.startsWith("*")){
			_testDevice = true;
			_adUnitId = _adUnitId.substring(1);
		} else {
			_testDevice = false;
		}
		Logger.log(Logger.LogLevel.INFO,"Using Ad unit Id:" + _adUnitId + " " + (_testDevice ? "TEST" : "Prod"));
		
		if (_adUnitId != null){
			_primaryAdUnitId = _adUnitId;
			try{
				// in case the ad is in the from of id|fallback-id
				int splitterIdx = _adUnitId.indexOf('|');
				// The bar counts only when something precedes it: "a|b" gives primary "a" and
				// fallback "b", while "|b" stays whole as the primary.
				if (splitterIdx > 0){
					_primaryAdUnitId = _adUnitId.substring(0, splitterIdx);
					_fallbackAdUnitId = _adUnitId.substring(splitterIdx + 1);
					_adUnitId = _primaryAdUnitId;
				}
			} catch(Exception ie){
				Logger.e(ie,"failed to parse ad ID");
			}
		}
	}

	public synchronized void initialize(User user) {
		Logger.log(Logger.LogLevel.DEBUG,"Re-initializaing user in ads manager. showAds, showAdsPlan and adsRemovedUntil are" + user.showAds + " " + user.showAdsPlan + "  " + user.adsRemovedUntil);
		_user = user;
		// Users who should not see ads get the NEVER sentinel in memory and preferences, which
		// blocks every shouldShowAd check until a later initialize finds ads enabled.
		if (!_user.shouldShowAds()) {
			_sp.saveNextTimeToShowAd(NEXT_TIME_TO_SHOW_AD_NEVER);
			_nextTimeToShowAd = NEXT_TIME_TO_SHOW_AD_NEVER;
			_sp.saveNextTimeToShowAd(_nextTimeToShowAd);
		} else if (_nextTimeToShowAd == NEXT_TIME_TO_SHOW_AD_NEVER) {
			// if we were set to never, it means we just started showing ads
			// give a grace period of GRACE_MINUTES minutes from the first time we see ads.
			_nextTimeToShowAd = System.currentTimeMillis() + GRACE_MINUTES * 60 * 1000;
			_sp.saveNextTimeToShowAd(_nextTimeToShowAd);
		}
		// Re-reads the ad unit data from preferences, replacing the IDs parsed at construction.
		setAdUnitId();
	}
	
	/**
	 * Checks in order the NEVER sentinel, a pending request, then whether the stored time has
	 * passed; only the last returns true, and a time equal to now still waits.
	 */
	private boolean shouldShowAd() {
		boolean showAdsNow = false;
		
		if (_nextTimeToShowAd == NEXT_TIME_TO_SHOW_AD_NEVER) {
			Logger.log(Logger.LogLevel.DEBUG, "FOUND 'NEVER' - not showing ad");
		} else if (_inAdProcess) {
			Logger.log(Logger.LogLevel.WARNING, "Ad already in process! - should not happen");
		} else if (_nextTimeToShowAd < System.currentTimeMillis()) {
			Logger.log(Logger.LogLevel.DEBUG, "Time to show ad ! loading");
			showAdsNow = true;
		} else {
			Logger.log(Logger.LogLevel.DEBUG, "Too often, _nextTimeToShowAds=" + new Date(_nextTimeToShowAd));
		}
		return showAdsNow;		
	}
	
	public void considerShowingAd() {
		Logger.log(Logger.LogLevel.DEBUG, "consider showing ads called");
		// Every attempt starts from the primary ID; the fallback is reached only through the
		// no-fill callback.
		if (shouldShowAd()) {
			load(_primaryAdUnitId);
		}
	}
	
	/**
	 * Synchronized and guarded by the pending flag, so a call during a pending request returns
	 * without loading; _adUnitId records the ID in use so the failure callback can tell primary
	 * from fallback.
	 */
	private synchronized void load(String adUnitId) {
		try {
			if (adUnitId == null) {
				Logger.log(Logger.LogLevel.ERROR, "Supposed to show ad, but have no adUnitId!!!");
				return;
			}

			if (_inAdProcess) {
				return;
			}
			
			_adUnitId = adUnitId;
			Logger.log(Logger.LogLevel.INFO,"Asking for ad, Ad unit Id:" + _adUnitId + " " + (_testDevice ? "TEST" : "Prod"));
			_inAdProcess = true;

			// A new interstitial with its own listener is built for each request.
			_interstitial = new PublisherInterstitialAd(_context);
			_interstitial.setAdUnitId(_adUnitId);
			
			// Create ad listener
			_interstitial.setAdListener(new InterstitialAdListener());

			// Create ad request.
			PublisherAdRequest.Builder adRequestBuilder = new PublisherAdRequest.Builder();
			// Test mode registers this device as a test device on the request.
			if (_testDevice) {
				adRequestBuilder.addTestDevice(DeviceUtils.getAdsDevciceId());
			}
			PublisherAdRequest adRequest = adRequestBuilder.build();
			// Begin loading your interstitial.
			_interstitial.loadAd(adRequest);
		} catch (Exception e) {
			Logger.e("AdsManager", e,"Failed to load ad - ");
			// Clearing the flag after an exception lets a later call try again.
			_inAdProcess = false;
		}
	}
	
	private synchronized void shoot() {
		// Shows and reschedules only when the interstitial reports it is loaded.
		if (_interstitial.isLoaded()) {
			_interstitial.show();
			Logger.log(Logger.LogLevel.INFO,"Showing Ad");
			adWasShown();
		}		
	}

	public boolean shouldShowAdRemovalBanner() {
		boolean show = false;
		// The banner needs an ad to have been closed since the last adRemovalBannerWasShown, plus
		// test mode or an available ad-removal product.
		if (_shouldShowAdRemovalBanner) {
			if (_testDevice || _adsCanBeRemoved) {
				show = true;
			} else {
				WelnonexProduct adsRemoval = WelnonexApplication.getChargingManager().getAdsRemovalProduct();
				_adsCanBeRemoved = !(adsRemoval == null);
				show = _adsCanBeRemoved;
			}
		}
		return show;
	}
	
	public void adWasShown() {
		_inAdProcess = false;
		updateNextTimeToShowAd();
	}
	
	public void updateNextTimeToShowAd() {
		// The interval is in seconds and 1000L keeps the product in long arithmetic; 3600 seconds
		// gives now plus 3,600,000 ms.
		_nextTimeToShowAd = System.currentTimeMillis() + _user.getSecondsBetweenAds() * 1000L;
		_sp.saveNextTimeToShowAd(_nextTimeToShowAd);
	}

	public void adRemovalBannerWasShown() {
		_shouldShowAdRemovalBanner = false;
	}
	
	/**
	 * Library callbacks drive the rest of the cycle: a loaded ad is shown at once, and a failure
	 * clears the pending flag.
	 */
	private class InterstitialAdListener extends AdListener{
		@Override
		public void onAdLoaded() {
			Logger.log(Logger.LogLevel.INFO, "Ad is ready to be shown");
			shoot();
		}
		
		@Override
		public void onAdFailedToLoad(int errorCode) {
			Logger.log(Logger.LogLevel.ERROR, "Failed to load Ad. code=" + errorCode);
			_inAdProcess = false;
			// Only no fill leads to the fallback or rescheduling; other errors just clear the
			// flag, so the next considerShowingAd may try again at once.
			if (errorCode == AdRequest.ERROR_CODE_NO_FILL){
				reportStatEvent("Ad No Ad Available Unique");
				// After the fallback also finds no fill, _adUnitId no longer equals the primary,
				// so the next show time is pushed out instead of retrying.
				if (_adUnitId.equals(_primaryAdUnitId) && _fallbackAdUnitId != null){
					load(_fallbackAdUnitId);
				} else{
					updateNextTimeToShowAd();
				}				
			}
		}
		
		@Override
		public void onAdClosed() {
			reportStatEvent("Ad Closed");
			// Arms the ad-removal banner for the next shouldShowAdRemovalBanner check.
			_shouldShowAdRemovalBanner = true;
			super.onAdClosed();
		}
		
		@Override
		public void onAdLeftApplication() {
			reportStatEvent("Ad Clicked");
			super.onAdLeftApplication();
		}
		
		@Override
		public void onAdOpened() {
			reportStatEvent("Ad Shown");
			Stats.longExternalActivityIsAboutToStart();
			super.onAdOpened();
		}
	}

	private void reportStatEvent(String event) {
		// The shared params object is reused, so each event carries the ad unit ID most recently
		// set by load.
		_statsParams.put("Ad Id", _adUnitId);
		Stats.reportStatisticsEvent(event, _statsParams);
	}
}
