package com.welnonex.ui.activities.contacts;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ExpandableListView;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board.BoardType;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingContacts;
import com.welnonex.ring.RingContactsUpdateListener;
import com.welnonex.service.Category;
import com.welnonex.service.callbacks.ICategoryListener;
import com.welnonex.ui.activities.FinishGroupCreationActivity;
import com.welnonex.ui.activities.ShareMenuActivity;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.adapters.GroupRingContactsAdapter;
import com.welnonex.ui.adapters.GroupingSpinnerAdapter;
import com.welnonex.ui.components.AddFromOtherRingsCustomization;
import com.welnonex.ui.components.RingSelectorActivity;
import com.welnonex.ui.components.Spinner;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.ui.dialogs.IOnButtonClickListener;
import com.welnonex.ui.dialogs.NotificationDialog;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ListViewUtils;
import com.welnonex.utils.RoleType;
import com.welnonex.utils.ScreensUtil;
import com.welnonex.utils.SharingAndCreationProposal;
import com.welnonex.utils.WhenDoneListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A ring's members, opened from the ring list. They are shown all together or grouped by one of
 * the ring's categories, picked in the action bar; a member opens ViewContactActivity. The bottom
 * bar offers group messaging and adding contacts, the action bar the ring's board and sharing.
 * Leaving the screen may propose sharing the ring first.
 */
public class RingContactsActivity extends BaseSherlockActivity {

	/**
	 * Menu item ids; they must differ from the ids handled by super.onOptionsItemSelected.
	 */
	private static final int BOARD = 2;
	private static final int SHARE = 3;
	/**
	 * Origin given to the screens opened from here, the same text the sharing proposal reports.
	 */
	private static final String FROM = "ring contacts";
	/**
	 * The group name for contacts without a value; also a role value whose contacts join that
	 * group.
	 */
	protected static final String OTHER = "Other";

	private int _ringId;
	private String _ringName;
	private int _sharingStatus;
	private RingMetadata _ringMetadata;
	private Ring _ring;
	private RingContactsListener _ringContactsListener;
	private SharedPreffsManager _sp;
	/**
	 * Set once the first contacts arrive; onServiceReady then refetches only when an edit is
	 * flagged.
	 */
	private boolean _contactsLoaded = false;
	/**
	 * The saved grouping is restored only when the categories first arrive; later updates keep
	 * the grouping the user is looking at.
	 */
	private boolean _groupingRestored = false;

	private ExpandableListView _expandableListView;
	private GroupRingContactsAdapter _adapter;
	private View _addContactButton;
	private View _groupingView;
	private android.widget.Spinner _groupingSpinner;
	private QuickAction _quickAction;

	/**
	 * Keyed by contact id, so a contact found in two entries counts once; its size is the member
	 * count given to the sharing proposal.
	 */
	private final Map<Integer, RingEntryContact> _ringEntryContactsMap = new HashMap<Integer, RingEntryContact>();
	private ArrayList<RingEntryContact> _allContacts = new ArrayList<RingEntryContact>();
	private ArrayList<String> _groupNames = new ArrayList<String>();
	private List<Category> _groupByCategoriesList;
	private Map<Category, Map<String, List<String>>> _groupByCategoriesValues;
	private Category _selectedCategory = Category.All;

	/**
	 * Sorts by title, ignoring case.
	 */
	private static final Comparator<RingEntryContact> BY_TITLE = new Comparator<RingEntryContact>() {
		@Override
		public int compare(RingEntryContact entry1, RingEntryContact entry2) {
			return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationDrawer(R.layout.ring_contacts_layout);
		connectToService();
		getActionBarBackground();

		// LorActivity always passes the three extras; the ring id comes from the metadata.
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			_ringName = extras.getString("ringName");
			_ringMetadata = extras.getParcelable("ring_extra_key");
			_sharingStatus = extras.getInt("sharingStatus");
			_ringId = _ringMetadata.id;
		}
		getSupportActionBar().setTitle(_ringName);

		_sp = WelnonexApplication.getPreferneces();

		_expandableListView = (ExpandableListView) findViewById(R.id.ring_contacts_expandable_list_view);
		_expandableListView.setGroupIndicator(null);
		ListViewUtils.setEmptyView(_expandableListView, getString(R.string.no_contacts));
		_adapter = new GroupRingContactsAdapter(this);
		_expandableListView.setAdapter(_adapter);

		_expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			@Override
			public void onGroupExpand(int groupPosition) {
				// Keeps at most one group open, and remembers it for the chosen category.
				for (int i = 0; i < _adapter.getGroupCount(); i++) {
					if (i != groupPosition) {
						_expandableListView.collapseGroup(i);
					}
				}
				// Under All every group is open, so there is nothing to remember.
				if (_selectedCategory != Category.All) {
					_sp.saveLastGrouping(_ringId, _selectedCategory, _adapter.getExpandedGroupName());
				}
			}
		});

		_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				RingEntryContact contact = (RingEntryContact) _adapter.getChild(groupPosition, childPosition);
				if (contact != null) {
					viewContact(contact);
				}
				return true;
			}
		});

		// The grouping spinner replaces the title only once the ring turns out to have categories.
		_groupingView = LayoutInflater.from(this).inflate(R.layout.ring_contacts_grouping_layout, null);
		_groupingSpinner = (android.widget.Spinner) _groupingView.findViewById(R.id.ring_contacts_grouping_spinner);
		_groupingSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			@Override
			public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
				onGroupByChanged(position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});

		findViewById(R.id.ring_contacts_group_message_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showGroupMessagePopup(v);
			}
		});

		_addContactButton = findViewById(R.id.ring_contacts_add_contact_button);
		_addContactButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showAddContactOptions();
			}
		});

		_quickAction = new QuickAction(this);
		_quickAction.setOnDismissListener(new QuickAction.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Rotation is turned off while the popup shows.
				ScreensUtil.enableOriantation(RingContactsActivity.this, true);
			}
		});

		// Registered with the service in onServiceReady; contacts load once it is bound.
		_ringContactsListener = new RingContactsListener(_ringId);

		// Cancelling the dialog closes the screen, since it has nothing to show without contacts.
		_progressDialog = ProgressDialog.show(this, getString(R.string.loading), getString(R.string.please_wait), true, true,
				new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (_progressDialog != null) {
							finish();
						}
					}
				});
		_progressDialog.setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onServiceReady() {
		_ring = getWelnonexService().ringsManager().getRing(_ringId);
		// Adding contacts follows the ring's edit rules; a public ring can't be edited.
		_addContactButton.setVisibility(_ring.canEdit() ? View.VISIBLE : View.GONE);
		_ring.listenToContactsChanges(_ringContactsListener);

		// Also runs again from onRestart: the contacts are fetched again only when a contact was
		// added or edited meanwhile.
		if (!_contactsLoaded || _sp.getEditedContactNeedsUpdate()) {
			// The flag is cleared as the fetch starts, so a later edit sets it again for the next
			// return.
			_sp.saveEditedContactNeedsUpdate(false);
			getWelnonexService().getRingContacts(String.valueOf(_ringId), _ringContactsListener);
		}

		super.onServiceReady();
	}

	@Override
	protected void beforeServiceDetached() {
		if (_ring != null) {
			// Unregistered so that no contact updates reach the screen after the service detaches.
			_ring.unListenToContactsChanges(_ringContactsListener);
		}
		super.beforeServiceDetached();
	}

	@Override
	protected void onResume() {
		StatsParams params = new StatsParams();
		params.put("RingId", _ringId);
		Stats.reportStatisticsEvent("View Ring Contacts", params);

		// Due once a single message was sent from a contact, so the user learns of group messages.
		if (_sp.getShouldShowGroupMessageTip()) {
			// Marked shown before it is displayed, so the tip appears only once.
			_sp.saveGroupMessageTipShown();
			final NotificationDialog tipDialog = new NotificationDialog(this, 0,
					getString(R.string.ring_contacts_group_message_tip_title),
					getString(R.string.ring_contacts_group_message_tip_text),
					getString(R.string.ok), DialogTheme.LIGHT);
			tipDialog.setOnButtonClickListener(new IOnButtonClickListener() {
				@Override
				public void onButtonClick() {
					tipDialog.dismiss();
				}
			});
			tipDialog.show();
		}
		super.onResume();
	}

	/**
	 * Leaving the ring is the moment to propose sharing it (or creating another ring); the screen
	 * closes once the proposal is done, or at once when none is made.
	 */
	@Override
	public void onBackPressed() {
		// Without a ring the proposal can't run, so the screen closes at once.
		if (_ring == null) {
			finish();
			return;
		}
		new SharingAndCreationProposal(this).proposeRingSharingOrCreationIfRequired(_ring, _ringEntryContactsMap.size(),
				new WhenDoneListener() {
					@Override
					public void whenDone(boolean isSuccess) {
						finish();
					}
				});
	}

	@Override
	public void finish() {
		// Applies to every way out, both back and cancelling the loading dialog.
		overridePendingTransition(R.anim.slide_out_right, R.anim.slide_in_left);
		super.finish();
	}

	@Override
	protected void onDestroy() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (menu != null) {
			// Cleared so that repeated calls don't add the items twice.
			menu.clear();
			// Boards are not part of the contact box variant.
			if (!WelnonexApplication.isContactBox()) {
				menu.add(0, BOARD, 0, getString(R.string.ring_contacts_board)).setShowAsAction(
						MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
			}
			menu.add(0, SHARE, 0, getString(R.string.ring_contacts_share)).setShowAsAction(
					MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handledHere = true;
		switch (item.getItemId()) {
			case BOARD:
				BoardActivity.start(this, _ringId, BoardType.RING, FROM);
				break;

			case SHARE:
				Intent shareIntent = new Intent(this, ShareMenuActivity.class);
				shareIntent.putExtra("ring_extra_key", _ringMetadata);
				shareIntent.putExtra("share started from", FROM);
				startActivity(shareIntent);
				break;

			default:
				handledHere = super.onOptionsItemSelected(item);
		}
		return handledHere;
	}

	private void viewContact(RingEntryContact contact) {
		Intent intent = new Intent(this, ViewContactActivity.class);
		// ViewContactActivity reads the contact id as a String.
		intent.putExtra("contactID", String.valueOf(contact.id));
		intent.putExtra("ringID", _ringId);
		intent.putExtra("contact_name_key", contact.title(contact));
		intent.putExtra("opened_from", FROM);
		intent.putExtra("sharingStatus", _sharingStatus);
		startActivity(intent);
	}

	/**
	 * Text or email, as on the phone contacts screen. A ring still in preview blocks messaging and
	 * proposes finishing its creation instead.
	 */
	private void showGroupMessagePopup(View anchor) {
		if (_ring != null && _ring.inPreviewMode()) {
			FinishGroupCreationActivity.blockCommunicationAndProposeGroupCreation(this, _ringId);
			return;
		}

		StatsParams params = new StatsParams();
		params.put("RingId", _ringId);
		Stats.reportStatisticsEvent("Group Messaging Menu", params);

		// Re-inflated each time, so the listeners below are set on fresh views.
		_quickAction.setPopupContent(R.layout.popup_content);
		View popupView = _quickAction.getRootView();
		popupView.findViewById(R.id.text_message_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGroupMessage(GroupMessageActivity.GroupMessageType.TEXT_MESSAGE);
			}
		});
		popupView.findViewById(R.id.email_message_layout).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startGroupMessage(GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE);
			}
		});
		_quickAction.setAnimStyle(QuickAction.PopupAnimation.ANIM_GROW_FROM_RIGHT);
		_quickAction.show(anchor);
		// Turned off only after show; the popup's dismiss listener turns it back on.
		ScreensUtil.enableOriantation(this, false);
	}

	private void startGroupMessage(GroupMessageActivity.GroupMessageType messageType) {
		// Dismissing first also turns rotation back on through the dismiss listener.
		_quickAction.dismiss();
		// The group message screen groups the members by the same categories.
		if (isBoundToWelnonexService()) {
			getWelnonexService().prepareCategoriesMapForRing(_ringId);
		}
		Intent intent = new Intent(this, GroupMessageActivity.class);
		intent.putExtra("ring_extra_key", _ringMetadata);
		intent.putExtra("selecte_group_message_type_key", messageType);
		startActivity(intent);
	}

	/**
	 * A new contact typed in, contacts from the phone, or contacts copied from another ring.
	 */
	private void showAddContactOptions() {
		String[] options = new String[] {
				getString(R.string.new_contact),
				getString(R.string.add_from_address_book_title),
				getString(R.string.ring_contacts_add_from_other_rings) };

		Spinner spinner = new Spinner(this, getString(R.string.la_add_contact), options, null, -1,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						Intent intent;
						switch (position) {
							case 0:
								intent = new Intent(RingContactsActivity.this, AddContactActivity.class);
								intent.putExtra("ringID", _ringId);
								intent.putExtra("sharingStatus", _sharingStatus);
								intent.putExtra("add_contact_origin", "new");
								startActivity(intent);
								break;

							case 1:
								intent = new Intent(RingContactsActivity.this, AddFromAddressBookActivity.class);
								intent.putExtra("ringID", _ringId);
								intent.putExtra("sharingStatus", _sharingStatus);
								startActivity(intent);
								break;

							default:
								// The ring picker excludes this ring and hands the customizer to the
								// contact selector, which copies the picked contacts into this ring.
								intent = new Intent(RingContactsActivity.this, RingSelectorActivity.class);
								intent.putExtra("ring_id_extra_key", _ringId);
								intent.putExtra("selector_customizer", new AddFromOtherRingsCustomization(_ringId, _sharingStatus));
								intent.putExtra("ring_selector_prompt_key", getString(R.string.ring_contacts_select_ring));
								intent.putExtra("contact_selector_prompt_key", getString(R.string.ring_contacts_select_contacts));
								intent.putExtra("contact_selector_button_key", getString(R.string.add_from_address_book_button));
								startActivity(intent);
								break;
						}
					}
				}, null);
		spinner.show();
	}

	/**
	 * Called on the UI thread with the ring's full contact set, replacing what was shown.
	 */
	private void setContacts(RingContacts contacts) {
		_ringEntryContactsMap.clear();
		// Skips null entries, as well as entries or contacts that are null.
		for (int i = 0; contacts.getEntries() != null && i < contacts.getEntries().length; i++) {
			RingEntry ringEntry = contacts.getEntries()[i];
			if (ringEntry != null && ringEntry.contacts != null) {
				for (RingEntryContact ringEntryContact : ringEntry.contacts) {
					if (ringEntryContact != null) {
						_ringEntryContactsMap.put(ringEntryContact.id, ringEntryContact);
					}
				}
			}
		}
		// A sorted copy, since the map itself has no order.
		_allContacts = new ArrayList<RingEntryContact>(_ringEntryContactsMap.values());
		Collections.sort(_allContacts, BY_TITLE);

		// Only the first load closes the loading dialog; later updates arrive silently.
		if (!_contactsLoaded && _progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		_contactsLoaded = true;

		showContacts();

		// The categories may have changed with the contacts.
		if (isBoundToWelnonexService()) {
			requestCategories();
		}
	}

	/**
	 * Fetches the category-to-groups map first, then the ring's categories; both arrive on worker
	 * threads.
	 */
	private void requestCategories() {
		getWelnonexService().getCategoriesMapForRing(_ringId, new ICategoryListener() {
			@Override
			public void onReceivedCategories(final Map<Category, Map<String, List<String>>> categoriesMap) {
				// The activity may have unbound while the first answer was pending.
				if (!isBoundToWelnonexService()) {
					return;
				}
				getWelnonexService().getRingCategories(_ringId, new ICategoryListener() {
					@Override
					public void onReceivedCategoriesList(final List<Category> categories) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								setCategories(categoriesMap, categories);
							}
						});
					}
				});
			}
		});
	}

	/**
	 * Fills the grouping spinner with All followed by the ring's categories. The first time, the
	 * grouping and open group last used for this ring are restored.
	 */
	private void setCategories(Map<Category, Map<String, List<String>>> categoriesMap, List<Category> categories) {
		_groupByCategoriesValues = categoriesMap;

		// Without categories, the title returns and everything shows under All.
		if (categories == null || categories.size() == 0) {
			_groupByCategoriesList = null;
			_selectedCategory = Category.All;
			getSupportActionBar().setDisplayShowCustomEnabled(false);
			getSupportActionBar().setDisplayShowTitleEnabled(true);
			showContacts();
			return;
		}

		// Spinner positions are indexes in this list, with All first.
		ArrayList<Category> groupByCategories = new ArrayList<Category>();
		groupByCategories.add(Category.All);
		groupByCategories.addAll(categories);
		_groupByCategoriesList = groupByCategories;

		String groupBy = getString(R.string.group_by);
		String[] options = new String[groupByCategories.size()];
		// Entries line up with groupByCategories: All as it is, and each category prefixed with
		// the group-by text.
		options[0] = Category.All.toString();
		for (int i = 1; i < groupByCategories.size(); i++) {
			options[i] = groupBy + " " + groupByCategories.get(i).toString();
		}

		boolean restoring = !_groupingRestored;
		if (restoring) {
			_groupingRestored = true;
			String lastCategoryName = _sp.getLastGroupingCategoryName(_ringId);
			for (Category category : groupByCategories) {
				if (category.name().equals(lastCategoryName)) {
					_selectedCategory = category;
					break;
				}
			}
		}
		// A saved or current category that the ring no longer has falls back to All at position 0.
		int position = groupByCategories.indexOf(_selectedCategory);
		if (position < 0) {
			position = 0;
			_selectedCategory = Category.All;
		}

		GroupingSpinnerAdapter groupingAdapter = new GroupingSpinnerAdapter(this, options);
		groupingAdapter.setScreenName(_ringName);
		_groupingSpinner.setAdapter(groupingAdapter);
		// Setting the selection fires onGroupByChanged later; since _selectedCategory already
		// matches, it neither saves nor reports.
		_groupingSpinner.setSelection(position);
		getSupportActionBar().setCustomView(_groupingView);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		showContacts();

		// Runs only after showContacts, so _groupNames holds the groups of the restored category;
		// a saved group that no longer exists stays closed.
		if (restoring && _selectedCategory != Category.All) {
			int groupIndex = _groupNames.indexOf(_sp.getLastGroupingGroupName(_ringId, _selectedCategory));
			if (groupIndex != -1) {
				_expandableListView.expandGroup(groupIndex);
			}
		}
	}

	/**
	 * Called when a grouping is picked in the spinner; picking the one shown does nothing.
	 */
	private void onGroupByChanged(int position) {
		// Ignores picks made before categories arrive or past the end of the list.
		if (_groupByCategoriesList == null || position >= _groupByCategoriesList.size()) {
			return;
		}
		Category category = _groupByCategoriesList.get(position);
		if (category != _selectedCategory) {
			_selectedCategory = category;
			// A new category forgets the group that was open.
			_sp.saveLastGrouping(_ringId, category, null);

			StatsParams params = new StatsParams();
			params.put("By", category.name());
			params.put("RingId", _ringId);
			Stats.reportStatisticsEvent("Grouped", params);

			showContacts();
		}
	}

	/**
	 * Shows the contacts under the chosen category, on the UI thread. All is one group (none
	 * without contacts), always open. A category shows one group per value, sorted by name (roles by their order), with
	 * the contacts that have no value last under Other; those groups start closed.
	 */
	private void showContacts() {
		ArrayList<String> groupNames = new ArrayList<String>();
		ArrayList<ArrayList<RingEntryContact>> groupContacts = new ArrayList<ArrayList<RingEntryContact>>();

		try {
			Map<String, List<String>> categoryMap = null;
			if (_selectedCategory != Category.All && _groupByCategoriesValues != null) {
				categoryMap = _groupByCategoriesValues.get(_selectedCategory);
			}

			if (categoryMap == null) {
				// A ring without contacts gets no group, so the list shows its empty view.
				if (!_allContacts.isEmpty()) {
					groupNames.add(Category.All.name());
					groupContacts.add(new ArrayList<RingEntryContact>(_allContacts));
				}
			} else {
				final boolean isRole = (_selectedCategory == Category.Role);
				ArrayList<String> values = new ArrayList<String>(categoryMap.keySet());
				Collections.sort(values, new Comparator<String>() {
					@Override
					public int compare(String value1, String value2) {
						if (isRole) {
							// Roles sort by ascending role id; other values sort alphabetically,
							// ignoring case.
							int e1 = RoleType.getRoleId(value1);
							int e2 = RoleType.getRoleId(value2);
							return e1 < e2 ? -1 : e1 == e2 ? 0 : 1;
						}
						return value1.compareToIgnoreCase(value2);
					}
				});

				// Contacts with an empty value or the "none" role (or an "Other" role) are
				// gathered into one last group.
				ArrayList<RingEntryContact> others = new ArrayList<RingEntryContact>();
				for (String value : values) {
					ArrayList<RingEntryContact> contacts = new ArrayList<RingEntryContact>();
					for (String contactId : categoryMap.get(value)) {
						RingEntryContact found = _ringEntryContactsMap.get(Integer.valueOf(contactId));
						if (found != null) {
							contacts.add(found);
						}
					}

					if (value.trim().equals("") || value.equalsIgnoreCase(RoleType.none.name())
							|| (isRole && value.equalsIgnoreCase(OTHER))) {
						others.addAll(contacts);
					} else if (contacts.size() > 0) {
						// Reached only when some contact was found; a value whose contacts are all
						// missing from the map gets no group.
						Collections.sort(contacts, BY_TITLE);
						groupNames.add(isRole ? RoleType.getRoleGroupName(value) : value);
						groupContacts.add(contacts);
					}
				}

				if (others.size() > 0) {
					Collections.sort(others, BY_TITLE);
					// The adapter shows the name "Other" in the user's language.
					groupNames.add(isRole ? RoleType.none.getGroupDisplayName() : OTHER);
					groupContacts.add(others);
				}
			}
		} catch (Exception e) {
			// On a failure, such as a contact id that is not a number, the groups built so far are
			// still shown.
			Logger.e(e, "Failed on grouping ring contacts by " + _selectedCategory.name());
		}

		// Kept so that a saved open group can be found by name.
		_groupNames = groupNames;
		_adapter.setAdapterData(groupNames, groupContacts);
		_adapter.notifyDataSetChanged();
		// Under All, every group is open; a category starts with all groups closed, and the expand
		// listener then keeps at most one open.
		for (int i = 0; i < _adapter.getGroupCount(); i++) {
			if (_selectedCategory == Category.All) {
				_expandableListView.expandGroup(i);
			} else {
				_expandableListView.collapseGroup(i);
			}
		}
	}

	/**
	 * Gets the ring's contacts, both when asked for and when the ring changes; Ring passes it to
	 * the rings manager.
	 */
	public class RingContactsListener extends RingContactsUpdateListener {

		public RingContactsListener(int ringIdToListenTo) {
			super(ringIdToListenTo);
		}

		@Override
		public void onRingContactsChanged(final RingContacts contacts) {
			// Arrives on a worker thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					setContacts(contacts);
				}
			});
		}
	}
}
