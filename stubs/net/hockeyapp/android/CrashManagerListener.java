/*
 * Stand-in for HockeySDK's CrashManagerListener: not served by any registry here; only the members
 * this app calls. The app subclasses it anonymously to give the description attached to crash
 * reports.
 */
package net.hockeyapp.android;

public abstract class CrashManagerListener {

	public CrashManagerListener() {
	}

	/** Text attached to a crash report; none by default. */
	public String getDescription() {
		return null;
	}
}
