/*
 * Displays a ring's existing share link as copiable text and lets the user have it emailed.
 * onCreate reads the ring id and connects to the service; initWidget runs from onServiceReady
 * because both the link lookup and the email action go through the service. The email button sends
 * nothing and only shows a toast when the current user has no verified email address.
 */
package com.welnonex.ui.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ScreensUtil;

public class ShareViaLinkActivity extends BaseSherlockActivity {
	
	private  TextView _linkText;
	private Button	_emailBtn;
	private int _ringId;
	private String _linkUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_via_link_layout);
		connectToService();				
		
		// ShareMenuActivity passes the ring id under "ringID".
		_ringId = getIntent().getExtras().getInt("ringID");
		

	}
	
	public void initWidget() { 
		_linkText = (TextView) findViewById(R.id.link);
		_emailBtn = (Button) findViewById(R.id.create_group_button);
		// An id of 0 skips the lookup, so the text keeps its layout default, but it can still be
		// copied.
		if (_ringId!=0) {
			_linkUrl = getWelnonexService().getRingInfo(_ringId).sharelink;
			
			if (_linkUrl  != null)
				_linkText.setText( _linkUrl);
			
			_linkText.setTextColor(getResources().getColor(R.color.link_color));
			
		}
		
		ScreensUtil.makeCopiable(this, _linkText, getResources().getString(R.string.copy_link_toast));
		_emailBtn.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				
				// With no verified email, nothing is sent and only an explanatory toast appears.
				if (getWelnonexService().getCurrentUser().getUserVerifiedEmails().isEmpty()) {
					
					WelnonexToast.show(ShareViaLinkActivity.this, null, null, 
							getResources().getString(R.string.share_via_link_send_email_no_verified_emails_toast), 
							DialogTheme.LIGHT);
				} else {
					getWelnonexService().sendShareLinkByMail(_ringId);
					WelnonexToast.show(ShareViaLinkActivity.this, null, null, 
							getResources().getString(R.string.share_via_link_send_email_success_toast), 
							DialogTheme.LIGHT);					
				}
			}
		});		
	}		
	
	@Override
	protected void onServiceReady() {
		initWidget();
		super.onServiceReady();
		
	}	

}
