/*
 * Shows the privacy layout inside the navigation drawer, binds to the service and sets up the
 * privacy text through CoolPrivacyPolicy. Both buttons open DeactivateOrForgetActivity; the only
 * difference is the int mode each passes in the "deactivate_or_forget_key" extra.
 */
package com.welnonex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsConsts;
import com.welnonex.ui.activities.registration.CoolPrivacyPolicy;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * Privacy screen (drawer): the privacy text with links to the privacy policy and the terms of
 * service, and the entries to deactivate this device or to forget the user
 * (DeactivateOrForgetActivity).
 */
public class PrivacyActivity extends BaseSherlockActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the window and to the views
		// created after it.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationDrawer(R.layout.privacy_layout);
		connectToService();
		getSupportActionBar().setTitle(R.string.privacy_action_bar_title);

		CoolPrivacyPolicy.initializeCoolPrivacy(this);

		findViewById(R.id.privacy_deactivate_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDeactivateOrForget(DeactivateOrForgetActivity.DEACTIVATE_MODE);
			}
		});

		findViewById(R.id.privacy_forget_me_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startDeactivateOrForget(DeactivateOrForgetActivity.FORGET_ME_MODE);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reported on every resume, so each return to the screen counts as another view. The event
		// carries no parameters.
		Stats.reportStatisticsEvent(StatsConsts.PRIVACY_MENU_EVENT, null);
	}

	private void startDeactivateOrForget(int mode) {
		Intent intent = new Intent(this, DeactivateOrForgetActivity.class);
		intent.putExtra("deactivate_or_forget_key", mode);
		startActivity(intent);
	}
}
