/*
 * Each constant reads its URL, when the enum is first loaded, from a string resource named "URL_"
 * plus the constant name. So the application must already exist then, and a missing resource makes
 * enum initialization fail. getUrl adds a lng parameter for localized constants outside
 * contact-box mode.
 */
package com.welnonex.utils;

import android.content.Context;

import com.welnonex.WelnonexApplication;

public enum ExternalURL {
	FAQ(true),
	PRIVACY_POLICY(true),
	TOS(true),
	SMS_LIMITATION_EXPLANATION(true),
	RING_FAILURE_EXPLANATION(true),
	WELNONEX_MOVIE(false),
	ABOUT_SHARING(true),
	FB_LIKE(false),
	GET_COINS_SHARE(true),
	GET_COINS_LEARN_MORE(true);

	private final String LANG_PARAM_NAME = "lng";

	private String url;
	private boolean localized;

	private ExternalURL(boolean localized) {
		Context context = WelnonexApplication.getApplication();
		this.localized = localized;
		this.url = context.getResources().getString(context.getResources().getIdentifier("URL_" + this.name(), "string", context.getPackageName()));
	}

	public String getUrl() {
		String url;
		if (localized && !WelnonexApplication.isContactBox()) {
			// Picks "&" when the URL already has a "?" after position 0, so "x/faq?a=1" becomes
			// "x/faq?a=1&lng=en" and "x/faq" becomes "x/faq?lng=en".
			String langUrl = this.url.indexOf("?") > 0 ? "&" : "?";
			langUrl = this.url + langUrl + LANG_PARAM_NAME + "=" + DeviceUtils.getLanguage();
			url = langUrl;
		} else {
			url = this.url;
		}
		
		return url;
	}
}
