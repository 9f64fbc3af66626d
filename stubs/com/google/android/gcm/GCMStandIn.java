/*
 * Part of the GCM stand-in (not a class of the real library): what Google's servers and the
 * library's broadcast receiver would do, for runs and tests. sendMessage() starts the app's GCM
 * intent service with a push message, the way a delivered push reaches it; deliver() runs a GCM
 * intent (a message from newMessageIntent, or the REGISTRATION intent that GCMRegistrar.register
 * started) on a service instance at once, on the calling thread.
 */
package com.google.android.gcm;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Bundle;

public final class GCMStandIn {

	public static final String ACTION_REGISTRATION = "com.google.android.c2dm.intent.REGISTRATION";
	public static final String ACTION_RECEIVE = "com.google.android.c2dm.intent.RECEIVE";
	public static final String EXTRA_REGISTRATION_ID = "registration_id";
	public static final String EXTRA_ERROR = "error";
	public static final String EXTRA_UNREGISTERED = "unregistered";

	private GCMStandIn() {
	}

	/** A push message for the app's GCM intent service; data becomes the intent's extras. */
	public static Intent newMessageIntent(Context context, Bundle data) {
		Intent intent = newServiceIntent(context, ACTION_RECEIVE);
		if (data != null) {
			intent.putExtras(data);
		}
		return intent;
	}

	/** Delivers a push message by starting the app's GCM intent service with it. */
	public static void sendMessage(Context context, Bundle data) {
		context.startService(newMessageIntent(context, data));
	}

	/** True for the intents this stand-in starts the GCM intent service with. */
	public static boolean isGcmIntent(Intent intent) {
		return intent != null && (ACTION_REGISTRATION.equals(intent.getAction()) || ACTION_RECEIVE.equals(intent.getAction()));
	}

	/** Runs onRegistered / onMessage (or onError / onUnregistered) for the intent now, on this thread. */
	public static void deliver(GCMBaseIntentService service, Intent intent) {
		service.dispatch(intent);
	}

	static Intent newServiceIntent(Context context, String action) {
		Intent intent = new Intent(action);
		String className = findIntentServiceClassName(context);
		if (className == null) {
			// the real library's default name
			className = context.getPackageName() + ".GCMIntentService";
		}
		intent.setComponent(new ComponentName(context.getPackageName(), className));
		return intent;
	}

	/** The first service in the manifest whose class extends GCMBaseIntentService, or null. */
	static String findIntentServiceClassName(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
			if (info.services == null) {
				return null;
			}
			for (ServiceInfo service : info.services) {
				try {
					Class<?> c = Class.forName(service.name, false, context.getClassLoader());
					if (GCMBaseIntentService.class.isAssignableFrom(c)) {
						return service.name;
					}
				} catch (ClassNotFoundException e) {
					// not loadable here: not ours
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			// fall through
		}
		return null;
	}
}
