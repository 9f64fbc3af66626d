/*
 * A broadcast receiver that finishes one activity when a force-end broadcast arrives. Each
 * activity registers its own instance, so a broadcast sent through forceEndActivities finishes
 * every activity registered at that moment. The intent carries both an action and a type string,
 * and the filter matches on both.
 */
package com.welnonex.ui.infrastructure;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

public class ForceEndReceiver extends BroadcastReceiver {

    public static final String INTENT_FORCEEND = "welnonex_forceend";
    public static final String INTENT_ACTION_FORCEEND = "com.welnonex/forceend";
    
    private Activity _activity;

    protected void registerForceEndReceiver(Activity activity) {
        try {
            _activity = activity;
            // IntentFilter.create takes the action and then a data type, and throws if the type is
            // malformed. A failed registration clears the activity so that a later unregister
            // skips it.
            _activity.registerReceiver(this, IntentFilter.create(INTENT_FORCEEND, INTENT_ACTION_FORCEEND));
        } catch (Exception e) {
            Logger.e(e, "Error registering force end receiver");
            _activity = null;
        }
    }
    
    protected void unregisterForceEndReceiver() {
        if (_activity != null) {
            try {
                _activity.unregisterReceiver(this);
            } catch (IllegalArgumentException e) {
                // ignore 'not registered' exceptions
            } catch (Exception e) {
                Logger.e(e, "Error unregistering force end receiver");
            }
            
            _activity = null;
        }
    }
    
    protected void forceEndActivities(Context context) {
        Intent intent = new Intent(INTENT_FORCEEND);
        // The type must match the filter's data type, or the filter built in
        // registerForceEndReceiver will not match the intent.
        intent.setType(INTENT_ACTION_FORCEEND);
        context.sendBroadcast(intent);
    }

	@Override
	public void onReceive(Context context, Intent intent) {
		// Finish the registered activity on the force end broadcast
		Logger.log(LogLevel.DEBUG, "Force end of activity " + _activity.getClass().getSimpleName());
		_activity.finish();
	}
}
