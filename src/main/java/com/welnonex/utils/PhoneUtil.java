/*
 * Wraps libphonenumber. getNormalizedNumber parses a number against a region code and returns
 * E.164 form, or null when parsing fails or the number is invalid. formatInternationalNumber
 * parses with no region, so only numbers already starting with "+" can succeed. It returns
 * international formatting when valid and otherwise the input unchanged.
 */
package com.welnonex.utils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.welnonex.logic.infrastructure.Logger;

public class PhoneUtil {

	/**
	 * For example, a valid national number with region "US" becomes "+1" followed by its national
	 * digits. Null input returns null; parse errors are logged at debug level.
	 */
	public static String getNormalizedNumber(String phoneNumber, String countryCode) {

		String result = null;

		if (!(phoneNumber == null || phoneNumber == "")) {

			try {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, countryCode);

				//Check whether the parsed number is valid
				if (phoneUtil.isValidNumber(number)) {
					result = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.E164);
				}
			} catch (Exception e) {
				Logger.log(Logger.LogLevel.DEBUG, "Number " + phoneNumber + " cannot be normalized, reason:" + e.getMessage());
			}
		}

		return result;
	}

	public static String formatInternationalNumber(String phoneNumber) {

		String result = phoneNumber;

		if (!(phoneNumber == null || phoneNumber == "")) {

			try {
				PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
				// Without a region, a number lacking a leading "+" throws during parsing, so the
				// catch returns it as given.
				Phonenumber.PhoneNumber number = phoneUtil.parse(phoneNumber, null);

				//Check whether the parsed number is valid and if it is format it 
				if (phoneUtil.isValidNumber(number)) {
					result = phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
				}
			} catch (Exception e) {
				// the number is returned as given
			}
		}

		return result;
	}

}
