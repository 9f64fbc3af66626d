/*
 * Each call writes to logcat at its level through android.util.Log. It also appends a line "LEVEL
 * tag: message" to a static queue shared by all threads. The queue is guarded by its own lock and
 * trimmed to LOG_QUEUE_SIZE lines. getLogQueue returns a copy, so readers iterate without holding
 * the lock. The Throwable overloads add the throwable's toString to the queued line, while logcat
 * also gets its stack trace.
 */
package com.welnonex.logic.infrastructure;

import android.util.Log;

import com.welnonex.communication.ErrorData;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * The app's log: every line goes to logcat and to a bounded queue of recent lines, which is
 * attached to crash reports.
 */
public class Logger {

	public enum LogLevel {
		DEBUG, INFO, WARNING, ERROR
	}

	public static final String HOCKEY_APP_APP_ID = "welnonex-hockeyapp-id";
	public static final String FLURRY_CLIENT_KEY = "welnonex-flurry-key";

	private static final String TAG = "Welnonex";
	private static final int LOG_QUEUE_SIZE = 200;
	private static final LinkedList<String> _logQueue = new LinkedList<String>();

	public static void log(LogLevel level, String msg) {
		log(level, TAG, msg);
	}

	public static void log(LogLevel level, String tag, String msg) {
		switch (level) {
			case DEBUG:
				// String.valueOf turns a null message into "null" before it reaches Log.
				Log.d(tag, String.valueOf(msg));
				break;
			case INFO:
				Log.i(tag, String.valueOf(msg));
				break;
			case WARNING:
				Log.w(tag, String.valueOf(msg));
				break;
			case ERROR:
				Log.e(tag, String.valueOf(msg));
				break;
		}
		addToQueue(level + " " + tag + ": " + msg);
	}

	public static void d(String tag, String msg) {
		log(LogLevel.DEBUG, tag, msg);
	}

	public static void e(Throwable t, String msg) {
		e(TAG, t, msg);
	}

	public static void e(String tag, Throwable t, String msg) {
		Log.e(tag, String.valueOf(msg), t);
		addToQueue(LogLevel.ERROR + " " + tag + ": " + msg + (t != null ? " " + t : ""));
	}

	public static void e(ErrorData errorData) {
		log(LogLevel.ERROR, String.valueOf(errorData));
	}

	public static void w(Throwable t, String msg) {
		Log.w(TAG, String.valueOf(msg), t);
		addToQueue(LogLevel.WARNING + " " + TAG + ": " + msg + (t != null ? " " + t : ""));
	}

	/**
	 * For whatever a try block catches without handling it, OutOfMemoryError included.
	 */
	public static void catchAll(Throwable t) {
		e(t, "Caught: " + t);
	}

	public static String stackTraceAsString(StackTraceElement[] stackTrace) {
		StringBuilder sb = new StringBuilder();
		for (StackTraceElement element : stackTrace) {
			// Each frame becomes a tab, "at ", the frame and a newline, as in a Java stack trace.
			sb.append("\tat ").append(element).append("\n");
		}
		return sb.toString();
	}

	/**
	 * A copy of the recent lines, oldest first.
	 */
	public static Iterable<String> getLogQueue() {
		synchronized (_logQueue) {
			return new ArrayList<String>(_logQueue);
		}
	}

	private static void addToQueue(String line) {
		synchronized (_logQueue) {
			_logQueue.addLast(line);
			// The queue is trimmed by one line per add. When the 201st line arrives the size is
			// 201, so the oldest line is dropped and 200 remain.
			if (_logQueue.size() > LOG_QUEUE_SIZE) {
				_logQueue.removeFirst();
			}
		}
	}
}
