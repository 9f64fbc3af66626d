/*
 * Stand-in for the Flurry SDK's FlurryAgent: not served by any registry here; only the members this
 * app calls. Sessions and events are accepted and dropped; nothing is sent.
 */
package com.flurry.android;

import android.content.Context;

import java.util.Map;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}

	public static void logEvent(String eventId, Map<String, String> parameters) {
	}
}
