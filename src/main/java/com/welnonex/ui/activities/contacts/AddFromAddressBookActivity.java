/*
 * Handles the user's picks from the address book chooser for the ring given in the intent. A
 * single pick is turned into a RingEntryContact and passed, with ring id, sharing status and
 * origin, to AddContactActivity for editing, and this screen closes. Two or more picks go to a
 * background task that builds one RingEntry per contact and asks for confirmation when the ring
 * status maps to CUR. addEntriesAndFinish then sends them in one request, shows a toast with the
 * count, reports stats and finishes after the sharing proposal.
 */
package com.welnonex.ui.activities.contacts;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.entityupdate.UpdateEntityResponse;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.WelnonexBackgroundTask;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.addressbook.ABContactsChooser;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.utils.AddressBookUtils;
import com.welnonex.utils.RingEntryContactAsBundle;
import com.welnonex.utils.SharingAndCreationProposal;
import com.welnonex.utils.WhenDoneListener;

public class AddFromAddressBookActivity extends ABContactsChooser {
	
	/**
	 * Read from the extras in onCreate; used both as the request target and in the stats.
	 */
	private int _ringId;
	
	
	   @Override
	   public void onCreate(Bundle savedInstanceState) {
		   setTitle(getResources().getString(R.string.add_from_address_book_title));
	       setDoneButtonLabel(getResources().getString(R.string.add_from_address_book_button));
		   
		   super.onCreate(savedInstanceState);
		   
		   connectToService();
		   
		  
		   _ringId = getIntent().getExtras().getInt("ringID");
	   }
	   @Override
	   public void whenDone(final int[] selectedContacts) {
		   // Exactly one pick opens the edit screen, where it can still be changed before saving;
		   // the origin "contacts" becomes AddContactActivity's From stat. Any other count, zero
		   // included, takes the background path.
		   if (selectedContacts.length == 1) {
			   final int one = selectedContacts[0];
			   RingEntryContact rec = AddressBookUtils.ringEntryContactFromAB(Integer.toString(one));
			   RingEntryContactAsBundle ringEntryContactAsBundle = new RingEntryContactAsBundle(rec);
			   Bundle b = ringEntryContactAsBundle.getBundle();
			   Intent intent = new Intent(AddFromAddressBookActivity.this, AddContactActivity.class);
			   intent.putExtra(AddContactActivity.CONTACT, b);
			   intent.putExtra("add_contact_origin", "contacts");
			   intent.putExtra("sharingStatus", getIntent().getExtras().getInt("sharingStatus"));
			   intent.putExtra("ringID", _ringId);
			   
			   AddFromAddressBookActivity.this.startActivity(intent);
			   AddFromAddressBookActivity.this.finish();
			   
			} else {
				// addMultipleContacts runs inside a WelnonexBackgroundTask started here, and its
				// UI steps are posted with runOnUiThread.
				WelnonexBackgroundTask addContacts = new WelnonexBackgroundTask(
						new Runnable() {
							public void run() {
								addMultipleContacts(selectedContacts);
							}
						}, getWelnonexService(), "AddMultipleContactsFromAB");
	
				addContacts.start();
				
			}
	   }
	   
	   /**
	    * The progress dialog covers only the address book lookups; it is cancelled before the
	    * confirmation and reopened in addEntriesAndFinish for the request.
	    */
	   private void addMultipleContacts(final int[] selectedContacts) {
		   AddFromAddressBookActivity.this.runOnUiThread(new Runnable() {
        	   public void run() {
			   _progressDialog = ProgressDialog.show(AddFromAddressBookActivity.this, getString(R.string.save), getString(R.string.please_wait), true);   
      		   _progressDialog.setCanceledOnTouchOutside(false);		  
     	   }});
		   // Entries follow pick order; for example picks {12, 40} give entries[0] from contact
		   // "12" and entries[1] from contact "40".
		   final RingEntry[] entries = new RingEntry[selectedContacts.length];
		   int idx = 0;
		   for (int one : selectedContacts) {
			   entries[idx++] = new RingEntry(AddressBookUtils.ringEntryContactFromAB(Integer.toString(one)));
		   }
		   
		   // The cancel is posted to the UI thread after the show, so it runs once the dialog exists.
		   AddFromAddressBookActivity.this.runOnUiThread(new Runnable() {
			   public void run() {
				   if (_progressDialog != null && _progressDialog.isShowing()) {
					   _progressDialog.cancel();
				   }
			   }});
		   
		   // With CUR the send waits for the confirmation on the UI thread, and cancel leaves the
		   // screen open with nothing sent. Otherwise addEntriesAndFinish is called directly from
		   // this task.
		   int sharingStatus = getIntent().getExtras().getInt("sharingStatus");
		   
		   if (RingMetadata.RingSharingStatus.getSharingStatus(sharingStatus)==RingMetadata.RingSharingStatus.CUR) {
			   runOnUiThread(new Runnable() {
				@Override
				public void run() {
					final ConfirmationDialog confirmationDialog= new ConfirmationDialog(AddFromAddressBookActivity.this, 0, 
							getResources().getString(R.string.shared_ring_update_title), 
                            getResources().getString(R.string.shared_ring_update_dialog),
							getString(R.string.cancel), 
							getString(R.string.ok), 
							DialogTheme.DARK);
					
					confirmationDialog.setOnLeftButtonClickListener(new View.OnClickListener(){
						@Override
						public void onClick(View v) {
							confirmationDialog.dismiss();
						}});
					
			        confirmationDialog.setOnRightButtonClickListener(new View.OnClickListener(){
			        	@Override
						public void onClick(View v) {
			        		confirmationDialog.dismiss();
			        		
			        		addEntriesAndFinish(entries, _ringId);
						}});
			        
			        confirmationDialog.show();
				}
			});

		   } else {
			   addEntriesAndFinish(entries, _ringId);
		   }
		   
	   }
	   
	   /**
	    * When the service is not bound it only logs; no dialog is shown and the screen stays open.
	    */
	   private void addEntriesAndFinish(final RingEntry[] entries, final int ringId) {
		   if (isBoundToWelnonexService()) {
				 try {
					  AddFromAddressBookActivity.this.runOnUiThread(new Runnable() {
		        		   public void run() {
		        			   _progressDialog = ProgressDialog.show(AddFromAddressBookActivity.this, getString(R.string.save), getString(R.string.please_wait), true);   
				      		   _progressDialog.setCanceledOnTouchOutside(false);		  
		        	   }}); 
					 
					 // All entries go in one request, one RingEntry per picked contact.
					 getWelnonexService().sendAddRingEntryRequest(String.valueOf(ringId), entries, new IOnDataObjectReady() {
						@Override
						public void onDataObjectReady(Pojo dataObject) {
							// Got the id of the ring entry from the server.
							final UpdateEntityResponse response = (UpdateEntityResponse)dataObject;
							
							    AddFromAddressBookActivity.this.runOnUiThread(new Runnable(){
       							        public void run(){			  						        
       							        	
       							        if (_progressDialog != null && _progressDialog.isShowing()) {
       								       _progressDialog.cancel();
       								    }  	
       	 							
       							        	
       							        	SharedPreffsManager sp = WelnonexApplication.getPreferneces();
       							        	sp.saveEditedContactNeedsUpdate(true);
	    									 // The toast and the Count stat come from
	    									 // response.modents, not from the number of picks; for
	    									 // example three returned entries give "3 " followed
	    									 // by the toast string.
	    									 String confirmationToastText = response.modents.length + " " + getString(R.string.add_from_address_book_toast);
	    									 WelnonexToast.show(AddFromAddressBookActivity.this, null, null, confirmationToastText, DialogTheme.LIGHT);
	    									 StatsParams params = new StatsParams();
	    									 params.put("RingId", _ringId);
	    									 params.put("From", "contacts");
	    									 params.put("Created",true); 
	    									 params.put("Count",response.modents.length);
	    									 Stats.reportStatisticsEvent("Add Contact",params);
	    									
	    									 
	    									 // The activity finishes only in whenDone, once the
	    									 // proposal for response.inviteents has run.
	    									 SharingAndCreationProposal proposer = new SharingAndCreationProposal(AddFromAddressBookActivity.this);
	    									 proposer.proposeSharingWithNewContactsIfRequired(_ringId,
	    											 	                                      getIntent().getExtras().getInt("sharingStatus"),
	    																                      response.inviteents, 
	    																                      new WhenDoneListener() {
	     																    @Override
	     																    public void whenDone(boolean success) {
	     																	   finish();
	     																    }
	     																   });
									     			
	    									 
	    									  
     										}
     								});
							}

							@Override
							public void onErrorResponse(final ErrorData errorData) {
								 // Same error handling as AddContactActivity: GOT_NULL_OBJECT_CODE
								 // finishes, the network check still picks between the connection
								 // error and the default error, and a missing errorData or code
								 // shows the default error.
								 AddFromAddressBookActivity.this.runOnUiThread(new Runnable() {
		     						   @Override
		     						   public void run() {
		     							   if (_progressDialog != null && _progressDialog.isShowing()) {
		     							       _progressDialog.cancel();
		     							   }
		     							   
		     							   if(errorData!=null){
		     								   
		     								  if(errorData.getErrorCode()!=null){ 
		     									  if(errorData.getErrorCode().equals(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE)){
		     										  finish();
		     									  }
		     										  
			     										  if(isNetworkAvailable()==false){
			     											 showInternetConnectionError();
			     										  }else{
			     											  showDefaultErrorDialog();
			     										  }
		     								  }
		     								  else{
		     									  showDefaultErrorDialog();
		     								  }
		     							   }
		     							   else{
		     								   showDefaultErrorDialog();
		     							   }
		     						   }
		     					   });		
													
								
							}
						});
					 
		 		   } catch (Exception e) {
		 			   Logger.e(e, "Error while adding contacts from address book");
		 			   // This path cancels the dialog without a null check, then shows the default
		 			   // error.
		 			   AddFromAddressBookActivity.this.runOnUiThread(new Runnable() {
		 				   public void run() {
		 					   _progressDialog.cancel();
		 					   showDefaultErrorDialog();
		 				   }});
		 		   }
		   } else {
			   Logger.log(Logger.LogLevel.ERROR, "SERVICE NOT BOUND in AddFromAddressBook");
		   }		
	   } 
}
