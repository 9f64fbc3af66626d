package com.welnonex.logic.infrastructure;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Time formats of the statistics log. The result also names the zip of uploaded logs, so it holds
 * no ',', '|' or characters a file name can't take.
 */
public class Time {

	public static String getStatisticsLogFormattedTime() {
		// A new formatter on every call, since SimpleDateFormat is not thread-safe; Locale.US
		// keeps the digits ASCII.
		return new SimpleDateFormat("yy-MM-dd-HH-mm-ss", Locale.US).format(new Date());
	}
}
