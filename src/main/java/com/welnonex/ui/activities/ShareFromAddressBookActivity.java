/*
 * Lets the user pick address book contacts and returns them to the caller as serialized share
 * invitees. whenDone turns each selected id into an invitee and drops contacts that yield none. It
 * sets RESULT_OK with the list under the same key that ShareConfirmationActivity reads in
 * ADDRESS_BOOK mode.
 */
package com.welnonex.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.share.ShareOtherAllInvitees;
import com.welnonex.communication.pojos.share.ShareOtherInvitee;
import com.welnonex.library.R;
import com.welnonex.ui.addressbook.ABContactsChooser;
import com.welnonex.utils.AddressBookUtils;

import java.util.ArrayList;

public class ShareFromAddressBookActivity extends ABContactsChooser {

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The title and button label are set before super.onCreate, so they are in place when the
		// chooser builds its screen.
		setTitle(getResources().getString(R.string.share_from_address_book_title));
		setDoneButtonLabel(getResources().getString(R.string.share_from_address_book_button));
		super.onCreate(savedInstanceState);
		connectToService();
	}
	
	@Override
	public void whenDone(int[] selectedContacts) {
		ArrayList<ShareOtherInvitee> inviteesList = new ArrayList<ShareOtherInvitee>();
		for (int oneContact : selectedContacts) {
			RingEntryContact rec = AddressBookUtils.ringEntryContactFromAB(Integer.toString(oneContact));
			ShareOtherInvitee invitee = rec.getAsShareOtherInvitee();
			// Contacts that cannot become an invitee are skipped without notice.
			if(invitee != null){
				inviteesList.add(invitee);
			}
		}
		// If no selected contact yields an invitee, an error is shown and the screen stays open
		// with no result set.
		if(inviteesList.size()>0){
			ShareOtherAllInvitees invitees = new ShareOtherAllInvitees();
			invitees.setAll((ShareOtherInvitee[]) inviteesList.toArray(new ShareOtherInvitee[0]));
			Intent data = new Intent();
			data.putExtra("sharing_invitees_other_key",  invitees.serialize());
			setResult(Activity.RESULT_OK, data);
			finish();
		}else{
			showErrorMessage(getString(R.string.share_from_address_book_no_contacts_with_properties));
		}
	}
	
}
