/*
 * Reads productId, purchaseToken and purchaseState from a purchase JSON string into a Purchase;
 * null input, malformed JSON or a missing key is logged and yields null instead of an exception.
 */
package com.welnonex.charging;

import com.welnonex.logic.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class Purchase {
	public String getProductId() {
		return productId;
	}
	String productId;
	String state;
	String token;

	public static Purchase parse(String s) {
		Purchase p = null;
		if (s == null) {
			Logger.log(Logger.LogLevel.ERROR,"Failed to parse purchase data - no purchase data");
			p = null;
		} else {
			try {
				JSONObject root = new JSONObject(s);
				p = new Purchase();
				p.productId = root.getString("productId");
				p.token = root.getString("purchaseToken");
				p.state = root.getString("purchaseState");
			} catch (JSONException e) {
				Logger.e(e,"Failed to parse purchase data");
				p = null;
			}
		}
		return p;
	}

	public String toString() {
		// Omits the token, e.g. "gold(0)".
		return productId + "(" + state + ")";
	}
}
