/*
 * Shows the phone's address book contacts and opens the system contact viewer for a tapped row.
 * The screen reuses the chooser layout with its selection bar and search field hidden; search
 * instead goes through a menu item that starts ABSearchActivity. Two bottom buttons open a popup
 * for starting a text or email group message in ABGroupMessageActivity, and the system's
 * new-contact screen, whose outcome is reported as a statistics event in onActivityResult. Long
 * presses on those buttons show a hint toast.
 */
package com.welnonex.ui.addressbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.activities.contacts.QuickAction;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ScreensUtil;

public class ABContactsListActivity extends BaseSherlockActivity {

	/**
	 * Request code for the new-contact screen, matched in onActivityResult.
	 */
	protected static final int ADD_CONTACT_TO_AB = 0x16;
	private static final int SEARCH = 2;
	protected static final int SELECT_IMAGES_FROM_GALLERY = 0;
	BaseABContactsAdapter _adapter;
	ListView _contactsView;
	TextView _selectedCountTextView;
	String _title = "Select contacts";
	String _doneButtonLabel = "Done";

	boolean _pressedDone = false;
	private QuickAction _quickAction;
	private View _popupView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		getActionBarBackground();
		connectToService();
		getSupportActionBar().setTitle(
				getResources().getString(R.string.phone_contacts));
		setContentViewWithNavigationDrawer(R.layout.ab_chooser_layout);
		// The chooser's selected-count bar is hidden here, as is its search field further down,
		// while the layout's action bar section is shown.
		findViewById(R.id.ab_bottom_include).setVisibility(View.GONE);
		findViewById(R.id.action_bar_layout).setVisibility(View.VISIBLE);
		_contactsView = (ListView) findViewById(R.id.contacts_list_view);
		_adapter = new BaseABContactsAdapter(this);
		_contactsView.setAdapter(_adapter);

		_contactsView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						int contactId = _adapter.getContactId(position);
						// Builds the contact's entry URI by appending the id, e.g. id 42 gives the
						// Contacts content URI followed by "/42".
						Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI,String.valueOf(contactId));
						intent.setData(uri);
						intent.putExtra("finishActivityOnSaveCompleted",true);
						StatsParams params=new StatsParams();
						params.put("RingId", 0);
						params.put("From","addressbook");
						Stats.reportStatisticsEvent("View Contact", params);
						// Called right before control passes to the external contacts app.
						Stats.longExternalActivityIsAboutToStart();
						startActivity(intent);
					}
				});

		findViewById(R.id.search_layout).setVisibility(View.GONE);
		initButtomMenu();

	}

	@Override
	protected void onResume() {
		// Reported on every resume, including returns from the contact viewer or the new-contact
		// screen.
		StatsParams params = new StatsParams();
		params.put("RingId", 0);
		Stats.reportStatisticsEvent("View Ring Contacts", params);
		super.onResume();
	}

	public void initButtomMenu() {
		_quickAction = new QuickAction(ABContactsListActivity.this);
		// Screen rotation is locked while the popup is open and restored here on dismiss.
		_quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				_quickAction.dismiss();
				ScreensUtil.enableOriantation(ABContactsListActivity.this, true);
			}
		});

		findViewById(R.id.group_message_image).setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Toast toast = Toast.makeText(ABContactsListActivity.this,getResources().getString(R.string.long_press_group_message_toast),
										Toast.LENGTH_SHORT);
						toast.setGravity(
								Gravity.BOTTOM,
								(int) getResources()
										.getDimension(
												R.dimen.toast_x_position_group_message),
								(int) getResources()
										.getDimension(
												R.dimen.toast_y_position_group_message));
						toast.show();
						return true;
					}
				});

		findViewById(R.id.group_message_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Content is set before getGroupMessagePopUpView, which finds the message
						// buttons in the popup's root view to attach their listeners.
						_quickAction.setPopupContent(R.layout.popup_content);
						getGroupMessagePopUpView();
						_quickAction.setAnimStyle(QuickAction.PopupAnimation.ANIM_GROW_FROM_RIGHT);
						_quickAction.show(v);
						ScreensUtil.enableOriantation(ABContactsListActivity.this, false);
					}
				});

		findViewById(R.id.add_contact_image).setOnLongClickListener(
				new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View v) {
						Toast toast = Toast.makeText(ABContactsListActivity.this,getResources().getString(R.string.long_press_add_contact_toast), Toast.LENGTH_SHORT);
						toast.setGravity(Gravity.BOTTOM,(int) getResources().getDimension(R.dimen.toast_x_position_add_contact),
								(int) getResources().getDimension(R.dimen.toast_y_position_add_contact));
						toast.show();
						return true;
					}
				});
		findViewById(R.id.add_contact_image).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(Intent.ACTION_INSERT,ContactsContract.Contacts.CONTENT_URI);
						// Asks the contacts app to create a new entry; its result arrives in
						// onActivityResult under ADD_CONTACT_TO_AB.
						intent.putExtra("com.android.contacts.action.FORCE_CREATE",true);
						startActivityForResult(intent, ADD_CONTACT_TO_AB);
					}
				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case ADD_CONTACT_TO_AB:
			StatsParams params = new StatsParams();
			params.put("RingId", 0);
			params.put("From", "address book");
			if (resultCode == RESULT_OK) {
				// Refreshes the list so the new contact can appear; the event records Created true
				// and Count 1, while any other result records false and 0.
				_adapter.notifyDataSetChanged();
				params.put("Created", true);
				params.put("Count", 1);
			} else {
				params.put("Created", false);
				params.put("Count", 0);
			}
			Stats.reportStatisticsEvent("Add Contact", params);
			break;

		// Other request codes are ignored.
		default:
			break;
		}
	}

	public void getGroupMessagePopUpView() {
		_popupView = _quickAction.getRootView();
		// Each layout's index here is the value passed to getGroupMessageType, so reordering this
		// array changes which message type each button starts.
		int[] buttonsIds = new int[] { R.id.text_message_layout,R.id.email_message_layout };

		for (int i = 0; i < buttonsIds.length; i++) {
			// Copied into a final local so each listener keeps its own index rather than the loop
			// variable.
			final int which = i;
			_popupView.findViewById(buttonsIds[i]).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							_quickAction.dismiss();
							if (GroupMessageActivity.GroupMessageType.getGroupMessageType(which) == GroupMessageActivity.GroupMessageType.TEXT_MESSAGE) {
								Intent intent = new Intent(
										ABContactsListActivity.this,
										ABGroupMessageActivity.class);
								intent.putExtra(
										"selecte_group_message_type_key",
										GroupMessageActivity.GroupMessageType.TEXT_MESSAGE);
								startActivity(intent);
							} else
							{
								// Any index that does not map to TEXT_MESSAGE starts the email
								// flow.
								Intent intent = new Intent(
										ABContactsListActivity.this,
										ABGroupMessageActivity.class);
								intent.putExtra(
										"selecte_group_message_type_key",
										GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE);
								startActivity(intent);
							}
						}
					});
		}
	}

	@Override
	public void finish() {
		// Sets the slide animations used when leaving this screen.
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
		super.finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item id SEARCH is what onOptionsItemSelected matches to open the search screen.
		menu.add(0, SEARCH, 0, getString(R.string.search))
				.setIcon(R.drawable.action_bar_search)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
		case SEARCH:
			Intent intent = new Intent(this, ABSearchActivity.class);
			// Tells ABSearchActivity that the search starts from phone contacts.
			intent.putExtra("contacts_is_from_phone_contacts", true);
			startActivity(intent);
			break;

		default:
			// Any other item is left to the base activity, and its answer is returned.
			handled = super.onOptionsItemSelected(item);
		}

		return handled;
	}

	protected void setDoneButtonLabel(String doneButtonLabel) {
		this._doneButtonLabel = doneButtonLabel;
	}

	protected void setTitle(String title) {
		this._title = title;
	}
}
