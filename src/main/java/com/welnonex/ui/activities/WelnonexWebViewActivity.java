package com.welnonex.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * used to show any welnonex web view page in the app. This class represents an activity that shows a web view with a progress bar. 
 * When the page finishes loading, we remove the progress bar and display the page. When the user clicks on URLs in the page, a new page loaded. 
 *
 */
public class WelnonexWebViewActivity extends BaseSherlockActivity {
	private ProgressBar _progressBar;
	private String _durationKey;
	private String _eventId;
	/**
	 * Shows a web page with a progress bar until the first load finishes, and reports the time
	 * spent on it when paused.
	 */
	final Activity MyActivity = this;
	
	/**
	 * The stats key is fixed to "Duration" for every caller.
	 */
	public static void start(Context context, String webViewUrl, String actionBarTitle, String eventId) {
		Intent intent = new Intent(context, WelnonexWebViewActivity.class);
		intent.putExtra("web_view_url_key", webViewUrl);
		intent.putExtra("web_view_title_key", actionBarTitle);
		intent.putExtra("web_view_duration_key", "Duration");
		intent.putExtra("web_view_event_id_key", eventId);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectToService();
		String webViewUrl = null;
		String actionBarTitle = null;
		setContentView(R.layout.welnonex_web_view_layout);
		_progressBar = (ProgressBar)findViewById(R.id.progress_bar);
	    Bundle bundle = getIntent().getExtras();

	    if(bundle!=null) {
	      webViewUrl = bundle.getString("web_view_url_key");
	      actionBarTitle = bundle.getString("web_view_title_key");
	      _durationKey = bundle.getString("web_view_duration_key");
	      _eventId = bundle.getString("web_view_event_id_key");
	    }
	    
	    // When offline, the dialog's OK button closes the activity. Loading still proceeds
	    // underneath.
	    if (!isNetworkAvailable()) {
	    	final NotificationDialog messageDialog = new NotificationDialog(this, 0, getString(R.string.no_internet_connection_title), getString(R.string.no_internet_connection_msg), getString(R.string.ok), DialogTheme.DARK);
	    	messageDialog.setOnButtonClickListener(new IOnButtonClickListener() {
				@Override
				public void onButtonClick() {
					messageDialog.dismiss();
					finish();
				}
			});
	    	messageDialog.show();
	    }
	    
	    getSupportActionBar().setTitle(actionBarTitle);
	    
	    // create the web view and set web view client and settings.
	    final WebView welnonexWebView = (WebView)findViewById(R.id.welnonex_web_view);
	    welnonexWebView.setWebViewClient(new WebViewClient() {
	    	// if we continue going inside the web view.    	
	    	@Override
	    	public boolean shouldOverrideUrlLoading(WebView view, String url){
	            // Returning true after loading the link in this view keeps navigation inside the
	            // app instead of opening a browser.
	            view.loadUrl(url);
	            return true;
	        }
	    
	    	// when page load finished - don't show the loading image and then show the web view.
	        @Override
	        public void onPageFinished(WebView view, String url) {
	        	// This runs after every page load, not just the first.
	        	_progressBar.setVisibility(View.GONE);
	        	welnonexWebView.setVisibility(View.VISIBLE);
	        }
	    });
	    
	    WebSettings welnonexWebViewSettings = welnonexWebView.getSettings();
	    // Loaded pages may rely on script and plugins. The wide viewport and overview mode fit
	    // desktop-width pages to the screen.
	    welnonexWebViewSettings.setJavaScriptEnabled(true); 
	    welnonexWebViewSettings.setLoadWithOverviewMode(true);
	    welnonexWebViewSettings.setUseWideViewPort(true);
	    welnonexWebViewSettings.setPluginState(WebSettings.PluginState.ON);
	    welnonexWebView.loadUrl(webViewUrl);
	}
	
	@Override 
	protected void onPause() {
		// A stat is reported only when a caller supplied an event ID. It is sent before
		// super.onPause().
		if (_eventId != null) {
			Stats.reportStatisticsEvent(_eventId, _durationKey, String.valueOf(getDuration(System.currentTimeMillis())));
		}
		super.onPause();
	}
}
