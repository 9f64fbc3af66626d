/*
 * Lets the user fill in one or more contact rows and send them to the server as a single ring
 * entry for the ring whose id comes in the intent. onCreate builds the first EditablePersonView,
 * prefilled when a bundled contact is passed. The add button appends blank rows, and a hierarchy
 * listener drops a row from _newContacts when its view leaves the container. The done action view
 * calls saveData, first asking for confirmation when the sharing status maps to CUR. saveData
 * filters the rows and sends them through the bound service; on success it sets _created and
 * finishes once the sharing proposal is done. onPause reports a stats event built from the same
 * fields.
 */
package com.welnonex.ui.activities.contacts;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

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
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.EditablePersonView;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.RingEntryContactAsBundle;
import com.welnonex.utils.SharingAndCreationProposal;
import com.welnonex.utils.WhenDoneListener;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/*
 * Activity for adding one or more new contacts to a ring.
 */
public class AddContactActivity extends BaseSherlockActivity {
	/**
	 * Extra key for a RingEntryContactAsBundle bundle; AddFromAddressBookActivity uses it to open
	 * this screen with one picked contact already filled in.
	 */
	public static final String CONTACT = "contact";
	/**
	 * Holds one entry per row on screen, kept in step with the container by the hierarchy
	 * listener; saveData and onPause both read it.
	 */
	private List<EditablePersonView> _newContacts;
	
	/**
	 * Origin from the "add_contact_origin" extra; it stays null when absent, and onPause then
	 * leaves the From stat out.
	 */
	private String _from=null;
	
	/**
	 * Becomes true only in the success callback of saveData, so onPause reports Created false and
	 * no Count for every pause before a successful save.
	 */
	private boolean _created=false;
	
	private int _ringId=0;
	
	/**
	 * Raw sharing status from the intent; RingMetadata.RingSharingStatus.getSharingStatus maps it
	 * to decide whether the done action must confirm first.
	 */
	private int _sharingStatus=0;
	
	public AddContactActivity(){
		_newContacts = new ArrayList<EditablePersonView>();
		_from=null;
		_created=false;
		_ringId=0;
		_sharingStatus=0;
	}
	
    @Override
	protected void onCreate(Bundle savedInstanceState) {
    	// The theme is applied before super.onCreate and setContentView, so the inflated views
    	// pick it up.
    	setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		
		// Binding is started here, but saveData checks isBoundToWelnonexService at save time and
		// shows the error dialog instead of sending when the binding is not in place.
		connectToService();
		
		setContentView(R.layout.edit_contact_layout);
		getSupportActionBar().setTitle(R.string.new_contact);
		getSupportActionBar().setIcon(null);
		
		Bundle recAsBundle = null;
		Bundle extras = this.getIntent().getExtras();
		// Without extras every value keeps its default: ring id 0, status 0, no prefilled contact
		// and no origin.
		if(extras!=null){
			_ringId = extras.getInt("ringID");
			_sharingStatus = extras.getInt("sharingStatus");
			
			recAsBundle = extras.getBundle(CONTACT);
			_from=extras.getString("add_contact_origin");
		}
		RingEntryContact contact;
		
		// Check if contact is passed.
		if(recAsBundle!=null){
			RingEntryContactAsBundle rb = new RingEntryContactAsBundle(recAsBundle);
			contact = rb.getRingEntryContact();
			contact.lastupdate = new Date().getTime();
			this.getWindow().setSoftInputMode(6);
		}
		else{
			// A blank contact with null properties and roleInRing is exactly what saveData treats
			// as an empty row, so an untouched row is skipped when saving.
			contact = new RingEntryContact();
			contact.lastupdate = new Date().getTime();
			contact.properties = null;
			contact.title = null;
			contact.roleInRing = null;
		}

		final LinearLayout container = (LinearLayout)findViewById(R.id.edit_contact_container);
		// Each row view is read back through its tag as an EditablePersonView; when a row leaves
		// the container, that object is removed from _newContacts so saving and the stats only see
		// rows still shown.
		container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewRemoved(View parent, View child) {
				EditablePersonView person = (EditablePersonView) child.getTag();
				_newContacts.remove(person);
			}
			
			public void onChildViewAdded(View parent, View child) {}
		});
		_newContacts.add(new EditablePersonView(this, container, contact, -1, false));
		
		
		Button addButton = (Button)findViewById(R.id.edit_contact_add_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Each tap appends a blank row with the same empty fields as the default first
				// row.
				RingEntryContact contact = new RingEntryContact();
				contact.lastupdate = new Date().getTime();
				contact.properties = null;
				contact.title = null;
				contact.roleInRing = null;
				
				_newContacts.add(new EditablePersonView(AddContactActivity.this, container, contact, -1, true));
			}
		});
		
	}
    
    @Override
    protected void onDestroy() {
    	// The progress dialog is dismissed here so it is not left attached to the window of a
    	// destroyed activity.
    	if(_progressDialog!=null&&_progressDialog.isShowing()){
    		_progressDialog.dismiss();
    	}
    	super.onDestroy();
    }	
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
	    inflater.inflate(R.menu.edit_conatct_menu, menu);
	    // Cancel and done are wired only through their action views, so an item without an action
	    // view gets no click handler in this loop.
	    for (int i = 0; i < menu.size(); i++) {
	        MenuItem item = menu.getItem(i);
	        if (item.getItemId() == R.id.menu_cancel_item) {
	            View menuCancelItemView = item.getActionView();
	            if (menuCancelItemView != null) {
	            	menuCancelItemView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							finish();
						}
					});
	              
	            }
	        }
	        
	        if(item.getItemId() == R.id.menu_done_item){
	        	View menuDoneItemView = item.getActionView();
	        	if(menuDoneItemView!=null){
	        		menuDoneItemView.setOnClickListener(new View.OnClickListener() {
	  		         
	  		           @Override
	  		           public void onClick(View arg0) {
	  		        	   // With status CUR the save waits for the dialog: the left button only
	  		        	   // closes it, the right one closes it and then saves; any other status
	  		        	   // saves at once.
	  		        	   if (RingMetadata.RingSharingStatus.getSharingStatus(_sharingStatus)==RingMetadata.RingSharingStatus.CUR) {
	  		        		   final ConfirmationDialog confirmationDialog= new ConfirmationDialog(AddContactActivity.this, 0, 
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
									saveData();
								}});
	  		        		   
	  		        		   confirmationDialog.show(); 	
	  		        	   }
	  		        	   else{
	  		        		   saveData();
	  		        	   }
                                 
	  	         }
	  	        });
	        	}
	        }
	            
	        }
			return true;
		}
	
	/**
	 * Collects the filled rows and sends them to the server as one RingEntry. If no row is filled
	 * the activity just closes. If the service is not bound, or sending throws, the progress
	 * dialog is closed and an error dialog is shown.
	 */
	private void saveData(){
		// saveData is called from click handlers on the UI thread, where runOnUiThread runs the
		// task at once, so the dialog exists before any later cancel.
		AddContactActivity.this.runOnUiThread(new Runnable() {
     	   @Override
     	   public void run() {
     		   
     		  _progressDialog = ProgressDialog.show(AddContactActivity.this, getString(R.string.save), getString(R.string.please_wait), true);   
		      _progressDialog.setCanceledOnTouchOutside(false);		  
     	   }});		
     	   
     	   
     	    // A row counts only if getContact is non-null and it has a roleInRing or properties;
     	    // for example three rows with one left blank give an entry with two contacts.
     	    List<RingEntryContact> recsToAdd = new ArrayList<RingEntryContact>();
     	    for (EditablePersonView personView : _newContacts) {
     	    	RingEntryContact contact = personView.getContact();
     	    	if(contact!=null) {
     	    		if(contact.roleInRing!=null || contact.properties!=null){ // We don't want contact with no title and name or nick or email..
         	    		recsToAdd.add(contact);
         	    	}
     	    	}
     	    }
     	    
     	    if (recsToAdd.size() > 0) {
     		   if(isBoundToWelnonexService()){
     			   
     			   final RingEntry ringEntryToAdd = new RingEntry();
     			   ringEntryToAdd.lastupdate = new Date().getTime();
     			   // All kept contacts go into one RingEntry, which is sent as a one-element
     			   // array.
     			   ringEntryToAdd.contacts = recsToAdd.toArray(new RingEntryContact[0]);
     			   // The ring id for the request is read from the intent extras again rather than
     			   // from _ringId.
     			   final int ringId = getIntent().getExtras().getInt("ringID");
     		 	   try {
     		 		   getWelnonexService().sendAddRingEntryRequest(String.valueOf(ringId), new RingEntry[]{ringEntryToAdd}, new IOnDataObjectReady() {
     						
     					@Override
     					public void onDataObjectReady(Pojo dataObject) {
     						// Got the id of the ring entry from the server.
     						final UpdateEntityResponse response = (UpdateEntityResponse)dataObject;
     						
							    // The result is handled through runOnUiThread because it cancels
							    // the dialog and opens further UI.
							    AddContactActivity.this.runOnUiThread(new Runnable(){
     							        public void run(){
     							        	if (_progressDialog != null && _progressDialog.isShowing()) {
    	        						    	   _progressDialog.cancel();
    	        						       }
     										SharedPreffsManager sp = WelnonexApplication.getPreferneces();
     							        	// The preference flag marks that edited contacts need
     							        	// an update before the screen closes.
     							        	sp.saveEditedContactNeedsUpdate(true);
     									    _created = true;

     									   // The activity finishes only in whenDone, after the
     									   // proposal for the invited entries in
     									   // response.inviteents has run, whatever the success
     									   // value.
     									   SharingAndCreationProposal proposer = new SharingAndCreationProposal(AddContactActivity.this);
     									   proposer.proposeSharingWithNewContactsIfRequired(ringId,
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
								 // GOT_NULL_OBJECT_CODE calls finish, and then the network check
								 // still runs for any non-null code: no network shows the
								 // connection error, otherwise the default error; a null errorData
								 // or code shows the default error.
								 AddContactActivity.this.runOnUiThread(new Runnable() {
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
     		 		   // A thrown send is logged and handled like an unbound service.
     		 		   Logger.e(e, "Error");
     		 		   cancelProgressAndShowError();
     		 	   }
     		   } else {
     			   cancelProgressAndShowError();
     		   }
     	   } else {
     		   // With no filled row nothing is sent: the dialog is cancelled and the activity
     		   // closes.
     		   AddContactActivity.this.runOnUiThread(new Runnable() {
	 			   @Override
	 			   public void run() {
	 				   if (_progressDialog != null && _progressDialog.isShowing()) {
	 					   _progressDialog.cancel();
	 				   }
	 			   }});
     		    
     		   finish();
     	   }
     	   
		
	}

	/**
	 * Shared by the unbound-service and exception paths of saveData; the cancel and the dialog
	 * both run on the UI thread.
	 */
	private void cancelProgressAndShowError(){
		AddContactActivity.this.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (_progressDialog != null && _progressDialog.isShowing()) {
					_progressDialog.cancel();
				}
				showDefaultErrorDialog();
			}});
	}

    @Override
    public void onPause(){
  	  // Runs on every pause, not only on leaving. CreatedReleated is true for more than one row
  	  // and Count is the row count, blank rows included; for example two rows, one blank, saved
  	  // successfully, report CreatedReleated true, Created true and Count 2.
  	  StatsParams params=new StatsParams();
  	  params.put("RingId", _ringId);
  	  params.put("CreatedReleated", _newContacts.size()>1);
  	  if(_from!=null){
  	  params.put("From", _from);
  	  }
  	  params.put("Created",_created);
  	  if(_created==true){
  	  params.put("Count",_newContacts.size());
  	  }	  
  	  Stats.reportStatisticsEvent("Add Contact",params);
  	 super.onPause();
    }	  
}
