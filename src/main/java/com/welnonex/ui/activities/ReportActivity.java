/*
 * Shows one of two feedback forms, picked by the "report_mode" intent extra, and sends the typed
 * text through the bound service. onCreate reads the mode, builds the matching screen, flips the
 * email footer for Hebrew, binds to the service and creates the result callback that both send
 * buttons pass along. A send click sets _sendButtonPressed before finishing. onStop reads that
 * flag, plus the log check box in mode 3, to report whether the user actually sent anything.
 */
package com.welnonex.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.DeviceUtils;
import com.welnonex.utils.FeedbackModes;
import com.welnonex.utils.ScreensUtil;

import java.util.ArrayList;

public class ReportActivity extends BaseSherlockActivity {
	private IOnDataObjectReady _listener;
	/**
	 * Set only on a successful send, so closing the screen without sending, or while the service
	 * is unbound, reports "no".
	 */
	private boolean _sendButtonPressed = false;
	/**
	 * 1 is the tell-us form and 3 the problem form; onStop uses the same value to pick the
	 * matching statistics event.
	 */
	private int _currentMode = 0;
	
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	setTheme(R.style.WelnonexTheme);
        super.onCreate(savedInstanceState);
        
        // Only modes 1 and 3 build a screen here.
        _currentMode = getIntent().getExtras().getInt("report_mode");
        switch (_currentMode) {
		case 1:
			initTellUsScreen();
			break;
		case 3:
			initReportProblemScreen();
			break;
		}
        
        // invert email in Hebrew
        final String language = DeviceUtils.getLanguage().toLowerCase();
        // Java reports Hebrew as "iw" on many runtimes, so both codes are checked.
        if (language.equals("iw") || language.equals("he")) {
        	LinearLayout ll = (LinearLayout) findViewById(R.id.email_footer);
        	// Children are copied out first because removing them while indexing would shift
        	// positions; re-adding from the last index reverses the row, so A, B, C becomes C, B,
        	// A.
        	ArrayList<View> views = new ArrayList<View>();
        	for (int x = 0; x < ll.getChildCount(); x++) {
        		views.add(ll.getChildAt(x));
        	}
        	ll.removeAllViews();
        	for (int x = views.size() - 1; x >= 0; x--) {
        		ll.addView(views.get(x));	
        	}
        }
        
        connectToService();
        // Clicks can only arrive after onCreate returns, so _listener is already set when a send
        // handler passes it to provideFeedback.
        initListener();
    }
    
    @Override
    protected void onStop() {
     	super.onStop();
		switch (_currentMode) {
		case 1:
			Stats.reportStatisticsEvent("Tell Us What You Think", "Sent", _sendButtonPressed ? "yes" : "no");
			break;
		case 3:
			// The box is read at stop time, so LogsAttached reports its final state even when
			// nothing was sent.
			boolean reportLog = ((CheckBox)findViewById(R.id.report_log_checkBox)).isChecked();
			StatsParams params = new StatsParams();
			params.put("Sent", _sendButtonPressed ? "yes" : "no");
			params.put("LogsAttached", reportLog ? "yes" : "no");
			Stats.reportStatisticsEvent("Report A Problem", params);
			break;
		}
    }
    
    /**
     * 
     * creates the tell us screen.
     */
    private void initTellUsScreen() {
    	 // With the service bound and non-empty text, the handler marks the report sent, submits
    	 // it as mode 1 without logs, shows a thanks toast and closes. Empty text opens a dialog
    	 // and keeps the form, and with no service bound it closes without sending.
    	 initScreen(R.layout.tell_us_layout, R.string.tell_us_title, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isBoundToWelnonexService()) {
					//start messages feedback.
					EditText msgText = (EditText)findViewById(R.id.report_text);
					String report = msgText.getText().toString();
					// Only an exactly empty string is refused; text made only of spaces is sent.
					if (report != null && !report.equals("")) {
						_sendButtonPressed = true;
						getWelnonexService().provideFeedback(new FeedbackModes(1), report, false, _listener);
						String textToDisplay = getResources().getString(R.string.thank_you_for_helping_us_improve);
						WelnonexToast.show(ReportActivity.this, null, null, textToDisplay, DialogTheme.LIGHT);
						// finish the activity.
						finish();
					}
					else {
						final NotificationDialog messageDialog = new NotificationDialog(ReportActivity.this, 0, getString(R.string.tell_us_what_you_think_title), getString(R.string.tell_us_what_you_think_text), getString(R.string.close), DialogTheme.DARK);
						messageDialog.setOnButtonClickListener(new IOnButtonClickListener() {
							
							@Override
							public void onButtonClick() {
								messageDialog.dismiss();
							}
						});
						messageDialog.show();
						
					}
				}
				else {
					// finish the activity.
					finish();
				}
			}
		});
    }
    
    /**
     * 
     * creates the report problem screen.
     */
    private void initReportProblemScreen() {
    	 // Same flow as the tell-us screen, but the submission uses mode 3 and attaches logs when
    	 // the check box is ticked at the moment of the click.
    	 initScreen(R.layout.report_problem_layout, R.string.report_problem_title, new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isBoundToWelnonexService()) {
					//start messages feedback.
					EditText msgText = (EditText)findViewById(R.id.report_text);
					String report = msgText.getText().toString();
					CheckBox logBox = (CheckBox)findViewById(R.id.report_log_checkBox);
					if (report != null && !report.equals("")) {
						_sendButtonPressed = true;
						getWelnonexService().provideFeedback(new FeedbackModes(3), report, logBox.isChecked(), _listener);
						// Displays the thank you msg.
						String textToDisplay = getResources().getString(R.string.thank_you_for_helping_us_improve);
						WelnonexToast.show(ReportActivity.this, null, null, textToDisplay, DialogTheme.LIGHT);
						
						// finish the activity.
						finish();
					}
					else {
						final NotificationDialog messageDialog = new NotificationDialog(ReportActivity.this, 0, getString(R.string.report_a_problem_title), getString(R.string.report_a_problem_text), getString(R.string.close), DialogTheme.DARK);
						messageDialog.setOnButtonClickListener(new IOnButtonClickListener() {
							
							@Override
							public void onButtonClick() {
								messageDialog.dismiss();		
							}
						});
						messageDialog.show();
					}
				}
				else {
					// finish the activity.
					finish();
				}
			}
		});
    	 
    	 // init the check box.
    	 CheckBox logBox = (CheckBox) findViewById(R.id.report_log_checkBox);
    	 // Swaps the box image to match its checked state, so the tick shown comes from these two
    	 // drawables.
    	 logBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					buttonView.setButtonDrawable(R.drawable.check_box_black_checked);
				}
				else {
					buttonView.setButtonDrawable(R.drawable.check_box_black_empty);
				}
				
			}
		});
    }
    
    /**
     * 
     * inits a screen (tell us or report problem)
     * @param layoutID - the layout to use.
     * @param actionBarTitleID - the action bar title.
     * @param listener - a listener to the action button ("send")
     */
    private void initScreen(int layoutID, int actionBarTitleID, View.OnClickListener listener) {
    	int screenLayoutID = layoutID;
       	int actionBarTitle = actionBarTitleID;
       	
        // A non-positive ID skips the step; both callers pass real resource IDs.
        if (actionBarTitle > 0) {
        	getSupportActionBar().setTitle(actionBarTitle);
        }
        if (screenLayoutID > 0) {
        	// The content view must be set before the findViewById calls below, which search this
        	// layout; both layouts therefore need a report_button and a report_email_label.
        	setContentViewWithNavigationDrawer(screenLayoutID);
        	if (listener != null) {
	        	Button reportButton = (Button) findViewById(R.id.report_button);
	        	reportButton.setOnClickListener(listener);
        	}
        	// Lets the user copy the email address label, showing the copy_address_toast text.
        	ScreensUtil.makeCopiable(this, (TextView) findViewById(R.id.report_email_label), getResources().getString(R.string.copy_address_toast));
        }
    }
    
    /**
     * sets the listener.
     */
    private void initListener() {
    	// The send result is only logged; the send buttons close the screen without waiting for
    	// it.
    	_listener = new IOnDataObjectReady() {
			
			@Override
			public void onErrorResponse(ErrorData errorData) {
				Logger.log(Logger.LogLevel.ERROR, "failed to send report");
				
			}
			
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				Logger.d("ReportActivity", "report was successful ");
			}
		};
    }
    
}
