/*
 * Reads the registered network's ISO country code and upper-cases it, so "us" becomes "US". A
 * blank result or no telephony service gives null.
 */
package com.welnonex.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class PhoneUtils {

	/** Get country code from Telephony Manager */
	public static String countryCode(Context context) {
		String ret = null;

		TelephonyManager tel = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

		if (tel != null) {
			ret = tel.getNetworkCountryIso();

			if (ret.trim().equals("")) ret = null;
			else ret = ret.toUpperCase();
		}
		return ret;
	}

}
