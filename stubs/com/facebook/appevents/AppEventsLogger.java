/*
 * Stand-in for the Facebook SDK's AppEventsLogger: not served by any registry here; only the
 * members this app calls. Activation and events are accepted and dropped; nothing is sent.
 */
package com.facebook.appevents;

import android.content.Context;
import android.os.Bundle;

public class AppEventsLogger {

	private AppEventsLogger() {
	}

	public static void activateApp(Context context, String applicationId) {
	}

	public static AppEventsLogger newLogger(Context context) {
		return new AppEventsLogger();
	}

	public void logEvent(String eventName, double valueToSum, Bundle parameters) {
	}
}
