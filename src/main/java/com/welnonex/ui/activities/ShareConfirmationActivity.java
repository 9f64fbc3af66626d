/*
 * Shows the confirmation step of sharing a ring and then runs the share. onCreate reads the ring
 * id, sharing mode and serialized invitees from the intent extras and connects to the service.
 * When the service is ready, onServiceReady loads the ring and builds the texts. The share button
 * calls doShare, which reports stats, shows a blocking progress dialog and calls shareAsCUR.
 * _shareListener then handles the reply on the UI thread and finishes the activity. onPause
 * reports a "no" to the stats if doShare never ran.
 */
package com.welnonex.ui.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.communication.pojos.share.ShareOtherAllInvitees;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.WelnonexToast;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class ShareConfirmationActivity extends BaseSherlockActivity {

	public static int CAN_SHARE = 0;
	public static int CAN_NOT_SHARE = 1;
	/**
	 * Stays 0 in ALL and LINK modes, since only the invitee branches in onCreate set it.
	 */
	private int _contactsCount = 0;
	private String _singleName = null;
	private RingMetadata _ring = null;
	private int _ringId = 0;
	private SharingMode _sharingMode = null;
	private ContactsFromRings _inviteesFromRings = null;
	private ShareOtherAllInvitees _inviteesOther = null;
	private EditText _ringPublicTitleField;
	private boolean _firstShare =false;
	private String _withText = null;
	private String _invitationsWillBeSentText = null;
	private String _privateTitle;
	private String _publicTitle;
	private String _from = null;
	private boolean _statsSent = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTheme(R.style.WelnonexTheme);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		setContentView(R.layout.share_ring_confirmation_layout);
		getSupportActionBar().setTitle(R.string.share_ring_action_bar_title);
		Bundle extras = getIntent().getExtras();
		if (extras!=null){
			// getInt yields 0 when the key is absent, which sends control to the parcelable ring
			// below.
			_ringId = extras.getInt("ringID");
			_from = extras.getString("share started from");
		}
		// The service is not used here; everything that needs it waits for onServiceReady.
		connectToService();
		
		if(_ringId == 0){
			// The parcelable ring is only kept if its id is not positive, because
			// getRingInfoIfRequired reloads any positive id from the service.
			_ring = extras.getParcelable("ring_extra_key");
			_ringId = _ring.id;
		}
		_sharingMode = (SharingMode)extras.getSerializable("sharing_sharing_mode_key");
		// These three modes carry invitees grouped by ring; ADDRESS_BOOK carries a different
		// serialized type under its own key.
		if(_sharingMode == SharingMode.SOME 
	    || _sharingMode == SharingMode.OTHER_RINGS 
	    || _sharingMode == SharingMode.CONTACT ){
			String inviteesFromRingAsString = extras.getString("sharing_invitees_ring_key");
			if(inviteesFromRingAsString != null){
				_inviteesFromRings = (ContactsFromRings) ContactsFromRings.deserialize(inviteesFromRingAsString,ContactsFromRings.class);	
				if(_inviteesFromRings!=null){
					_contactsCount = _inviteesFromRings.count();
				}
			}
		}
		if(_sharingMode == SharingMode.ADDRESS_BOOK){
			String inviteesOtherAsString = extras.getString("sharing_invitees_other_key");
			if(inviteesOtherAsString != null){
				_inviteesOther = (ShareOtherAllInvitees) ShareOtherAllInvitees.deserialize(inviteesOtherAsString,ShareOtherAllInvitees.class);
				if(_inviteesOther!= null){
					_contactsCount = _inviteesOther.count();
				}
				// A single address book invitee gives its name directly, so initContentView can
				// skip the contact lookup.
				if(_contactsCount==1){
					_singleName = _inviteesOther.getAll()[0].name;
				}
			}
		}

	}
	@Override
	protected void onServiceReady() {
		super.onServiceReady();
		getRingInfoIfRequired();
		initContentView();
	}
	
	private void initContentView(){
		
		TextView ringPrivateTitle = (TextView) findViewById(R.id.share_ring_name_label);
		LinearLayout namesPart = (LinearLayout) findViewById(R.id.share_ring_layout_title_part);
		_ringPublicTitleField = (EditText) findViewById(R.id.share_ring_name_edit_text);
		
		// Only a ring whose status maps to PRIVATE_RING is shared for the first time, and only
		// then is the public title editable.
		_firstShare = RingMetadata.RingSharingStatus.getSharingStatus(_ring.sharingstatus).equals(RingMetadata.RingSharingStatus.PRIVATE_RING);
		if(_firstShare){
			_publicTitle = _ring.title;
			_privateTitle = _ring.privatetitle;
			// Each title falls back to the other when empty. For example, a title of "" and a
			// private title of "Trip" puts "Trip" in both the field and the label.
			if(_publicTitle==null||(_publicTitle.trim().equals(""))){
				_publicTitle = _privateTitle;
			}else if (_privateTitle==null || _privateTitle.trim().equals("")){
				_privateTitle = _publicTitle;
			}
			_ringPublicTitleField = (EditText) findViewById(R.id.share_ring_name_edit_text);
			_ringPublicTitleField.setText(_publicTitle);
			ringPrivateTitle.setText("(\""+ _privateTitle + "\" " + getResources().getString(R.string.share_ring_remain_name));
		
		}else{
		
			// INVISIBLE hides the title section but keeps its layout space.
			namesPart.setVisibility(View.INVISIBLE);
			_privateTitle = _ring.privatetitle;
			if(_privateTitle == null || _privateTitle.equals("")){
				_privateTitle = _ring.title;
			}
			 
			
		}
		
		// ALL gets fixed texts. A count of one gets a name when one can be found. Any other count
		// gets a count-formatted text, for example "3" for SOME with three contacts.
		if (_sharingMode == SharingMode.ALL){
			_withText = getResources().getString(R.string.share_ring_title_ringall);
			_invitationsWillBeSentText = getResources().getString(R.string.share_ring_desc_ringall);
		}else if (_contactsCount == 1){
			_invitationsWillBeSentText = getResources().getString(R.string.share_ring_desc_one_contact);
			// For ring invitees, the name comes from the first contact id of the first group,
			// looked up through the service.
			if (_singleName == null && _inviteesFromRings != null && isBoundToWelnonexService()){
				RingEntryContact rec = 
						getWelnonexService().getContactById(_inviteesFromRings.getAll()[0].recs[0]);
				if(rec != null && rec.title != null && !rec.title.trim().equals("")){
				_singleName = rec.title.trim();
			}
			}
			if(_singleName != null){
				_withText = _singleName;
			}else{
				_withText = getResources().getString(R.string.share_ring_title_one_contact);
			}
		}else{
			if (_sharingMode == SharingMode.SOME){
				_withText = String.format(getResources().getString(R.string.share_ring_title_ringsome),_contactsCount);
				_invitationsWillBeSentText = getResources().getString(R.string.share_ring_desc_ringsome);	
			}else{
				_withText = String.format(getResources().getString(R.string.share_ring_title_x_contacts),_contactsCount);
				_invitationsWillBeSentText = getResources().getString(R.string.share_ring_desc_x_contacts);	
			}
			
		}
		
		TextView topTextField = (TextView)findViewById(R.id.share_ring_title);
		Button shareButton = (Button)findViewById(R.id.share_ring_button);
		TextView bottomTextField = (TextView)findViewById(R.id.share_ring_desc);
		
		// LINK mode replaces the top text and the button label and hides the description's parent,
		// so the _withText chosen above is not shown there.
		if (_sharingMode == SharingMode.LINK){
			topTextField.setText(getResources().getString(R.string.share_with_link_title));
			shareButton.setText(getResources().getString(R.string.share_with_link_button_text));
			((View)bottomTextField.getParent()).setVisibility(View.GONE);
		}else{
			// The title string is parsed as HTML, so markup in it is rendered.
			topTextField.setText(Html.fromHtml(String.format(getResources().getString(R.string.share_ring_title_new),_ring.title, _withText)));
			String temp =  String.format(getResources().getString(R.string.share_ring_desc_new),_invitationsWillBeSentText);
			bottomTextField.setText(temp);
		}
		
		shareButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				doShare();	
			}			
		});
	}
	
	
	
	
	protected ProgressDialog _progressDialog;
	private void doShare() {
		//report stats before sharing
		ShareMenuActivity.reportSharingStats(_ringId, "yes", _sharingMode,_from,_contactsCount);
		_statsSent = true;
		if (isBoundToWelnonexService()){
			String title = null;
			// A title is sent only on a first share. An empty field falls back to the private
			// title, and in every other case the title stays null.
			if ( _firstShare){
				title = _ringPublicTitleField.getText().toString().trim();
				if (title.equals("")){
					title = _ring.privatetitle;	
				}
			}
			
			_progressDialog = ProgressDialog.show(ShareConfirmationActivity.this,
					getString(R.string.sharing), getString(R.string.please_wait),
					true);
			// The dialog cannot be dismissed by the user; only the listener closes it when the
			// reply arrives.
			_progressDialog.setCancelable(false);
			// In the first boolean the ALL mode is flagged and in the second the LINK mode;
			// invitees are passed only for the modes that chose them.
			if (_sharingMode == SharingMode.ALL ){
				getWelnonexService().shareAsCUR(_ring.id,title,true,false,null,null,_shareListener);
			}else if (_sharingMode == SharingMode.LINK){
				getWelnonexService().shareAsCUR(_ring.id,title,false,true,null,null,_shareListener);
			}else{
				getWelnonexService().shareAsCUR(_ring.id, title, false, false, _inviteesFromRings, _inviteesOther, _shareListener);
			}	
		}else{
			Logger.log(Logger.LogLevel.ERROR,"DoShare: Service is not bound, cannot share" );
			showDefaultErrorDialog();
		}
		
		
	}
	
	
	private void getRingInfoIfRequired(){
		if (_ringId >0){
			// Replaces any ring taken from the extras with the service's copy whenever the id is
			// positive.
			_ring = getWelnonexService().ringsManager().getRing(_ringId).ringInfo();
		}
	}
	


	public enum SharingMode {
		ALL,SOME,OTHER_RINGS,ADDRESS_BOOK,CONTACT,LINK
	}
	
	
	/**
	 * Replies may arrive off the UI thread, so both callbacks post their work through
	 * runOnUiThread.
	 */
	private IOnDataObjectReady _shareListener = new  IOnDataObjectReady(){
		@Override
		public void onErrorResponse(final ErrorData errorData) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (_progressDialog != null && _progressDialog.isShowing()) {
						_progressDialog.dismiss();
					}
					
					try{
						if (errorData != null) {
							if(errorData.getErrorCode() != null){
								// A permission error shows the server's message in a toast. Code
								// 110 shows the internet error only when it is a connection error
								// and no network is available. Every other case, including null
								// data or a null code, shows the default dialog.
								if(errorData.getErrorCode().equals(ErrorData.ErrorCode.NO_PERMISSION)){
									String msg = errorData.getMessage();
									String title = getResources().getString(R.string.share_ring_action_bar_title);
									WelnonexToast.show(ShareConfirmationActivity.this, title, null, msg, DialogTheme.DARK);
								}else if(errorData.getErrorCode().equals(ErrorData.ErrorCode.SEND_CLIENT_DETAILS_110_CODE)){
									if(errorData.isConnectionError()){
										if (!isNetworkAvailable()) {
											showInternetConnectionError();
										} else {
											showDefaultErrorDialog();
										}
									}else{
										showDefaultErrorDialog();
									}
								}else{
									showDefaultErrorDialog();
								}
							}else{
								showDefaultErrorDialog();
							}
						} else {
							showDefaultErrorDialog();
						} 
					}catch(Exception e){
						Logger.e(e,"Error");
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
					// A link share opens the link screen for the same ring id, while any other
					// mode shows a toast with the private title and the "with" text.
					if(_sharingMode == SharingMode.LINK){
						Intent intent = new Intent(ShareConfirmationActivity.this, ShareViaLinkActivity.class);
						intent.putExtra("ringID", _ring.id);
						startActivity(intent);
						
					}else{
						String msg = String.format(getResources().getString(R.string.ring_is_now_shared) ,_privateTitle , _withText);
						WelnonexToast.show(ShareConfirmationActivity.this, null, null, msg, DialogTheme.LIGHT);
					}
					
					
					// The activity finishes after success in every mode.
					finish();
				}
			});
		
		
		}
	};
	@Override
	protected void onPause() {
		// The flag is set only in doShare, so each pause before a share reports "no" again.
		if(!_statsSent){
			ShareMenuActivity.reportSharingStats(_ringId, "no", _sharingMode,_from,_contactsCount);
		}
		super.onPause();
	}
	

}
