/*
 * Shows a full-screen intro with a continue button that opens RegistrationPrivacyPolicyActivity.
 * It passes this screen's duration as the starting value of "reg_all_duration". On each resume it
 * reports a statistics event and closes if the user is already registered.
 */
package com.welnonex.ui.activities.registration;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.welnonex.WelnonexApplication;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class WelcomeActivity extends BaseSherlockActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Android requires window features and flags to be set before the content view, so these
		// come before super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		super.onCreate(savedInstanceState);

        connectToService();

		hideActionBar();

		//set content view
        setContentView(R.layout.welcome_layout);
		
		findViewById(R.id.welcome_continue_image_view).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(WelcomeActivity.this, RegistrationPrivacyPolicyActivity.class);
				
				long duration = getDuration(System.currentTimeMillis());
				
				Stats.reportStatisticsEvent("Reg Intro Continue", "Duration", String.valueOf(duration));
				
				// Starts the running total that later screens add their own durations to.
				intent.putExtra("reg_all_duration", duration);
				
				startActivity(intent);
			}
		});
	}

    @Override
    protected void onResume() {
        super.onResume();

        Stats.reportStatisticsEvent("Reg Intro", null);

        SharedPreffsManager preffsManager = WelnonexApplication.getPreferneces();

        boolean isUserRegister = preffsManager.isUserRegistered();

        // An already registered user skips the intro, since this screen is simply finished.
        if(isUserRegister){
            finish();
        }
    }
}
