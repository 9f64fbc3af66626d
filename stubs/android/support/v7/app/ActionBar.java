/*
 * Stand-in for AppCompat v7's ActionBar: not served by any registry here; only the members this app
 * calls. Each call is forwarded to the activity's platform action bar (Activity.getActionBar()),
 * looked up at call time; when the window has no action bar the calls do nothing, and the title is
 * kept here so getTitle() still answers.
 */
package android.support.v7.app;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.view.View;

public class ActionBar {

	/** Same value as the platform's (and ActionBarSherlock's) DISPLAY_SHOW_CUSTOM. */
	public static final int DISPLAY_SHOW_CUSTOM = android.app.ActionBar.DISPLAY_SHOW_CUSTOM;

	private final Activity _activity;
	private CharSequence _title;

	ActionBar(Activity activity) {
		_activity = activity;
	}

	private android.app.ActionBar platformBar() {
		return _activity.getActionBar();
	}

	public void setDisplayOptions(int options) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setDisplayOptions(options);
		}
	}

	public void setCustomView(int resId) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setCustomView(resId);
		}
	}

	public void setCustomView(View view) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setCustomView(view);
		}
	}

	public void setDisplayShowCustomEnabled(boolean showCustom) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setDisplayShowCustomEnabled(showCustom);
		}
	}

	public void setDisplayShowHomeEnabled(boolean showHome) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setDisplayShowHomeEnabled(showHome);
		}
	}

	public void setDisplayShowTitleEnabled(boolean showTitle) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setDisplayShowTitleEnabled(showTitle);
		}
	}

	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
		}
	}

	public void setHomeButtonEnabled(boolean enabled) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setHomeButtonEnabled(enabled);
		}
	}

	public void setTitle(int resId) {
		setTitle(_activity.getText(resId));
	}

	public void setTitle(CharSequence title) {
		_title = title;
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setTitle(title);
		}
	}

	public CharSequence getTitle() {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			return bar.getTitle();
		}
		return _title != null ? _title : _activity.getTitle();
	}

	public void setIcon(Drawable icon) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setIcon(icon);
		}
	}

	public void hide() {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.hide();
		}
	}

	public void setBackgroundDrawable(Drawable background) {
		android.app.ActionBar bar = platformBar();
		if (bar != null) {
			bar.setBackgroundDrawable(background);
		}
	}
}
