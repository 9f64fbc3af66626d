/*
 * Edits a ring's name or names and its note, starting from the RingInfo passed in the launching
 * intent, and sends the result to the service. onCreate fills the fields and picks a one-field or
 * two-field layout from the ring's sharing status. Text watchers compare each field with the value
 * it started with and keep the change flags current. The Done button reads those flags to decide
 * whether to finish, ask for confirmation or save; the update listener then closes the screen with
 * RESULT_OK. onPause reports statistics built from the flags set while saving.
 */
package com.welnonex.ui.activities.ring;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.welnonex.WelnonexApplication;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata.RingSharingStatus;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class EditRingActivity extends BaseSherlockActivity {
	
	/**
	 * Created on the UI thread by updateRingData; dismissed by the listener callbacks, or by
	 * onDestroy if the screen closes mid-save.
	 */
	protected ProgressDialog _progressDialog;
	protected static final int EDIT_RING = 1;
	/**
	 * Read from the extras under "ring_info_key"; it stays null when there are no extras, and the
	 * layout code then leaves the default layout in place.
	 */
	private RingInfo _ringInfo;
	private EditText _editRingNoteText; 
	private EditText _firstLineEditText;
	private EditText _secondLineEditText;
	
	private TextView _firstLineTextView;
	private TextView _secondLineTextView;
	
	private UpdateRingDataListener _updateRingDataListener;
	private FrameLayout _editRingSecondLineContainer;
	private LinearLayout _editRingPersonalNameContainer;
	private LinearLayout _editRingSetPesonalNameContainer;
	/**
	 * Baselines for the two name fields, set by setRingTitle and the personal-name switch; while a
	 * baseline is null, its watcher reports no change.
	 */
	private String _firstLineText;
	private String _secondLineText;
	
	/**
	 * Statistics flags, set by updateRingData and the update listener and read only in onPause.
	 */
	private boolean _isDataUpdated=false;
	private boolean _isPublicNameUpdate=false;
	private boolean _isPrivateNameUpdate=false;
	private boolean _isNoteUpdate=false;
	
	/**
	 * Kept current by the text watchers; when all three are false, Done finishes without sending
	 * anything.
	 */
	protected boolean _isRingSecondtLineChanged = false;
	protected boolean _isRingFirstLineChanged = false;
	protected boolean _isRingNoteChanged = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 connectToService();
		setContentView(R.layout.edit_ring_layout);
		setActionBarContentView();
	
		_editRingSecondLineContainer = (FrameLayout) findViewById(R.id.edit_ring_second_line_container);
		_editRingPersonalNameContainer = (LinearLayout) findViewById(R.id.edit_ring_personal_name_container);
		_editRingSetPesonalNameContainer = (LinearLayout) findViewById(R.id.edit_ring_set_pesonal_name_container);
		
		// Switches a shared ring into two-field mode: the first line becomes the personal name and
		// the second line becomes the public name, seeded with the current first-line text.
		_editRingSetPesonalNameContainer.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				setInputTextViewsTitle(getString(R.string.personal_ring_name), getString(R.string.personal_ring_name_hint), getString(R.string.public_ring_name), getString(R.string.public_ring_name_hint));
				_editRingPersonalNameContainer.setVisibility(View.VISIBLE);
				_editRingSetPesonalNameContainer.setVisibility(View.GONE);
				_secondLineEditText.setText(_firstLineEditText.getEditableText().toString());
				// The copied text becomes the second line's baseline, so the second line counts as
				// changed only after the user edits it.
				_secondLineText = _firstLineEditText.getEditableText().toString();;
			}
		});
		
		Bundle bundle = getIntent().getExtras();
		_firstLineEditText = (EditText) findViewById(R.id.edit_ring_first_line_edit_text);
		_secondLineEditText = (EditText) findViewById(R.id.edit_ring_second_line_edit_text);
		
		_firstLineTextView = (TextView) findViewById(R.id.edit_ring_first_line_text_view);
		_secondLineTextView = (TextView) findViewById(R.id.edit_ring_second_line_text_view);

		_firstLineEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// Example: with baseline "Home", typing "Home2" sets the flag and deleting back to
				// "Home" clears it, so an edit that is undone is not saved.
				if (s != null && _firstLineText != null){
					if (!s.toString().equals(_firstLineText)){
						_isRingFirstLineChanged = true;
					} else 
						_isRingFirstLineChanged = false;
				} else
					_isRingFirstLineChanged = false;
			}
		});
		
		_secondLineEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s != null && _secondLineText != null){
					if (!s.toString().equals(_secondLineText)){
						_isRingSecondtLineChanged = true;
					} else 
						_isRingSecondtLineChanged = false;
				} else
					_isRingSecondtLineChanged = false;
			}
		});
		
		_editRingNoteText = (EditText) findViewById(R.id.edit_ring_note_text);
		_editRingNoteText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// _ringInfo is null when the intent has no ring; the exception is logged and the
				// flag keeps its previous value.
				try {
					if (s != null ){
						if (!s.toString().equals(_ringInfo.info)){
							_isRingNoteChanged = true;
						} else 
							_isRingNoteChanged = false;
					} else
						_isRingNoteChanged = false;
					
				} catch (Exception e) {
					//make sure we do not crash on missing ring data
					Logger.w(e, "Failed on checking note ");
				} 
			}
		});
		if (bundle != null) {
			_ringInfo = bundle.getParcelable("ring_info_key");
		}
		if (_ringInfo != null) {
			_editRingNoteText.setText(_ringInfo.info);
		}
		
		_updateRingDataListener = new UpdateRingDataListener();
		// The sharing status decides which labels and containers show and which title starts in
		// the first line.
		if (_ringInfo != null){

			String privatetitle = _ringInfo.privatetitle;
			String title = _ringInfo.title;
			switch (RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus)){
			case PRIVATE_RING:
			case RING_SHARED_WITH_USER:
			case RING_SHARED_BY_THE_USER:
			// Non-shared statuses hide the second line and edit a single name. An existing private
			// title is preferred over the public title; an empty one counts as none, as in the CUR case.
			case EMPTY:
				_editRingSecondLineContainer.setVisibility(View.GONE);
				setInputTextViewsTitle( getString(R.string.personal_ring_name), getString(R.string.personal_ring_name_hint), null, null);
				if (privatetitle != null && !privatetitle.equals("")) {
					setRingTitle(privatetitle);
				} else{
					setRingTitle(title);
				}
				break;
			// Shared ring: a distinct private title gives two fields, private first and public
			// second; otherwise a single public-name field shows with the button for adding a
			// personal name.
			case CUR:
				if ( privatetitle != null && !privatetitle.equals("")) {
					setRingTitle(privatetitle);
					// Example: private "Mom" and public "Family" give two fields; private "Family"
					// and public "Family" give one field holding "Family".
					if (title != null && !privatetitle.equals(title)){
					_secondLineEditText.setText(title);
					_secondLineText = title;
						setInputTextViewsTitle(getString(R.string.personal_ring_name), getString(R.string.personal_ring_name_hint), getString(R.string.public_ring_name), getString(R.string.public_ring_name_hint));
						setInputViewsVisibility(View.VISIBLE, View.VISIBLE, View.GONE);
					}else {

						setInputViewsVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
						setInputTextViewsTitle(getString(R.string.public_ring_name), getString(R.string.public_ring_name_hint), null, null);
						setRingTitle(title);
					}
				} else{
					setInputViewsVisibility(View.VISIBLE, View.GONE, View.VISIBLE);
					setInputTextViewsTitle(getString(R.string.public_ring_name), getString(R.string.public_ring_name_hint), null, null);
					setRingTitle(title);

				}
				break;
			// Any other status leaves the layout as inflated, with empty name fields.
			default:
				break;
			}
		}
	}
	
	/**
	 * Each argument is a View visibility constant such as VISIBLE or GONE, not a boolean.
	 */
	private void  setInputViewsVisibility(int isSecondLineVisible,  int isPersonalNameVisible, int isSetPesonalNameVisible){
		_editRingSecondLineContainer.setVisibility(isSecondLineVisible);
		_editRingPersonalNameContainer.setVisibility(isPersonalNameVisible);
		_editRingSetPesonalNameContainer.setVisibility(isSetPesonalNameVisible);
	}
	
	/**
	 * Passing null for the second-line strings clears that label when the second line is hidden.
	 */
	private void setInputTextViewsTitle(String firstLineText, String firstLineHintText, String secondLineText, String secondLineHintText){
		_firstLineTextView.setText(firstLineText);
		_firstLineEditText.setHint(firstLineHintText);
		_secondLineTextView.setText(secondLineText);
		_secondLineTextView.setHint(secondLineHintText);
	}
	/**
	 * Apply action bar layout and its click listeners
	 */
	private void setActionBarContentView()
	{

		// Replaces the standard action bar with a custom layout; the Cancel and Done containers
		// looked up below live in that layout.
		getSupportActionBar().setDisplayOptions(ActionBar.DISPLAY_SHOW_CUSTOM);
		getSupportActionBar().setCustomView(R.layout.edit_ring_action_bar_layout);
		getActionBarBackground();
		findViewById(R.id.edit_ring_cancel_container).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// Cancel closes without setting a result.
				finish();
			}
		});
		
		findViewById(R.id.edit_ring_done_container).setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{

				// Only for a shared ring: the public name is the second line in two-field mode and
				// the first line otherwise; for other statuses it stays "" and is not consulted
				// below.
				String sharedPublicName ="";
				if(RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus) == RingSharingStatus.CUR ){
					if (_editRingPersonalNameContainer.getVisibility() == View.VISIBLE) 
						sharedPublicName = _secondLineEditText.getText().toString();
					else sharedPublicName = _firstLineEditText.getText().toString();
				}
				boolean publicTitleChaneged = false;
				if (sharedPublicName != null && !sharedPublicName.equals(_ringInfo.title)) {
					publicTitleChaneged = true;
				} 

				// The order matters: the network check comes first, then the no-change exit, then
				// confirmation, which is needed only when a shared ring's public title or note
				// changes. Example: a shared ring whose personal name alone was edited saves
				// without a dialog.
				if (!isNetworkAvailable()) {
					showInternetConnectionError();
				} else 	if (!_isRingFirstLineChanged && !_isRingSecondtLineChanged && !_isRingNoteChanged){
					finish();
				} else if (_ringInfo != null && RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus) == RingSharingStatus.CUR && (publicTitleChaneged || _isRingNoteChanged)){
					// The right (OK) button saves; the left (Cancel) button only dismisses the
					// dialog and keeps the screen open for more editing.
					final ConfirmationDialog confirmationDialog = new ConfirmationDialog(EditRingActivity.this, 0,
							getResources().getString(R.string.shared_ring_update_title), 
							getResources().getString(R.string.shared_ring_update_dialog),
							getString(R.string.cancel), getString(R.string.ok), DialogTheme.DARK);
					confirmationDialog.setOnLeftButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmationDialog.dismiss();
						}
					});
					confirmationDialog.setOnRightButtonClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							confirmationDialog.dismiss();
							updateRingData();
						}
					});
					confirmationDialog.show();
				} else {
					updateRingData();
				}
				
			}
		});
		
	}
	
	/**
	 * Sets the first line text and remembers it as the original title.
	 */
	private void setRingTitle(final String title){
		// setText fires the first-line watcher before the baseline is replaced, so the watcher
		// compares against the previous baseline.
		if (_firstLineEditText != null) {
			_firstLineEditText.setText(title);
			_firstLineText = title;
		} 
	}
	
	@Override
	public void onPause(){
		//report for statistics
		StatsParams params = new StatsParams();
		// Runs on every pause, including the one that follows finish(), so the flags reflect
		// whatever has been set by then.
		if (_ringInfo != null) {
			params.put("RingId", String.valueOf(_ringInfo.id));
			params.put("Updated", _isDataUpdated ? "yes" : "no");
			params.put("Shared", RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus) == RingSharingStatus.CUR ? "yes" : "no");
			params.put("UpdatedPublicName", _isPublicNameUpdate ? "yes" : "no");
			params.put("AddedPrivateName", _isPrivateNameUpdate ? "yes" : "no");
			params.put("UpdatedNotes", _isNoteUpdate ? "yes" : "no");
			params.put("Permissions", "no");
			Stats.reportStatisticsEvent("Edit Ring Details", params);
		}
		
		super.onPause();
	}
	
	/**
	 * Send new ring data to the welnoNex service to be updated
	 */
	protected void updateRingData()
	{
		// When the service is not bound, nothing happens: no progress dialog appears and the
		// screen stays open.
		if (isBoundToWelnonexService() && getWelnonexService() != null)
		{
			// Done clicks arrive on the UI thread, so runOnUiThread shows the dialog immediately,
			// before the request is sent.
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					_progressDialog = ProgressDialog.show(EditRingActivity.this, getString(R.string.saving),
							getString(R.string.please_wait), true);
					_progressDialog.setCancelable(false);
				}
			});
			String privateName="";
			String publicName="";
			// Name mapping: a shared ring in two-field mode sends private = first line and public
			// = second line; a shared ring with one field sends only the public name and an empty
			// private name; other statuses send the first line as both names.
			boolean isShared = RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus) == RingSharingStatus.CUR;
			if (isShared){
				if (_editRingPersonalNameContainer.getVisibility() == View.VISIBLE){
					privateName = _firstLineEditText.getText().toString();
					publicName = _secondLineEditText.getText().toString();
				}
				else 
					publicName =  _firstLineEditText.getText().toString();
			} else {
				privateName = _firstLineEditText.getText().toString();
				publicName =  _firstLineEditText.getText().toString();
			}
			String notes =  _editRingNoteText.getText().toString();
			// The ring id is sent as a string; the result arrives through _updateRingDataListener.
			getWelnonexService().sendUpdateRingRequest(String.valueOf(_ringInfo.id),publicName,privateName,notes, null, _updateRingDataListener);
			//report for statistics
			if (!notes.equals(_ringInfo.info))
				_isNoteUpdate = true;
			if (isShared && !publicName.equals(_ringInfo.title))
				_isPublicNameUpdate =true;
			if (!privateName.equals(_ringInfo.privatetitle))
				_isPrivateNameUpdate = true;
			
		}
	}
	
	@Override
	protected void onDestroy(){
		// Dismissing here keeps the dialog from outliving its window if the activity is destroyed
		// while saving.
		if (_progressDialog != null && _progressDialog.isShowing()){
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * On success it reports a "Delete Ring" statistic, dismisses the progress dialog and finishes
	 * with RESULT_OK; on error it shows a notification unless the code is VALIDATE_PIN_120_CODE.
	 */
	public class DeleteRingDataListener extends IOnDataObjectReady{

		@Override
		public void onDataObjectReady(Pojo dataObject)	{
			runOnUiThread(new Runnable() {

				@Override
				public void run()	{

					//report for statistics
					StatsParams param = new StatsParams();
					if (_ringInfo != null ){
						param.put("RingId", _ringInfo.id + "");
						// "Updated" here records whether the ring was shared (CUR).
						param.put("Updated",  RingSharingStatus.getSharingStatus(_ringInfo.sharingstatus) == RingSharingStatus.CUR ? "yes" : "no");
						Stats.reportStatisticsEvent("Delete Ring", param);
					}


					if (_progressDialog != null && _progressDialog.isShowing() ){
						_progressDialog.dismiss();
					}
					//return the result to the caller
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					intent.putExtra("close_this_activity_key", true);
					finish();
				}
			});
		}

		@Override
		public void onErrorResponse(final ErrorData errorData)	{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (_progressDialog != null && _progressDialog.isShowing()){
						_progressDialog.dismiss();
					}
				}
			});
			// This error code is only logged; the progress dialog is still closed by the Runnable
			// posted above.
			if (errorData != null && errorData.getErrorCode() != null && errorData.getErrorCode().equals(ErrorData.ErrorCode.VALIDATE_PIN_120_CODE)){
				Logger.log(Logger.LogLevel.DEBUG, "deleteRingInfoListener: onErrorResponse: message: " + errorData.getMessage() + " errorCode: " + errorData.getErrorCode());
			} else {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if (_progressDialog != null && _progressDialog.isShowing()){
							_progressDialog.cancel();
						}
						final NotificationDialog phoneErrorNotificationDialog = new NotificationDialog(EditRingActivity.this, 0, 
								getString(R.string.welnonex), 
								getString(R.string.failed_to_connect_to_server),
								getString(R.string.ok), DialogTheme.DARK);
						phoneErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
							@Override
							public void onButtonClick() {
								phoneErrorNotificationDialog.dismiss();
							}
						});
						phoneErrorNotificationDialog.show();
					}
				});       	
			}

		}
	}


	/**
	 * Callbacks may arrive off the UI thread, so every UI step is posted with runOnUiThread.
	 */
	public class UpdateRingDataListener extends IOnDataObjectReady{

		@Override
		public void onDataObjectReady(Pojo dataObject)	{
			runOnUiThread(new Runnable() {
				@Override
				public void run()	{
					//hide progress dialog
					if (_progressDialog != null && _progressDialog.isShowing() ){
						_progressDialog.dismiss();
					}

					//return the result to the caller
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
					intent.putExtra("update_screen_content_key", true);
					SharedPreffsManager sp = WelnonexApplication.getPreferneces();
					// Persists a flag in preferences that marks edited contact data as needing an
					// update.
					sp.saveEditedContactNeedsUpdate(true);
					// Set before finish() so the onPause that follows reports "Updated" as yes.
					_isDataUpdated = true;
					finish();
				}
			});
		}

		@Override
		public void onErrorResponse(final ErrorData errorData)	{
			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					if (_progressDialog != null && _progressDialog.isShowing()){
						_progressDialog.dismiss();
					}
					// Only a connection error while the network is down gets the
					// internet-connection message; every other case, including missing error data
					// or a missing code, shows the default error dialog.
					if (errorData != null) {
						if (errorData.getErrorCode() != null) {
							// connection error: show the connection related message
							if (errorData.isConnectionError()) {
								//first check if network is available than show error message that there is a connection error
								if (!isNetworkAvailable()) {
									showInternetConnectionError();
								} else {
									//network is available, so show the default error message
									showDefaultErrorDialog();
								}
							} else {
								//any other error: show the default error message
								showDefaultErrorDialog();
							}
						} else {
							//no error code: show the default error message
							showDefaultErrorDialog();
						}
					} else {
						//no error data: show the default error message
						showDefaultErrorDialog();
					}
				}
			});
		}
	}
}
