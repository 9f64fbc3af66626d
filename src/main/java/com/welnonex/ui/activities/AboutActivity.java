/*
 * Shows the about layout and title, adds the installed version name to the version text view when
 * the package manager returns one, and reports the time spent on this screen as a statistics event
 * on pause.
 */
package com.welnonex.ui.activities;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * About screen activity
 *
 * @ingroup UI
 */
public class AboutActivity extends BaseSherlockActivity
{

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.about_layout);

		getSupportActionBar().setTitle(R.string.about_title);

		// Stays null when the lookup fails, so the version text view keeps its layout text.
		String appVersion = null;
		try
		{
			appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			Logger.e(e, "Error getting application version");
		}

		if (appVersion != null)
		{
			//If we got the application version, show it
			((TextView) findViewById(R.id.about_version_text_view)).setText(getString(R.string.about_version) + " " + appVersion);
		}
	}

	@Override
	protected void onPause()
	{
		// Duration is taken from the base activity's getDuration at the current time, before
		// super.onPause runs.
		Stats.reportStatisticsEvent("About", "Duration", String.valueOf(getDuration(System.currentTimeMillis())));
		super.onPause();
	}

}
