/*
 * Stand-in for HockeySDK's CrashManager: not served by any registry here; only the members this app
 * calls. register() only keeps the app id and the listener; nothing is collected or sent.
 */
package net.hockeyapp.android;

import android.content.Context;

public class CrashManager {

	private static String _appId;
	private static CrashManagerListener _listener;

	private CrashManager() {
	}

	/**
	 * Any app id is accepted here, unlike HockeySDK, which rejects a malformed one.
	 */
	public static void register(Context context, String appId, CrashManagerListener listener) {
		synchronized (CrashManager.class) {
			_appId = appId;
			_listener = listener;
		}
	}
}
