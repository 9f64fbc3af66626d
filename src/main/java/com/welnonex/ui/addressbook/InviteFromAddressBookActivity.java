/*
 * Invites the contacts picked from the address book by text or email. When Done is pressed, the
 * selections go to the service as invitees and a stats event with the recipient count is reported.
 * The formatted recipient list is then handed to the platform's SMS or mail composer and the
 * screen closes. onCreate fixes the event name from the message type. _wasDone lets onDestroy
 * report a "Sent: no" event only when the screen is left without pressing Done.
 */
package com.welnonex.ui.addressbook;

import android.content.Intent;
import android.os.Bundle;

import com.welnonex.communication.pojos.share.ShareOtherInvitee;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.utils.IntentsUtil;

import java.util.HashMap;
import java.util.Set;

public class InviteFromAddressBookActivity extends ABGroupMessageActivity {

	String _statsEvent;
	String _from=null,_credit=null;
	boolean _wasDone=false;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle b = getIntent().getExtras();
		if (b != null) {
			// Both extras are optional; when one is absent, its stats parameter is left out.
			_from = b.getString("invite_from_ab_from");
			_credit = b.getString("invite_from_ab_coins");
		}

		if (getMessageType() == GroupMessageActivity.GroupMessageType.TEXT_MESSAGE) {
			_statsEvent = "Invite By Text";
		} else {
			_statsEvent = "Invite By Email";
		}
		
	}

	@Override
	public void onDonePressed() {
		// Set first, so that onDestroy, which follows finish, does not also report an unsent
		// event.
		_wasDone=true;
		
		if(getAdapter() != null){
			String phonesOrEmails =  getAdapter().getSelectedContactsFormattedValues(getMessageType());
			
			HashMap<String,String> selected = getAdapter().getSelected() ;
			// invite them in the background
			if (selected != null && selected.size() > 0){
				Set<String> details = selected.keySet();
				
				ShareOtherInvitee[] arr = new ShareOtherInvitee[selected.keySet().size()];
				int i=0;
				// Each map key is a phone number or email address, and its value becomes the
				// invitee's first argument. The key goes into the phone slot for text messages and
				// into the email slot otherwise.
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
			
			
			StatsParams params = new StatsParams();

			if (_credit != null) {
				params.put("Credit", _credit);
			}
			if (_from != null) {
				params.put("From", _from);
			}
			params.put("NoOfRecipients", selected.size());
			// "unknown" because what happens in the external composer is never seen here.
			params.put("Sent", "unknown");

			Stats.reportStatisticsEvent(_statsEvent, params);

			// When the formatted list is empty, no composer is launched and the activity stays
			// open.
			if (phonesOrEmails != null && !phonesOrEmails.equals("")) {

				Intent it;
				switch (getMessageType()) {
				case EMAIL_MESSAGE:
					it = IntentsUtil.sendMail(phonesOrEmails, getResources().getString(R.string.invite_friends_email_subject), getResources()
							.getString(R.string.invite_friends_email_body), getSelectedEmailFieldIndex());
					startActivity(it);
					finish();
					break;
				case TEXT_MESSAGE:
					it = IntentsUtil.sendSMS(phonesOrEmails, getResources().getString(R.string.invite_text_sms));
					startActivity(it);
					finish();
					break;
				}
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (!_wasDone) {
			StatsParams params = new StatsParams();

			if (_credit != null) {
				params.put("Credit", _credit);
			}
			if (_from != null) {
				params.put("From", _from);
			}
			params.put("Sent", "no");

			Stats.reportStatisticsEvent(_statsEvent, params);
		}
		super.onDestroy();
	}

	
	
}
