/*
 * Shares a ring's link with contacts picked from the address book. The static share method shows a
 * text-or-email chooser and starts this activity with the ring id, origin and message type. On
 * Done, the selections are sent to the service as invitees. If the ring already has a share link,
 * doInvite fills it into an SMS or mail template and launches the composer. Otherwise a blocking
 * progress dialog is shown while the server creates the link, and doInvite runs from the success
 * callback. Each path reports one "Share" event: doInvite with "unknown", or onDestroy with "no"
 * when Done was never pressed.
 */
package com.welnonex.ui.addressbook;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.share.ShareOtherInvitee;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.Ring;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.components.Spinner;
import com.welnonex.utils.IntentsUtil;
import com.welnonex.utils.WhenDoneListener;

import java.util.HashMap;
import java.util.Set;

public class ShareWithLinkFromAddressBookActivity extends ABGroupMessageActivity {

	private String _from = null;
	private int _ringId = 0;
	private Ring _ring = null;
	private boolean _wasDone = false;
	private String _method = null; 
   
	/**
	 * Position 0 starts this activity for text and any other position for email. Both pass the
	 * ring id and origin under the same keys that onCreate reads. The listener gets true once the
	 * activity has been started, and false if the chooser is cancelled.
	 */
	public static void share (final Context context, final int ringId, final String sharedFrom, final WhenDoneListener whenDoneListener){
		final Spinner spinner = new Spinner(context, context.getResources().getString(R.string.swl_share_title), new String[]{
				context.getResources().getString(R.string.swl_by_text),
				context.getResources().getString(R.string.swl_by_email)
		}, null, -1, new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position == 0) {
					//text
					Intent i = new Intent(context, ShareWithLinkFromAddressBookActivity.class);
					i.putExtra("selecte_group_message_type_key", GroupMessageActivity.GroupMessageType.TEXT_MESSAGE);
					i.putExtra("ring_id_extra_key", ringId);
					i.putExtra("share started from", sharedFrom);
					context.startActivity(i);
					if (whenDoneListener != null) {
						whenDoneListener.whenDone(true);
					}
				}else{
					//email
					Intent i = new Intent(context, ShareWithLinkFromAddressBookActivity.class);
					i.putExtra("selecte_group_message_type_key", GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE);
					i.putExtra("ring_id_extra_key", ringId);
					i.putExtra("share started from", sharedFrom);
					context.startActivity(i);
					if (whenDoneListener != null) {
						whenDoneListener.whenDone(true);
					}
				}

			}
		},
		
		new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(whenDoneListener != null)
					whenDoneListener.whenDone(false);
			}
		});
		
		spinner.show();

	}
   
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			_from = b.getString("share started from");
			// Without extras, _ringId stays 0 and _from stays null.
			_ringId = b.getInt("ring_id_extra_key");
		}
		
		// _method becomes the "With" value in every Share event this screen reports.
		if(getMessageType() == GroupMessageActivity.GroupMessageType.TEXT_MESSAGE)
		{
			_method = "vialink_sms";
		}
		else
		{
			_method = "vialink_email";
		}
		
	}

	@Override
	public void onDonePressed() {
		// Set before anything else, so leaving through finish in doInvite does not also trigger
		// the "no" report in onDestroy.
		_wasDone = true;
		
		if (getAdapter() != null) {
			
			String phonesOrEmails =  getAdapter().getSelectedContactsFormattedValues(getMessageType());
			
			HashMap<String,String> selected = getAdapter().getSelected() ;
			// invite them in the background
			if (selected != null && selected.size() > 0){
				Set<String> details = selected.keySet();

				// Each key is a phone number or email address; it goes into the phone slot for
				// text and the email slot for email.
				ShareOtherInvitee[] arr = new ShareOtherInvitee[selected.keySet().size()];
				int i=0;
				for (String detail:details)
				{
					ShareOtherInvitee sooi;
					if(getMessageType() == GroupMessageActivity.GroupMessageType.TEXT_MESSAGE)
					{
						sooi = new ShareOtherInvitee(selected.get(detail), null, new String[]{detail});
					}
					else
					{
						sooi = new ShareOtherInvitee(selected.get(detail), new String[]{detail}, null);
					}
					arr[i++] = sooi;
				}
				getWelnonexService().inviteUsers(arr, null);
			}else{// this should not happen
				Logger.log(Logger.LogLevel.ERROR, " No contacts found to be invited, but still I am here !");
			}
			
			if (phonesOrEmails != null && !phonesOrEmails.equals("")) {
            	_ring = getWelnonexService().ringsManager().getRing(_ringId);
            	// An existing link is reused at once; otherwise the server is asked to create one,
            	// and the message is sent only after it answers.
            	if (_ring.ringInfo().sharelink != null) {
            		doInvite();
            	}else{
                    _progressDialog = ProgressDialog.show(this, getString(R.string.swl_creating_link), getString(R.string.please_wait), true);
                    // Not cancelable, so the user cannot dismiss it before one of the callbacks
                    // below does.
                    _progressDialog.setCancelable(false);
            		//need to create the link in the server
                    getWelnonexService().shareAsCUR(_ringId, null, false, true, null,null, new IOnDataObjectReady(){

						@Override
						public void onErrorResponse(ErrorData errorData) {
							// Both callbacks hop to the UI thread because they touch dialogs and
							// may start an activity.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
		                            if (_progressDialog != null && _progressDialog.isShowing()) {
		                                _progressDialog.dismiss();
		                            }
		                            // Shows the connection error when the network is down and the
		                            // generic error dialog otherwise.
		                            if (!isNetworkAvailable()) {
		                                showInternetConnectionError();
		                            } else {
		                                showDefaultErrorDialog();
		                            }
								}
							});								
						}

						@Override
						public void onDataObjectReady(Pojo dataObject) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
		                            if (_progressDialog != null && _progressDialog.isShowing()) {
		                                _progressDialog.dismiss();
		                            }
		                            // doInvite reads sharelink from the same _ring object that was
		                            // looked up before the request was made.
		                            doInvite();
								}
							});	
							
					    
						}
                    	
                    });
            	}
	        }
		}
	}

	private void doInvite(){
    	// Reads the adapter's current selection again instead of taking the string built in
    	// onDonePressed.
    	String phonesOrEmails =  getAdapter().getSelectedContactsFormattedValues(getMessageType());
    	String ringName = _ring.ringInfo().getPublicName();
    	String link = _ring.ringInfo().sharelink;
    	reportStats("unknown");
    	// Signals the stats layer before the composer app takes over the screen.
    	Stats.longExternalActivityIsAboutToStart();
		Intent it;
		switch (getMessageType()) {
		case EMAIL_MESSAGE:
			String subject = String.format(getResources().getString(R.string.swl_email_subject), ringName);
			// The email body format takes the ring name followed by the link twice.
			String body = String.format(getResources().getString(R.string.swl_email_body), ringName, link, link);
			it = IntentsUtil.sendMail(phonesOrEmails, subject, body, getSelectedEmailFieldIndex());
			startActivity(it);
			finish();
			break;
		case TEXT_MESSAGE:
			String message = String.format(getResources().getString(R.string.swl_text_sms), ringName, link);
			it = IntentsUtil.sendSMS(phonesOrEmails, message);
			startActivity(it);
			finish();
			break;
		}	
	}
	
	private void reportStats(String sent){
		StatsParams params = new StatsParams();
		if (_from != null) {
			params.put("From", _from);
		}
		// Counts entries in the selected map, one per chosen phone number or email address.
		params.put("Recipients", getAdapter().getSelected().size());
		params.put("Shared", sent);
		if (_method != null) {
			params.put("With",  _method);
		}

		Stats.reportStatisticsEvent("Share", params);
	}

	@Override
	protected void onDestroy() {
		if (!_wasDone) {
			// Reached only when Done was never pressed, so the share is reported as not sent.
			reportStats("no");
		}
		super.onDestroy();
	}

}
