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
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.EditablePersonView;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/*
 * Activity for editing the contacts of one ring entry, opened from ViewContactActivity: each
 * contact can be changed or deleted, and contacts can be added to the entry.
 */
public class EditContactActivity extends BaseSherlockActivity {
	/**
	 * One entry per contact row on screen; the container's hierarchy listener keeps this list in
	 * step with removed rows.
	 */
	private List<EditablePersonView> _personViews;
	
	/**
	 * Ids of saved contacts whose rows the user deleted.
	 */
	private List<String> _deletedContactIds;
	
	/**
	 * The contacts as they were loaded, keyed by contact id, to diff the edited ones against.
	 */
	private HashMap<String, RingEntryContact> _originalContacts;
	
	/**
	 * Null until onServiceReady loads it; that check keeps a later call from rebuilding the rows.
	 */
	private RingEntry _ringEntry=null;
	
	private LinearLayout _container;
	
	private int _contactId=0;
	
	private int _ringId=0;
	
	private int _sharingStatus=0;
	
	private int _entryId=0;
	
	public EditContactActivity(){
		_personViews = new ArrayList<EditablePersonView>();
		_deletedContactIds = new ArrayList<String>();
		_originalContacts = new HashMap<String, RingEntryContact>();
	}
	
	/**
	 * Reads the contact, ring, sharing status and entry ids from the extras; the rows are built
	 * once the service is bound.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the layout is inflated with it.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		
		connectToService();
		
		setContentView(R.layout.edit_ring_contact_layout);
		getSupportActionBar().setTitle(R.string.edit_ring_contact_title);
		getSupportActionBar().setIcon(null);
		
		Bundle extras = this.getIntent().getExtras();
		if(extras!=null){
			// ViewContactActivity puts the contact id as an Integer.
			_contactId = extras.getInt("contactID");
			_ringId = extras.getInt("ringID");
			_sharingStatus = extras.getInt("sharingStatus");
			_entryId = extras.getInt("entryID");
		}
		
		_container = (LinearLayout)findViewById(R.id.edit_ring_contact_container);
		_container.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
			public void onChildViewRemoved(View parent, View child) {
				// A deleted row tags its view with its EditablePersonView before removing it.
				EditablePersonView person = (EditablePersonView) child.getTag();
				if(person!=null){
					_personViews.remove(person);
					// Rows added on this screen were never saved, so removing one needs no delete.
					if(!person.isNewCreated()){
						_deletedContactIds.add(person.getContactID());
					}
				}
			}
			
			public void onChildViewAdded(View parent, View child) {}
		});
		
		Button addButton = (Button)findViewById(R.id.edit_ring_contact_add_button);
		addButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A blank contact; saveData drops it unless the user gives it a role or
				// properties.
				RingEntryContact contact = new RingEntryContact();
				contact.lastupdate = new Date().getTime();
				contact.properties = null;
				contact.title = null;
				contact.roleInRing = null;
				
				_personViews.add(new EditablePersonView(EditContactActivity.this, _container, contact, _sharingStatus, true));
			}
		});
	}
	
	/**
	 * Loads the entry and shows one row per contact, the opened contact first. Runs again on
	 * restart; the rows are built only the first time so edits are kept.
	 */
	@Override
	protected void onServiceReady() {
		if(_ringEntry==null){
			// Looks up by entry id first and falls back to the contact id, as when no entryID
			// extra arrived and the id is still 0.
			_ringEntry = getWelnonexService().getRingEntry(_entryId);
			if(_ringEntry==null){
				_ringEntry = getWelnonexService().getRingEntryByContactId(String.valueOf(_contactId));
			}
			
			if(_ringEntry==null || _ringEntry.contacts==null){
				Logger.log(Logger.LogLevel.ERROR, "EditContactActivity: no ring entry " + _entryId + " for contact " + _contactId);
				finish();
			}
			else{
				// Adopts the loaded entry's id, which matters when the entry was found by contact
				// id; the update request is sent with this id.
				_entryId = _ringEntry.id;
				
				List<RingEntryContact> contacts = new ArrayList<RingEntryContact>();
				for (RingEntryContact contact : _ringEntry.contacts) {
					// The opened contact moves to the front; the others keep their order.
					if(contact.id==_contactId){
						contacts.add(0, contact);
					}
					else{
						contacts.add(contact);
					}
				}
				
				for (RingEntryContact contact : contacts) {
					// Keyed by the String form of the id, the same form getContactID() gives in
					// saveData.
					_originalContacts.put(String.valueOf(contact.id), contact);
					_personViews.add(new EditablePersonView(this, _container, contact, _sharingStatus, true));
				}
			}
		}
		
		super.onServiceReady();
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the activity window.
		if(_progressDialog!=null&&_progressDialog.isShowing()){
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Wires the cancel and done action views by hand, because their clicks do not reach
	 * onOptionsItemSelected.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.edit_conatct_menu, menu);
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
							// Stops at the first row with an invalid field; that field shows its
							// own message.
							for (EditablePersonView personView : _personViews) {
								if(!personView.checkValidation()){
									return;
								}
							}
							
							// On a ring whose sharing status maps to CUR, the change reaches
							// others, so the user confirms first; cancelling only closes the
							// dialog and keeps the activity open.
							if (RingMetadata.RingSharingStatus.getSharingStatus(_sharingStatus)==RingMetadata.RingSharingStatus.CUR) {
								final ConfirmationDialog confirmationDialog= new ConfirmationDialog(EditContactActivity.this, 0, 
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
	 * Sorts the rows into added, changed and deleted contacts and sends them. Deleting one
	 * contact of an entry that keeps others goes as a single contact delete; everything else goes
	 * as one entry update, which the service turns into an entry delete when every contact is
	 * deleted. With nothing changed the activity just closes.
	 */
	private void saveData(){
		List<RingEntryContact> recsToAdd = new ArrayList<RingEntryContact>();
		HashMap<String, RingEntryContact> oldRecsToUpdate = new HashMap<String, RingEntryContact>();
		List<RingEntryContact> updatedRecs = new ArrayList<RingEntryContact>();
		boolean hasOldRecsUnchanged = false;
		
		for (EditablePersonView personView : _personViews) {
			if(personView.isNewCreated()){
				RingEntryContact contact = personView.getContact();
				if(contact!=null && (contact.roleInRing!=null || contact.properties!=null)){ // We don't want contact with no title and name or nick or email..
					recsToAdd.add(contact);
				}
			}
			else if(personView.isChanged()){
				// Pairs the contact as loaded with its edited form under the same String id that
				// the row reports.
				oldRecsToUpdate.put(personView.getContactID(), _originalContacts.get(personView.getContactID()));
				updatedRecs.add(personView.getContact());
			}
			else{
				// Set when at least one saved contact stays as loaded; passed to the update
				// request along with the changes.
				hasOldRecsUnchanged = true;
			}
		}
		
		// Nothing to send. New rows with neither role nor properties were dropped above, so a
		// screen holding only empty added rows just closes.
		if(recsToAdd.isEmpty() && updatedRecs.isEmpty() && _deletedContactIds.isEmpty()){
			finish();
			return;
		}
		
		// When unbound, nothing is sent and the screen stays open with its edits.
		if(!isBoundToWelnonexService()){
			return;
		}
		
		// The user can't cancel this dialog, so the screen waits for the callback.
		_progressDialog = ProgressDialog.show(EditContactActivity.this, getString(R.string.save), getString(R.string.please_wait), true);
		_progressDialog.setCanceledOnTouchOutside(false);
		
		IOnDataObjectReady listener = new IOnDataObjectReady() {
			@Override
			public void onDataObjectReady(Pojo dataObject) {
				// Posted to the UI thread, where the dialog and finish() are handled.
				EditContactActivity.this.runOnUiThread(new Runnable(){
					public void run(){
						if (_progressDialog != null && _progressDialog.isShowing()) {
							_progressDialog.cancel();
						}
						SharedPreffsManager sp = WelnonexApplication.getPreferneces();
						// Flags the edited contacts as changed so other screens reload them.
						sp.saveEditedContactNeedsUpdate(true);
						finish();
					}
				});
			}
			
			@Override
			public void onErrorResponse(final ErrorData errorData) {
				EditContactActivity.this.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (_progressDialog != null && _progressDialog.isShowing()) {
							_progressDialog.cancel();
						}
						
						if(errorData!=null && errorData.getErrorCode()!=null){
							// The service answers GOT_NULL_OBJECT_CODE when the edits left no
							// operation to send, so there is nothing to save.
							if(errorData.getErrorCode().equals(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE)){
								finish();
							}
							else if(isNetworkAvailable()==false){
								showInternetConnectionError();
							}else{
								showDefaultErrorDialog();
							}
						}
						else{
							showDefaultErrorDialog();
						}
					}
				});
			}
		};
		
		try {
			// A lone delete goes as a contact delete only while the loaded entry keeps another
			// contact. With 3 contacts and 1 deleted, this branch runs; with 1 contact and 1
			// deleted, the update below carries the delete. The count is of contacts as loaded, so
			// added rows don't raise it.
			if(recsToAdd.isEmpty() && updatedRecs.isEmpty() && _deletedContactIds.size()==1 && _ringEntry.contacts.length>1){
				getWelnonexService().sendDeleteRecRequest(_deletedContactIds.get(0), _ringEntry, listener);
			}
			else{
				// Empty lists go as null rather than as empty arrays.
				getWelnonexService().sendUpdateRingEntryRequestMap(String.valueOf(_entryId),
						recsToAdd.isEmpty() ? null : recsToAdd.toArray(new RingEntryContact[0]),
						_deletedContactIds.isEmpty() ? null : _deletedContactIds.toArray(new String[0]),
						oldRecsToUpdate,
						updatedRecs.isEmpty() ? null : updatedRecs.toArray(new RingEntryContact[0]),
						hasOldRecsUnchanged, listener);
			}
		} catch (Exception e) {
			Logger.e(e, "Error");
			// The screen stays open with its edits behind the error dialog.
			_progressDialog.cancel();
			showDefaultErrorDialog();
		}
	}
}
