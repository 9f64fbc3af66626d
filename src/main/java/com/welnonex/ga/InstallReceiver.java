/*
 * Handles an install broadcast by storing any "referrer" extra through SharedPreffsManager,
 * logging it, then passing the same intent on to AppsFlyerLib for its own processing.
 */
package com.welnonex.ga;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.appsflyer.AppsFlyerLib;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.logic.infrastructure.Logger;

public class InstallReceiver extends BroadcastReceiver
{

	@Override
	public void onReceive( Context context, Intent intent )
	{
		SharedPreffsManager sp = new SharedPreffsManager( context );

		String referrer = intent.getStringExtra( "referrer" );
		if( referrer != null )
		{
			sp.saveGAReferrer( referrer );
		}

		// This line runs even without a referrer, in which case the message ends in null.
		Logger.log( Logger.LogLevel.INFO, "Invoked with referrer: " + referrer );

		AppsFlyerLib afLib = new AppsFlyerLib();
		afLib.onReceive( context, intent );
	}
}
