/*
 * Stand-in for the AppsFlyer SDK's AppsFlyerLib (its old static API and install-referrer receiver):
 * not served by any registry here; only the members this app calls. It keeps the key and user id
 * and sends nothing.
 */
package com.appsflyer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class AppsFlyerLib extends BroadcastReceiver {

	private static String _appsFlyerKey;
	private static String _appUserId;

	public AppsFlyerLib() {
	}

	public static void setAppsFlyerKey(String key) {
		_appsFlyerKey = key;
	}

	public static void setAppUserId(String id) {
		_appUserId = id;
	}

	/** No tracking is sent. */
	public static void sendTracking(Context context) {
	}

	/** Receives the install-referrer broadcast the app forwards; nothing is reported. */
	@Override
	public void onReceive(Context context, Intent intent) {
	}
}
