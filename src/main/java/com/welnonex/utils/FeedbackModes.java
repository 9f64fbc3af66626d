/*
 * Holds one feedback mode as an int, and any value outside 1 to 4 is stored as NO_MODE. Comparison
 * goes through the two equals overloads, which take an int or another FeedbackModes; they do not
 * override Object.equals.
 */
package com.welnonex.utils;

public class FeedbackModes {

	private int _currentMode = NO_MODE;

	public static final int NO_MODE = 0;

	public static final int TELL_US_MODE = 1;
	public static final int REPORT_MISUSE_MODE = 2;
	public static final int REPORT_PROBLEM_MODE = 3;
	public static final int REPORT_CRASH_MODE = 4;

	/**
	 * For example, 4 is kept, while 5, 0 or -1 all become NO_MODE (0).
	 */
	public FeedbackModes(final int feedbackMode) {
		if (feedbackMode > 0 && feedbackMode <= 4) {
			_currentMode = feedbackMode;
		} else {
			_currentMode = NO_MODE;
		}
	}

	public int getCurrentMode() {
		return _currentMode;
	}

	public boolean equals(int mode) {
		return _currentMode == mode;
	}

	public boolean equals(FeedbackModes mode) {
		return _currentMode == mode.getCurrentMode();
	}
}
