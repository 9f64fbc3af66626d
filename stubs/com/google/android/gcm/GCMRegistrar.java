/*
 * Stand-in for the GCM client helper library's GCMRegistrar: not served by any registry here; only
 * the registration members an app calls. There is no Google server: register() makes a
 * registration id itself (kept in this app's preferences, so the device keeps its id), then hands it
 * to the app the way the real library does, by starting the app's GCMBaseIntentService subclass
 * (found in the manifest) with a REGISTRATION intent, which calls its onRegistered(Context, String).
 */
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Base64;

import java.security.SecureRandom;

public final class GCMRegistrar {

	private static final String PREFERENCES = "com.google.android.gcm";
	private static final String PROPERTY_REG_ID = "regId";

	private GCMRegistrar() {
	}

	/** Every device supports the stand-in. */
	public static void checkDevice(Context context) {
	}

	/** Throws IllegalStateException when the manifest declares no GCMBaseIntentService subclass. */
	public static void checkManifest(Context context) {
		// Only the service is checked, not permissions or the receiver.
		if (GCMStandIn.findIntentServiceClassName(context) == null) {
			throw new IllegalStateException("No service extending " + GCMBaseIntentService.class.getName()
					+ " is declared in the manifest of " + context.getPackageName());
		}
	}

	/** The registration id, or "" when the device is not registered. */
	public static String getRegistrationId(Context context) {
		// Unlike the GCM library, an app update does not clear the id here.
		return preferences(context).getString(PROPERTY_REG_ID, "");
	}

	/** Asynchronous, as with the real library: the id arrives in the intent service's onRegistered. */
	public static void register(Context context, String... senderIds) {
		String registrationId = getRegistrationId(context);
		if (registrationId.length() == 0) {
			registrationId = newRegistrationId();
			preferences(context).edit().putString(PROPERTY_REG_ID, registrationId).commit();
		}
		Intent intent = GCMStandIn.newServiceIntent(context, GCMStandIn.ACTION_REGISTRATION);
		intent.putExtra(GCMStandIn.EXTRA_REGISTRATION_ID, registrationId);
		context.startService(intent);
	}

	private static SharedPreferences preferences(Context context) {
		return context.getApplicationContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	private static String newRegistrationId() {
		byte[] bytes = new byte[96];
		new SecureRandom().nextBytes(bytes);
		return "APA91b" + Base64.encodeToString(bytes, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
	}
}
