/*
 * Callback that RecentsManager calls after each change to the recents table.
 */
package com.welnonex.recents;

public interface RecentsUpdateListener {

	void onRecentsUpdated();
}
