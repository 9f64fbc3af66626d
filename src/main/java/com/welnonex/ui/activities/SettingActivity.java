/*
 * Builds the settings screen. One button clears the stored tip flags so tips can show again, and
 * two toggles mirror and save the caller ID and push notification preferences. Each change saves
 * through the shared preferences manager and reports a "Settings Change" event naming the setting
 * and its new value, while every onResume reports a page view.
 */
package com.welnonex.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.welnonex.WelnonexApplication;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class SettingActivity extends BaseSherlockActivity {
	private Button _resetTips;
	private SharedPreffsManager _sPref;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectToService();

		setContentViewWithNavigationDrawer(R.layout.setting);

		getSupportActionBar().setTitle(R.string.settings_title);
		
		_resetTips = (Button) findViewById(R.id.reset_tips_button);
		// Assigned before any listener can fire; all three handlers write through it.
		_sPref = WelnonexApplication.getPreferneces();
		_resetTips.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// reset the tips in the shared preferences
				_sPref.cleanRingSharedTips();
				_sPref.saveResetTipState(true);
				_sPref.resetGroupMessageTipShown();
				_sPref.saveDidShowRegistrationTip(true);
				_sPref.resetBoardTipShown();

				WelnonexToast.show(SettingActivity.this, null, null, getString(R.string.settings_reset_tips_confirmation_toast), DialogTheme.LIGHT);
				
				StatsParams params = new StatsParams();
				params.put("Setting", "Reset Tips");
				params.put("Value", "Reset");
				Stats.reportStatisticsEvent("Settings Change", params);
			}
		});

		ToggleButton callerIdToggleButton = (ToggleButton) findViewById(R.id.caller_id_toggle);
		// The saved value is applied before the listener is attached, so loading the screen
		// neither re-saves it nor sends a statistics event.
		callerIdToggleButton.setChecked(_sPref.getShowCallerIdSettings());

		callerIdToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_sPref.saveShowCallerIdSettings(isChecked);
				
				StatsParams params = new StatsParams();
				params.put("Setting", "Caller ID");
				params.put("Value", isChecked ? "On" : "Off");
				Stats.reportStatisticsEvent("Settings Change", params);
			}
		});
		
		ToggleButton notificationsToggleButton = (ToggleButton) findViewById(R.id.notification_toggle);
		notificationsToggleButton.setChecked(_sPref.getNotificationsEnabledSetting());

		notificationsToggleButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				_sPref.saveNotificationsEnabledSetting(isChecked);
				
				StatsParams params = new StatsParams();
				params.put("Setting", "Push");
				params.put("Value", isChecked ? "On" : "Off");
				Stats.reportStatisticsEvent("Settings Change", params);
			}
		});
	}
	
	@Override 
	protected void onResume() {
		// Runs on every return to the foreground, so a page view is counted each time, not only
		// when the screen is created.
		Stats.reportStatisticsEvent("Settings Page", null);
		super.onResume();
	}
}
