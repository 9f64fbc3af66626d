/*
 * Shows the help menu, whose rows open other screens: the FAQ, an intro video, the terms of
 * service and the about screen. WelnonexApplication.isContactBox() chooses between two setups.
 * When it is true, the FAQ row opens an image swiper of five intro drawables and the video row is
 * hidden. Otherwise the FAQ opens in a web view and the video row plays the movie.
 */
package com.welnonex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnonex.WelnonexApplication;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.components.SwiperActivity;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ExternalURL;

public class HelpActivity extends BaseSherlockActivity {

	// /////////////////////////////////////////////////////////////////////////////
	// handle onCreate
	// /////////////////////////////////////////////////////////////////////////////
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationDrawer(R.layout.help_layout);
		connectToService();
		getSupportActionBar().setTitle(R.string.help_title);
		
		if (!WelnonexApplication.isContactBox()) {
		    findViewById(R.id.help_faq_container).setOnClickListener(new View.OnClickListener() {
	
			    @Override
			    public void onClick(View v) {
			    	WelnonexWebViewActivity.start(HelpActivity.this, ExternalURL.FAQ.getUrl(), getResources().getString(R.string.faq_title), "FAQ");
			    }
		    });
		} else {
			findViewById(R.id.help_faq_container).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The swiper gets its pages as drawable ids, shown in array order from the
					// first intro image to the fifth.
					SwiperActivity.start(HelpActivity.this, new int[]{R.drawable.swipe_intro_1, 
							R.drawable.swipe_intro_2, R.drawable.swipe_intro_3, R.drawable.swipe_intro_4, 
							R.drawable.swipe_intro_5});					
				}
			});			
		}

		if (!WelnonexApplication.isContactBox()) {
		    findViewById(R.id.help_watch_container).setOnClickListener(new View.OnClickListener() {

			    @Override
			    public void onClick(View v) {
				    Intent myIntent = new Intent(HelpActivity.this, WelnonexVideoViewActivity.class);
				    // The three extras give the video screen its URL, the screen it was opened
				    // from and an event id.
				    myIntent.putExtra("video_view_url_key", ExternalURL.WELNONEX_MOVIE.getUrl());
				    myIntent.putExtra("came_from", "help");
				    myIntent.putExtra("video_view_event_id_key", "WelnoNex In A Glimpse");
				    startActivity(myIntent);
			    }
		    });
		} else {
			findViewById(R.id.help_watch_container).setVisibility(View.GONE);
		}

		// The terms of service and about rows behave the same in both setups.
		findViewById(R.id.help_license_container).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				WelnonexWebViewActivity.start(HelpActivity.this, ExternalURL.TOS.getUrl(), HelpActivity.this.getResources().getString(R.string.terms_of_service_title), "EULA");
			}
		});

		findViewById(R.id.help_about_container).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent myIntent = new Intent(HelpActivity.this, AboutActivity.class);
				startActivity(myIntent);
			}
		});
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Reported after super.onResume on every return to the screen, with no parameters.
		Stats.reportStatisticsEvent("Help", null);
	}

}
