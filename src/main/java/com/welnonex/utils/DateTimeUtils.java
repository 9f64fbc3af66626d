/*
 * Wraps Android DateUtils and SimpleDateFormat to turn timestamps into relative or formatted
 * display strings and into Date objects.
 */
package com.welnonex.utils;

import android.text.format.DateUtils;

import com.welnonex.WelnonexApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

public class DateTimeUtils {

	/**
	 * Formats date relative to the current clock with a minimum resolution of 0, so a date two
	 * hours ago reads like "2 hours ago".
	 */
	public static String getTimeDiff(Date date, String currentDateandTime) throws ParseException {

		Date oldDate = date;

		long oldMillis = oldDate.getTime();
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		long curMillis = cal.getTimeInMillis();
		return DateUtils.getRelativeTimeSpanString(oldMillis, curMillis, 0).toString();

	}

	public static String formatEventTime(long eventTime) {

		CharSequence formattedTime = DateUtils.getRelativeTimeSpanString(WelnonexApplication.getApplication().getApplicationContext(), eventTime, false);
		return formattedTime.toString();

	}

	/**
	 * Events from today get a relative span. Older events get date and time, with each ", "
	 * replaced by a newline, so the text shows on separate lines.
	 */
	public static String formatEventTimeWithTimeAlways(long eventTime) {

		String formattedTime;
		if (DateUtils.isToday(eventTime)) {
			formattedTime = DateUtils.getRelativeTimeSpanString(WelnonexApplication.getApplication().getApplicationContext(), eventTime, false).toString();
		} else {
			formattedTime = DateUtils.getRelativeDateTimeString(WelnonexApplication.getApplication().getApplicationContext(), eventTime, DateUtils.MINUTE_IN_MILLIS, DateUtils.WEEK_IN_MILLIS, 0)
					.toString().replace(", ", "\n");
		}

		return formattedTime;
	}

	public static String getCurrentTime() {
		// Create a new Date object
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Formats in the device's default time zone and locale.
		String currentDateandTime = sdf.format(new Date());

		return currentDateandTime;

	}

	/**
	 * Only wraps the epoch-millisecond value in a Date; no string is produced.
	 */
	public static Date converTimeToString(long TStamp) {

		Date date = new Date(TStamp);

		return date;

	}

	public static Date getCurrentDate() {
		Date date = new Date();
		return date;
	}

}
