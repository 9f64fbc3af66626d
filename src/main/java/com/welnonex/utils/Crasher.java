/*
 * Builds a plain-text diagnostic report from user data and the logger's queued lines, and can
 * throw a RuntimeException on demand.
 */
package com.welnonex.utils;

import com.welnonex.WelnonexApplication;
import com.welnonex.logic.infrastructure.Logger;

public class Crasher {
	public static String collectLog() {

		StringBuilder sb = new StringBuilder();
		sb.append("Welnonex Information:\n");
		sb.append("===================\n");
		sb.append(WelnonexApplication.getUserDataAsString() + "\n");
		
		sb.append("\nDevice Logs:\n");
		sb.append("===================\n");

		// Lines are appended in the queue's iteration order, each followed by a newline.
		for (String s : Logger.getLogQueue()) {
			sb.append(s + "\n");
		}
		

		return sb.toString();
	}

	public static void doCrash() {
		throw new RuntimeException("I was asked to fly!");
	}

}
