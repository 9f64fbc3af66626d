/*
 * Entry screen that starts install tracking and then routes the launch: registered users go to
 * LorActivity, anyone else to WelcomeActivity. The tracking key is set before either branch, but
 * only registered users get their user id attached before tracking is sent. The splash finishes in
 * both branches, so Back does not return to it, and pending notifications are cleared at the end.
 */
package com.welnonex.ui.activities;

import android.content.Intent;
import android.os.Bundle;

import com.appsflyer.AppsFlyerLib;
import com.welnonex.WelnonexApplication;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.GCMIntentService;
import com.welnonex.ui.activities.registration.WelcomeActivity;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class SplashScreen extends BaseSherlockActivity {

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppsFlyerLib.setAppsFlyerKey(getString(R.string.af_developer_key));
        SharedPreffsManager preffsManager = WelnonexApplication.getPreferneces();
        boolean userRegisterd = preffsManager.isUserRegistered();
        if(userRegisterd){
            // The user id is attached before sendTracking so the tracking event is tied to the
            // registered user.
            AppsFlyerLib.setAppUserId(preffsManager.getUserId());
            AppsFlyerLib.sendTracking(getApplicationContext());
            Intent myIntent = new Intent(this,	LorActivity.class);
            startActivity(myIntent);
            finish();
        }else{
            AppsFlyerLib.sendTracking(getApplicationContext());
            Intent myIntent = new Intent(this, WelcomeActivity.class);
            startActivity(myIntent);
            finish();
        }
        // This still runs after finish(), which does not end onCreate, so notifications are
        // cleared on both paths.
        GCMIntentService.clearAllNotifications();
    }
}
