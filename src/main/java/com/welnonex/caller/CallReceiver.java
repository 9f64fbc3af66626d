/*
 * On every broadcast it builds a fresh phone-state listener and registers it for call-state
 * changes. That listener handles a single callback. It logs the state and number, passes both with
 * the context to the service's call-state start method, and then unregisters itself. The incoming
 * number and state come from the telephony callback, not from the broadcast intent.
 */
package com.welnonex.caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;

public class CallReceiver extends BroadcastReceiver{

	/**
	 * Set on each broadcast and read nowhere in this class.
	 */
	Context _context;
	
    @Override
    public void onReceive(final Context context, Intent intent) {

    	_context = context;   	
		 // A new listener is made per broadcast, so each registration handles its own callback
		 // independently of earlier ones.
		 PhoneStateListener phoneStateListener =new PhoneStateListener() {
		        public void onCallStateChanged(int state, String incomingNumber) {
		    		Logger.log(Logger.LogLevel.DEBUG, "Caller ID - Call Reciever - state = " + state + " incoming number=" + incomingNumber);
		        	WelnonexService.startServiceForCallStateChange(context, incomingNumber, state);
		        	
		        	//deregister after the first state change.
		            TelephonyManager telephonyService = (TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		            try{
		            	// Re-listening with LISTEN_NONE on this same listener removes it, so each
		            	// listener reports only its first state change; a failure is logged and
		            	// ignored.
		            	telephonyService.listen(this, PhoneStateListener.LISTEN_NONE);
		            }
		            catch(Exception e){
		            	Logger.e(e, "Unable to remove telephony listener");
		            }

		            super.onCallStateChanged(state, incomingNumber);
		        }
		    };
		    TelephonyManager telephonyManager =(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
		    // Registration must come after the listener is built, because unregistering inside the
		    // callback refers to that same instance through this.
		    telephonyManager.listen(phoneStateListener,PhoneStateListener.LISTEN_CALL_STATE);
    }
        
    
    
}
