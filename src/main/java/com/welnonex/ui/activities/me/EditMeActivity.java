package com.welnonex.ui.activities.me;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.getuserdetails.UserEmail;
import com.welnonex.communication.pojos.userupdate.UpdateUserInformationToSend;
import com.welnonex.communication.pojos.userupdate.email.UserInformationEmailAddToSend;
import com.welnonex.communication.pojos.userupdate.email.UserInformationEmailDeleteToSend;
import com.welnonex.communication.pojos.userupdate.email.UserInformationEmailToSend;
import com.welnonex.communication.pojos.userupdate.email.UserInformationEmailUpdateToSend;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.ui.components.EditUserEmailView;
import com.welnonex.ui.components.IOnLastItemDeleteListener;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Edit screen of the Me screen: the user's first and last name and email addresses (add, change,
 * delete), sent as one user information update. MeActivity fetches the user again when it comes
 * back, so it shows the result.
 */
public class EditMeActivity extends BaseSherlockActivity {
	
	/**
	 * The op codes of the app's other update operations (AddRec, UpdateRec, DeleteRec and the
	 * ring entry and property operations).
	 */
	private static final String ADD_OPERATION = "A";
	private static final String UPDATE_OPERATION = "U";
	private static final String DELETE_OPERATION = "D";
	
	private EditText _firstNameEditText;
	private EditText _lastNameEditText;
	private LinearLayout _emailsContainer;
	/**
	 * One entry per email row; removed rows of saved addresses stay here and are listed in
	 * _deletedEmailIds as well.
	 */
	private List<EditUserEmailView> _emailViews = new ArrayList<EditUserEmailView>();
	/**
	 * Ids of saved addresses whose rows were removed. The list is shared with every
	 * EditUserEmailView, and each id becomes one delete operation.
	 */
	private List<Integer> _deletedEmailIds = new ArrayList<Integer>();
	/**
	 * onServiceReady runs again on restart; the fields are filled only the first time so edits
	 * are kept.
	 */
	private boolean _contentSet = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme must be set before super.onCreate so the layout is inflated with it.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		connectToService();
		
		setContentView(R.layout.edit_me_layout);
		getSupportActionBar().setTitle(R.string.edit_me_title);
		getSupportActionBar().setIcon(null);
		
		_firstNameEditText = (EditText) findViewById(R.id.edit_me_first_name_edit_text);
		_lastNameEditText = (EditText) findViewById(R.id.edit_me_last_name_edit_text);
		_emailsContainer = (LinearLayout) findViewById(R.id.edit_me_emails_container);
		
		Button addEmailButton = (Button) findViewById(R.id.edit_me_add_email_button);
		addEmailButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A new address has no id (-1) and is not verified yet.
				addEmailView(true, "", -1);
			}
		});
	}
	
	@Override
	protected void onServiceReady() {
		if (!_contentSet) {
			User user = getWelnonexService().getCurrentUser();
			if (user != null) {
				_firstNameEditText.setText(user.firstName);
				_lastNameEditText.setText(user.lastName);
				
				List<UserEmail> emails = user.getEmails();
				if (emails != null) {
					for (UserEmail email : emails) {
						// Only real addresses are shown, as on the Me screen.
						if (email.addr != null && !email.addr.equals("")) {
							// The address counts as verified only when verified is "true" in any
							// case; null or any other value asks for verification.
							addEmailView(!"true".equalsIgnoreCase(email.verified), email.addr, email.id);
						}
					}
				}
			}
			
			// There is always a row to type an address into.
			if (_emailsContainer.getChildCount() == 0) {
				addEmailView(true, "", -1);
			}
			_contentSet = true;
		}
		
		super.onServiceReady();
	}
	
	/**
	 * Adds one email row. Id -1 marks an address not yet saved, which saveData adds instead of
	 * updating.
	 */
	private void addEmailView(boolean needVerify, String email, int id) {
		final EditUserEmailView emailView = new EditUserEmailView(this, _emailsContainer, _emailViews, _deletedEmailIds, needVerify, email, id);
		// The last row is not removed; deleting it empties it instead, and an emptied saved
		// address is deleted on save.
		emailView.setOnLastItemDeleteListener(new IOnLastItemDeleteListener() {
			@Override
			public void onLastItemDelete() {
				getEmailEditText(emailView).setText("");
			}
		});
		_emailViews.add(emailView);
	}
	
	private EditText getEmailEditText(EditUserEmailView emailView) {
		// The row's text field is reached through its _contentView; saveData reads the addresses
		// from it.
		return (EditText) emailView._contentView.findViewById(R.id.userEditEmailText);
	}
	
	@Override
	protected void onDestroy() {
		// Dismissing here keeps a dialog that is still showing from outliving the activity window.
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Wires the cancel and save action views by hand, because their clicks do not reach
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
				// A menu item without an action view is left unwired.
				if (menuCancelItemView != null) {
					menuCancelItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							finish();
						}
					});
				}
			}
			
			if (item.getItemId() == R.id.menu_done_item) {
				View menuDoneItemView = item.getActionView();
				if (menuDoneItemView != null) {
					menuDoneItemView.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							saveData();
						}
					});
				}
			}
		}
		return true;
	}
	
	/**
	 * Builds the email operations from the rows: removed saved rows are deleted, emptied saved
	 * rows are deleted, changed saved rows are updated and filled new rows are added. A changed
	 * address that is not an email address stops the save with the app's invalid email dialog.
	 * With no change the activity just closes.
	 */
	private void saveData() {
		List<UserInformationEmailToSend> emailChanges = new ArrayList<UserInformationEmailToSend>();
		
		// Deletes of removed rows come first, one per id.
		for (Integer deletedId : _deletedEmailIds) {
			emailChanges.add(new UserInformationEmailDeleteToSend(DELETE_OPERATION, deletedId));
		}
		
		for (EditUserEmailView emailView : _emailViews) {
			// A removed row is still in _emailViews; skipping it keeps its address from getting an
			// update besides the delete. Unchanged rows send nothing.
			if (_deletedEmailIds.contains(emailView.getId()) || !emailView.hasEmailChanged()) {
				continue;
			}
			
			// Trimmed, so an address of only spaces counts as emptied.
			String email = getEmailEditText(emailView).getText().toString().trim();
			if (email.length() == 0) {
				// An emptied new row has nothing to delete and is dropped.
				if (emailView.getId() != -1) {
					emailChanges.add(new UserInformationEmailDeleteToSend(DELETE_OPERATION, emailView.getId()));
				}
			} else if (!isMailValid(email)) {
				// One invalid address stops the whole save. Nothing is sent and the operations
				// built so far are discarded, so the user can correct it.
				showWrongEmailDialog();
				return;
			} else if (emailView.getId() == -1) {
				emailChanges.add(new UserInformationEmailAddToSend(ADD_OPERATION, email));
			} else {
				emailChanges.add(new UserInformationEmailUpdateToSend(UPDATE_OPERATION, emailView.getId(), email));
			}
		}
		
		// Names are compared and sent as typed, not trimmed.
		String firstName = _firstNameEditText.getText().toString();
		String lastName = _lastNameEditText.getText().toString();
		
		boolean namesChanged = false;
		// Without a bound service or a current user, the names count as unchanged.
		if (isBoundToWelnonexService() && getWelnonexService().getCurrentUser() != null) {
			User user = getWelnonexService().getCurrentUser();
			// A null name on the user matches an empty field.
			namesChanged = !firstName.equals(user.firstName == null ? "" : user.firstName)
					|| !lastName.equals(user.lastName == null ? "" : user.lastName);
		}
		
		if (!namesChanged && emailChanges.isEmpty()) {
			finish();
			return;
		}
		
		// Checked only when there is something to send, before the progress dialog opens.
		if (!isNetworkAvailable()) {
			showInternetConnectionError();
			return;
		}
		
		if (isBoundToWelnonexService()) {
			_progressDialog = ProgressDialog.show(EditMeActivity.this,
					getString(R.string.update_details),
					getString(R.string.please_wait), true);
			// The dialog stays until a response arrives.
			_progressDialog.setCanceledOnTouchOutside(false);
			
			// Both names are always sent, changed or not, together with the email operations.
			getWelnonexService().sendUpdateUserInformationRequest(
					new UpdateUserInformationToSend(firstName, lastName,
							emailChanges.toArray(new UserInformationEmailToSend[emailChanges.size()])),
					new IOnDataObjectReady() {
						
						@Override
						public void onDataObjectReady(Pojo dataObject) {
							// Posted to the UI thread, which owns the dialog and the activity.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (_progressDialog != null && _progressDialog.isShowing()) {
										_progressDialog.cancel();
									}
									finish();
								}
							});
						}
						
						@Override
						public void onErrorResponse(final ErrorData errorData) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									if (_progressDialog != null && _progressDialog.isShowing()) {
										_progressDialog.cancel();
									}
									
									// An error without a code gets only the default dialog. The
									// connection error dialog also needs the device to be offline.
									// In every error case the screen stays open with the edits, so
									// the save can be tried again.
									if (errorData != null && errorData.getErrorCode() != null) {
										Logger.log(Logger.LogLevel.ERROR, "EditMeActivity: onErrorResponse: message: "
												+ errorData.getMessage() + " errorCode: " + errorData.getErrorCode());
										if (errorData.isConnectionError() && !isNetworkAvailable()) {
											showInternetConnectionError();
										} else {
											showDefaultErrorDialog();
										}
									} else {
										showDefaultErrorDialog();
									}
								}
							});
						}
					});
		}
	}
	
	/**
	 * Shows the invalid email dialog; its only button just closes it and leaves the edits as they
	 * are.
	 */
	private void showWrongEmailDialog() {
		final NotificationDialog mailErrorNotificationDialog = new NotificationDialog(this,
				0,
				getString(R.string.wrong_email_address_title),
				getString(R.string.wrong_email_addressr_msg),
				getString(R.string.ok), DialogTheme.DARK);
		mailErrorNotificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {
			
			@Override
			public void onButtonClick() {
				mailErrorNotificationDialog.dismiss();
			}
		});
		mailErrorNotificationDialog.show();
	}
}
