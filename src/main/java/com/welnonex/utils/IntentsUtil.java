/*
 * Builds Android intents for calling, email, SMS and image sharing. Methods named without "do"
 * return the intent for the caller to start, or null if building it threw. The "do" methods notify
 * Stats and start the intent at once, logging and swallowing any exception. Email address strings
 * are split into arrays on the group-message email separator, and getEmailFieldExtra maps 0, 1, 2
 * to To, Cc, Bcc. Debug helpers dump intent extras and compare the top task's package with the
 * app's own.
 */
package com.welnonex.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.adapters.GroupMessageAdapter;

import java.util.Set;

public class IntentsUtil {

	private static final String END_NUM = ">";

	private static final String START_NUM = "<";

	private static final String EMPTY_CHAR = "";

	private static final String ACTION_SMS_PREFIX = "smsto:";

	private static final String ANDROID_INTENT_ACTION_DIAL = "android.intent.action.DIAL";

	private static final String ACTION_EMAIL_TEXT_TYPE = "text/plain";

	private static final String ACTION_EMAIL_IMAGE_TYPE = "image/png";

	private static final String ACTION_SMS_INTENT_MODE = "compose_mode";

	private static final String ACTION_SMS_TEXT = "sms_body";

	private static final String ACTION_DIAL_PREFIX = "tel:";

	private static final String QUOTES = "\"";

	/**
	 * ACTION_CALL with a tel: URI of the raw number. Starting it later needs the call permission.
	 */
	public static Intent call(String number) {
		Intent result = null;
		try {
			result = new Intent(Intent.ACTION_CALL);

			result.setData(Uri.parse(ACTION_DIAL_PREFIX + number));
		} catch (Exception e) {
			Logger.w(e, "Failed on call to " + number);
			result = null;
		}
		return result;
	}

	/**
	 * Any failure at start time, such as a missing permission or no handling activity, is only
	 * logged, so the caller gets no signal.
	 */
	public static void doCall(Context context, String number) {
		try {
			Intent callIntent = new Intent(Intent.ACTION_CALL);
			callIntent.setData(Uri.parse(ACTION_DIAL_PREFIX + number));
			Stats.longExternalActivityIsAboutToStart();
			context.startActivity(callIntent);
		} catch (Exception e) {
			Logger.w(e, "Failed on call to " + number);
		}
	}

	public static String getLegalEmailName(String name, String email) {
		// Quotes are stripped from the name before it is wrapped in quotes.

		String updatedName = null;
		if (name.contains(QUOTES)) {
			updatedName = name.replace(QUOTES, EMPTY_CHAR);
		}

		// updatedName is still null only when the name had no quotes.
		if (updatedName == null) {
			updatedName = name;
		}

		String emailValue = QUOTES + updatedName + QUOTES + START_NUM + email + END_NUM;
		return emailValue;
	}

	/**
	 * emailAs chooses the To (0), Cc (1) or Bcc (2) field. Any other value throws inside
	 * getEmailFieldExtra, and that is caught here, giving null. String.split treats the separator
	 * as a regex.
	 */
	public static Intent sendMail(String mailAddress, String subject, String body, int emailAs) {
		Intent result = null;
		try {
			result = new Intent(Intent.ACTION_SEND);
			result.setType(ACTION_EMAIL_TEXT_TYPE);
			if (body != null) {
				result.putExtra(Intent.EXTRA_TEXT, body);
			}
			if (subject != null) {
				result.putExtra(Intent.EXTRA_SUBJECT, subject);
			}
			if (mailAddress != null) {
				String intentExtra = getEmailFieldExtra(emailAs);
				result.putExtra(intentExtra, mailAddress.split(GroupMessageAdapter.getPropertySeparator(GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE)));
			}
		} catch (Exception e) {
			Logger.w(e, "Failed on send email to" + mailAddress);
			result = null;
		}

		return result;
	}

	/**
	 * Always uses the To field and a fixed body converted from an HTML string resource.
	 */
	public static void doSendMail(Context context, String mailAddress) {
		try {
			final Intent emailIntent = new Intent(Intent.ACTION_SEND);
			emailIntent.setType(ACTION_EMAIL_TEXT_TYPE);
			emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(context.getString(R.string.sent_via_welnonex)));
			if (mailAddress != null) {
				String intentExtra = getEmailFieldExtra(0);
				emailIntent.putExtra(intentExtra, mailAddress.split(GroupMessageAdapter.getPropertySeparator(GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE)));
			}
			
			Stats.longExternalActivityIsAboutToStart();
			context.startActivity(emailIntent);
		} catch (Exception e) {
			Logger.w(e, "Failed on send email to" + mailAddress);
		}
	}

	/**
	 * Values outside 0 to 2 throw ArrayIndexOutOfBoundsException.
	 */
	public static String getEmailFieldExtra(int emailAs) {

		final String intentExtras[] = { Intent.EXTRA_EMAIL, Intent.EXTRA_CC, Intent.EXTRA_BCC };
		return intentExtras[emailAs];
	}

	/**
	 * The SMS body is the footer resource. A null receivers argument is concatenated as the text
	 * "null" into the smsto: URI, unlike the two-argument overload.
	 */
	public static Intent sendSMS(String receivers) {
		Intent result = null;
		try {
			String action = ACTION_SMS_PREFIX + receivers;
			result = new Intent(Intent.ACTION_SENDTO, Uri.parse(action));
			result.putExtra(ACTION_SMS_INTENT_MODE, true);
			result.putExtra(ACTION_SMS_TEXT, WelnonexApplication.getApplication().getResources().getString(R.string.sms_footer));

		} catch (Exception e) {
			Logger.w(e, "Failed on send sms to " + receivers);
			result = null;
		}
		return result;
	}

	public static void doSendSMS(Context context, String receivers) {
		try {
			String action = ACTION_SMS_PREFIX + receivers;
			Intent sendIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse(action));
			sendIntent.putExtra(ACTION_SMS_INTENT_MODE, true);
			sendIntent.putExtra(ACTION_SMS_TEXT, WelnonexApplication.getApplication().getResources().getString(R.string.sms_footer));

			Stats.longExternalActivityIsAboutToStart();
			context.startActivity(sendIntent);
		} catch (Exception e) {
			Logger.w(e, "Failed on send sms to " + receivers);
		}
	}

	/**
	 * Null receivers become "", giving a bare "smsto:" URI. The caller's message replaces the
	 * footer as the body.
	 */
	public static Intent sendSMS(String receivers, String message) {
		if (receivers == null) {
			receivers = EMPTY_CHAR;
		}
		Intent result = null;
		try {
			String action = ACTION_SMS_PREFIX + receivers;

			result = new Intent(Intent.ACTION_SENDTO, Uri.parse(action));
			result.putExtra(ACTION_SMS_INTENT_MODE, true);
			result.putExtra(ACTION_SMS_TEXT, message);

		} catch (Exception e) {
			Logger.w(e, "Failed on send sms to " + receivers);
			result = null;
		}
		return result;
	}

	/**
	 * Sends a PNG to a single To address, with text converted from HTML. The stream extra is added
	 * only when a URI is given.
	 */
	public static Intent sendImage(Uri pictureUri, String email, String emailText) {
		Intent result = null;
		try {
			result = new Intent(Intent.ACTION_SEND);
			result.setType(ACTION_EMAIL_IMAGE_TYPE);

			result.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailText));

			result.putExtra(Intent.EXTRA_EMAIL, new String[] { email });
			if (pictureUri != null) {
				result.putExtra(Intent.EXTRA_STREAM, pictureUri);
			}

		} catch (Exception e) {
			Logger.w(e, "Failed on send image to " + email);
			result = null;
		}
		return result;
	}

	/**
	 * Debug format such as "[a:1 b:(null) ]", with a trailing space after each pair. A null intent
	 * or an intent with no extras gives "[]".
	 */
	public static String dumpIntentExtras(Intent intent) {
		StringBuffer out = new StringBuffer();
		out.append("[");
		if (intent != null && intent.getExtras() != null) {
			Bundle bundle = intent.getExtras();
			Set<String> keys = bundle.keySet();
			for (String key : keys) {
				Object obj = bundle.get(key);
				String valueAsString = null;
				if (obj == null) {
					valueAsString = "(null)";
				} else {
					valueAsString = obj.toString();
				}
				out.append(key + ":" + valueAsString + " ");
			}
		}
		out.append("]");
		return out.toString();
	}

	/**
	 * Looks only at the single most recent running task and compares its top activity's package
	 * with this app's. An empty task list makes get(0) throw.
	 */
	public static boolean isWelnonexInForeground(Context context) {
		ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		ActivityManager.RunningTaskInfo foregroundTaskInfo = activityManager.getRunningTasks(1).get(0);
		String foregroundTaskPackageName = foregroundTaskInfo.topActivity.getPackageName();
		boolean isForegroundAppWelnonex = context.getPackageName().equals(foregroundTaskPackageName);
		Logger.d("********", isForegroundAppWelnonex ? "FOREGROUND" : "BACKGROUND");

		return isForegroundAppWelnonex;
	}
}
