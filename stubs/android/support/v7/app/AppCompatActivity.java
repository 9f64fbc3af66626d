/*
 * Stand-in for AppCompat v7's AppCompatActivity: not served by any registry here; only the members
 * this app calls. It is support-v4's FragmentActivity plus getSupportActionBar(), whose bar forwards
 * to the platform window action bar that the app's theme keeps.
 */
package android.support.v7.app;

import android.support.v4.app.FragmentActivity;

public class AppCompatActivity extends FragmentActivity {

	private ActionBar _supportActionBar;

	/**
	 * Never null: the returned bar looks up the platform action bar on each call, so it may be taken
	 * before setContentView and still works (as a no-op) on screens whose theme has no action bar.
	 */
	public ActionBar getSupportActionBar() {
		// AppCompat itself returns null when there is no action bar.
		if (_supportActionBar == null) {
			_supportActionBar = new ActionBar(this);
		}
		return _supportActionBar;
	}
}
