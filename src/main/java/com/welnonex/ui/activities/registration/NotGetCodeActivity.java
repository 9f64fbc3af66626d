/*
 * Shows the phone number the code was sent to and asks whether it is correct. Answering yes greys
 * the yes button and reveals a contact-support area. Tapping that area reports a statistics event
 * and starts an ACTION_SEND intent with a plain-text support email holding app, device, carrier,
 * time and locale details. Answering no sets RESULT_OK and finishes; PinCodeActivity's
 * onActivityResult takes that result as the signal to close as well. On every resume the screen
 * closes itself once preferences mark the user as registered.
 */
package com.welnonex.ui.activities.registration;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.PhoneUtil;
import com.welnonex.utils.TextUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class NotGetCodeActivity extends BaseSherlockActivity {

	/**
	 * Read only from the "phone_number" extra, and stays null when the launching intent carries no
	 * extras.
	 */
	private String _phoneNumber;
	/**
	 * Copy of _phoneNumber, used both for the formatted on-screen number and for the phone entry
	 * in the support email body.
	 */
	private String _fullPhone;
	/**
	 * Labels that prefix each value in the support email body; each label is followed directly by
	 * its value with no space in between.
	 */
	private final static String CLIENT_VERSION = "clientversion:";
	private final static String DEVICE_NAME = "device name:";
	private final static String DEVICE_MODEL = "devmodel:";
	private final static String DEVICE_MANUFACTURER = "device manufacturer:";
	private final static String TIMEZONE = "timezone:";
	private final static String ANDROID_VER = "osversion:";
	private final static String PHONE_NUMBER = "phone number:";
	private final static String CARRIER = "carrier:";
	private final static String TIME = "time:";

	/**
	 * Joins the labelled pairs, so the body reads like "devmodel:X, osversion:Y".
	 */
	private final static String SUPPORT_SEPARATOR = ", ";

	/**
	 * The quoted ' ' is a literal space, so the output is the date, one space, then 24-hour time
	 * with seconds.
	 */
	private final static String DATA_FORMAT = "yyyy-MM-dd' 'HH:mm:ss";

	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		connectToService();

		setContentView(R.layout.not_get_code_layout);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_phoneNumber = bundle.getString("phone_number");
		}

		_fullPhone = _phoneNumber;

		TextView phoneTextView = (TextView) findViewById(R.id.not_get_code_phone_number_text_view);
		phoneTextView.setText(PhoneUtil
				.formatInternationalNumber(_fullPhone));

		final LinearLayout contactSupportLayout = (LinearLayout) findViewById(R.id.contact_support_container);

		final Button yesButtonImageView = (Button) findViewById(R.id.not_get_code_yes_button);

		final TextView contactSupportTextView = (TextView) findViewById(R.id.contact_support_text_view);
		contactSupportTextView.setText(TextUtil
				.getUnderlineText(getString(R.string.contact_support)));

		yesButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the background changes; the button stays clickable, and repeat taps just
				// set the support area visible again.
				yesButtonImageView
						.setBackgroundResource(R.drawable.blue_medium_button_disable);
				contactSupportLayout.setVisibility(View.VISIBLE);
			}
		});

		contactSupportLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The inherited getDuration value for the current time is sent as text with the
				// statistics event before the email is opened.
				String minutes = String.valueOf(getDuration(System
						.currentTimeMillis()));
				Stats.reportStatisticsEvent("Reg No Code Send Email",
						"EmailTime", minutes);
				sentSupportInfoEmail();
			}
		});

		Button noButtonImageView = (Button) findViewById(R.id.not_get_code_no_button);
		noButtonImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This RESULT_OK is what PinCodeActivity checks under request code 0 to finish
				// itself, so both screens close together.
				Stats.reportStatisticsEvent("Reg No Code Wrong Number", null);
				Intent intent = new Intent();

				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});

	}

	/**
	 * Builds the support email: subject and recipient come from string resources, and the body is
	 * assembled from device, build and telephony values at the moment of the tap.
	 */
	private void sentSupportInfoEmail() {
		Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

		emailIntent.setType("text/plain");
		emailIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.welnonex_support_subject));

		emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] { getString(R.string.support_email) });

		TelephonyManager tm = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);

		// A null operator name is written as an empty value further down, so the "carrier:" label
		// still appears.
		String carrierName = tm.getNetworkOperatorName();
		String locale = " Locale: " + Locale.getDefault().getDisplayLanguage();

		// If the package lookup throws, the warning is logged and appVersion stays null, which
		// StringBuilder appends as the text "null".
		String appVersion = null;
		try {
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			Logger.w(e, "Failed on get app version");
		}

		// The body is the support message resource followed by label:value pairs joined by ", ";
		// the locale text comes last with its own leading space instead of a separator.
		StringBuilder deviceInfo = new StringBuilder()
				.append(getString(R.string.welnonex_support_body))
				.append(CLIENT_VERSION)
				.append(WelnonexApplication.getApplication().getAppModePrefix())
				.append(appVersion)
				.append(SUPPORT_SEPARATOR)
				.append(DEVICE_NAME)
				.append(android.os.Build.DEVICE)
				.append(SUPPORT_SEPARATOR)
				.append(DEVICE_MODEL)
				.append(android.os.Build.MODEL)
				.append(SUPPORT_SEPARATOR)
				.append(DEVICE_MANUFACTURER)
				.append(Build.MANUFACTURER)
				.append(SUPPORT_SEPARATOR)
				.append(ANDROID_VER)
				.append(android.os.Build.VERSION.RELEASE)
				.append(SUPPORT_SEPARATOR)
				.append(PHONE_NUMBER)
				.append(_fullPhone)
				.append(SUPPORT_SEPARATOR)
				.append(CARRIER)
				.append(carrierName == null ? "" : carrierName)
				.append(SUPPORT_SEPARATOR)
				.append(TIME)
				.append(getCurrentFormatedUTCTime(DATA_FORMAT))
				.append(SUPPORT_SEPARATOR)
				.append(TIMEZONE)

				.append(TimeZone.getDefault().getDisplayName(false,
						TimeZone.SHORT))
				.append(locale);

		emailIntent.putExtra(android.content.Intent.EXTRA_TEXT,
				deviceInfo.toString());

		startActivity(emailIntent);
	}

	/**
	 * Formats the current instant in UTC using the given SimpleDateFormat pattern. A new formatter
	 * is built on each call, so callers share no formatter state.
	 */
	public static String getCurrentFormatedUTCTime(final String timeFormat) {
		SimpleDateFormat postFormater = new SimpleDateFormat(timeFormat);
		postFormater.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date(System.currentTimeMillis());
		String newDateStr = postFormater.format(date);
		return newDateStr;
	}

	@Override
	protected void onResume() {
		super.onResume();
		SharedPreffsManager preferences = WelnonexApplication.getPreferneces();
		boolean isUserRegistered = preferences.isUserRegistered();

		// Registration can finish while this screen sits in the back stack, because
		// PinCodeActivity sets the flag on a valid PIN. Coming back to the front then closes it.
		if (isUserRegistered) {
			finish();
		}
	}
}
