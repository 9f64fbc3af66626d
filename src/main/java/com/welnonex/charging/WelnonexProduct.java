/*
 * Parses a product JSON string into id, price, title and description, and shows the title without
 * its bracketed suffix; a missing key makes parse log the input and return null.
 */
package com.welnonex.charging;

import com.welnonex.logic.infrastructure.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class WelnonexProduct {
	String productId, price, title, description;

	public static WelnonexProduct parse(String s) {
		WelnonexProduct ans;
		try {
			JSONObject root = new JSONObject(s);
			ans = new WelnonexProduct();
			ans.productId = root.getString("productId");
			ans.price = root.getString("price");
			ans.title = root.getString("title");
			ans.description = root.getString("description");
		} catch (JSONException e) {
			Logger.e(e,"Failed to parse a product:" + s);
			ans = null;
		}

		return ans;
	}

	private String distillProductName(String s) {
		int index = s.indexOf('(');
		// Cuts one character before "(", usually a space: "Gold Pack (App)" gives "Gold Pack"; a
		// title that starts with "(" or has none is kept whole.
		return (index > 0) ? s.substring(0, index - 1) : s;
	}

	public String toString() {
		return distillProductName(title) + " (" + price + ")";
	}
	
	public String getDisplayPrice() {
		return price;
	}
	
	public String getDisplayProductName(){
		return distillProductName(title);
	}
}
