/*
 * Shows the privacy policy during registration and passes the accumulated registration time on to
 * SignUpActivity. Each user action reports a "Reg Privacy" event with the time spent on this
 * screen. The _statsSent flag, cleared in onResume and set by every report, makes onPause report
 * "Close APP" only when no action was reported since the screen resumed. Accepting adds this
 * screen's time to the incoming total, while Cancel only shows an apology dialog and stays here.
 */
package com.welnonex.ui.activities.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class RegistrationPrivacyPolicyActivity extends BaseSherlockActivity {

    private boolean _statsSent = false;
    /**
     * Time from earlier screens, read from the "reg_all_duration" extra, or 0 when there are no
     * extras.
     */
    private long _allDuration;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        connectToService();

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _allDuration = extras.getLong("reg_all_duration");
        }

        // ContactBox forwards the incoming total unchanged, without this screen's time.
        if (WelnonexApplication.isContactBox()) {
            //CB: skip policy acceptance
            reportStats("Skip");

            Intent signUpIntent = new Intent(this, SignUpActivity.class);
            signUpIntent.putExtra("reg_all_duration", _allDuration);
            startActivity(signUpIntent);
            finish();
        }

		setContentView(R.layout.privacy_policy_layout);

		CoolPrivacyPolicy.initializeCoolPrivacy(this);

		findViewById(R.id.privacy_policy_cancel_image_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                reportStats("Cancel");
				final NotificationDialog messageDialog = new NotificationDialog(RegistrationPrivacyPolicyActivity.this, 0,
						getString(R.string.privacy_policy_title), getString(R.string.privacy_policy_we_are_sorry), 
						getString(R.string.close), DialogTheme.DARK);

				messageDialog.setOnButtonClickListener(new IOnButtonClickListener() {

					@Override
					public void onButtonClick() {
						messageDialog.dismiss();

					}
				});

				messageDialog.show();

			}
		});

		findViewById(R.id.privacy_policy_accept_image_view).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
                reportStats("Accept");
                proceedToSignup();
			}
		});

	}


	@Override
	public void onBackPressed() {
		reportStats("Back");
		super.onBackPressed();    
	}


	@Override
	public void onResume() {
		super.onResume();

		// Re-arms the "Close APP" report for the next pause.
		_statsSent = false;
	}

	@Override
	protected void onPause() {
		if (!_statsSent) {
			reportStats("Close APP");
		}
		super.onPause();
    }

    private void reportStats(String action) {
        StatsParams params = new StatsParams();
        params.put("Action", action);
        params.put("privacyTime", String.valueOf(getDuration(System.currentTimeMillis())));
        Stats.reportStatisticsEvent("Reg Privacy", params);
        _statsSent = true;
    }

    private void proceedToSignup() {
        Intent registrationIntent = new Intent(this, SignUpActivity.class);
        // Example: an incoming 20000 plus 8000 spent here sends 28000.
        registrationIntent.putExtra("reg_all_duration", _allDuration + getDuration(System.currentTimeMillis()));
        startActivity(registrationIntent);
    }

}
