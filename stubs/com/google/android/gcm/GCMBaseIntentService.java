/*
 * Stand-in for the GCM client helper library's GCMBaseIntentService: not served by any registry
 * here; only what an app's GCM intent service overrides. It is an IntentService that turns the
 * REGISTRATION and RECEIVE intents (sent by the GCMRegistrar and GCMStandIn stand-ins) into
 * onRegistered / onError / onUnregistered / onMessage calls. GCMStandIn.deliver() runs the same
 * dispatch synchronously, for tests.
 */
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

	private final String[] _senderIds;

	protected GCMBaseIntentService(String... senderIds) {
		super("GCMIntentService");
		_senderIds = senderIds;
	}

	/** The device got this registration id; the app sends it to its server. */
	protected abstract void onRegistered(Context context, String registrationId);

	/** A push message; its payload is in the intent's extras. */
	protected abstract void onMessage(Context context, Intent intent);

	/**
	 * Empty default here; the GCM library makes onUnregistered and onError abstract.
	 */
	protected void onUnregistered(Context context, String registrationId) {
	}

	protected void onError(Context context, String errorId) {
	}

	@Override
	protected final void onHandleIntent(Intent intent) {
		dispatch(intent);
	}

	final void dispatch(Intent intent) {
		if (intent == null) {
			return;
		}
		String action = intent.getAction();
		if (GCMStandIn.ACTION_REGISTRATION.equals(action)) {
			String registrationId = intent.getStringExtra(GCMStandIn.EXTRA_REGISTRATION_ID);
			String error = intent.getStringExtra(GCMStandIn.EXTRA_ERROR);
			String unregistered = intent.getStringExtra(GCMStandIn.EXTRA_UNREGISTERED);
			if (registrationId != null) {
				onRegistered(this, registrationId);
			} else if (unregistered != null) {
				onUnregistered(this, unregistered);
			} else if (error != null) {
				onError(this, error);
			}
		} else if (GCMStandIn.ACTION_RECEIVE.equals(action)) {
			// Deleted-messages notices also land in onMessage here.
			onMessage(this, intent);
		}
	}
}
