/*
 * Handles SMS-received broadcasts. It reads the raw PDUs from the intent's "pdus" extra and
 * decodes each one into an SmsMessage. For each message it starts the service with that message's
 * sender address. Any exception, including a missing "pdus" extra, is caught and logged.
 */
package com.welnonex.caller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;

public class SmsReciever extends BroadcastReceiver {
	final SmsManager sms = SmsManager.getDefault();
 
	@Override
	public void onReceive(Context context, Intent intent) {
		
		// Retrieves a map of extended data from the intent.
		final Bundle bundle = intent.getExtras();
		Logger.log(Logger.LogLevel.ERROR, "XXXXX IN RECEIVER !!!");
		
		try {
			Logger.log(Logger.LogLevel.DEBUG, "Handling incoming SMS");
			// Without extras there are no PDUs, and the receiver only logs.
			if (bundle != null) {
				// A long message split into parts arrives as several PDUs, so the service can be
				// started several times for one sender.
				final Object[] pdusObj = (Object[]) bundle.get("pdus");
				for (int i = 0;  i < pdusObj.length; i++) {
					// Uses the single-argument createFromPdu, which decodes without naming a
					// message format.
					SmsMessage currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
					String phoneNumber = currentMessage.getDisplayOriginatingAddress();

					WelnonexService.startServiceForIncomingSMS(context, phoneNumber);
				} // end for loop
			}

		} catch (final Exception e) {
			Logger.e(e, "Exception in smsReceiver");

		}
	}
}
