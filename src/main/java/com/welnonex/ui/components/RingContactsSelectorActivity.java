/*
 * Lets the user pick contacts of one ring from an expandable list and hands back their ids.
 * onCreate reads the ring id, labels and optional checker and customizer from the intent extras,
 * then builds the list and the bottom bar. Once the service is ready, onServiceReady asks for the
 * ring's contacts, and RingContactsListener indexes them by id into _ringEntryContactsMap and
 * shows them as one sorted All group. The same callback starts a chain that loads the category map
 * and then the category list; the list becomes tabs whose position indexes _groupByCategoriesList,
 * and picking a tab makes onGroupByChanged rebuild headers and contact lists from the map. The
 * done action collects the adapter's selected ids and either passes them to the customizer or
 * returns them as the activity result.
 */
package com.welnonex.ui.components;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingContacts;
import com.welnonex.ring.RingContactsUpdateListener;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.Category;
import com.welnonex.service.callbacks.ICategoryListener;
import com.welnonex.ui.adapters.ContactSelectableChecker;
import com.welnonex.ui.adapters.IOnSelectedContactsCountChangeListener;
import com.welnonex.ui.adapters.RingContactsSelectorAdapter;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ListViewUtils;
import com.welnonex.utils.RoleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The header list _groupCategoriesArrayList and the contact lists given to the adapter are kept
 * index-aligned: group i is shown under name i.
 */
public class RingContactsSelectorActivity extends BaseSherlockActivity {

	protected static final String ALL_OPTION = "All";
	private String[] _groupingOptions;
	private RingContactsSelectorAdapter _adapter;
	/**
	 * Maps a category to group names, and each group name to contact ids as strings. The ids are
	 * parsed with Integer.valueOf to find contacts in _ringEntryContactsMap. Filled by
	 * rungetCategoriesMapForRing before the tabs are created.
	 */
	private Map<Category, Map<String, List<String>>> _groupByCategoriesValues;
	/**
	 * Headers of the groups currently shown; the expand listener and setSavedCategoryAndGroup also
	 * use it to find groups by index or name.
	 */
	private ArrayList<String> _groupCategoriesArrayList = new ArrayList<String>();
	/**
	 * One inner list holding every indexed contact sorted by title, shown under the single header
	 * in _allContactsGroupList.
	 */
	private final ArrayList<ArrayList<RingEntryContact>> _allContactsList = new ArrayList<ArrayList<RingEntryContact>>();
	private final ArrayList<String> _allContactsGroupList = new ArrayList<String>();
	private RingContactsListener _ringContactsListener;
	private int _expandedGroup = -1;
	private Category _selectedCategory = Category.All;
	/**
	 * Maps a contact id to its contact, filled from each contacts update. It is not cleared here,
	 * so ids from earlier updates stay, and a repeated id keeps the last contact seen.
	 */
	public Map<Integer, RingEntryContact> _ringEntryContactsMap = new HashMap<Integer, RingEntryContact>();
	protected static final String OTHER = "Other";
	private RingEntryContact[] _ringEntriesContacts;
	private SharedPreffsManager _sp;
	private LinearLayout _groupMessageSelectAllContainer;
	private CheckBox _selectedAllCheckBox;
	private View _buttomLayoutView;
	private LinearLayout _emailToLayout;
	private TextView _selectText, contacts;
	private ExpandableListView _expandableListView;
	private List<Category> _groupByCategoriesList;
	private Ring _ring;
	/**
	 * Read from the ring_id_extra_key extra; Bundle.getInt yields 0 if the extra is absent.
	 */
	private int _ringId;
	/**
	 * When set, the done action is delegated to it instead of returning a result.
	 */
	private RingContactsSelectorCustomizer _customizer;
	private String _title = "Select Contact";
	private String _doneButtonLabel = "Done";
	private ContactSelectableChecker _selectableChecker;
	/**
	 * Contact ids returned by the adapter when the done button is pressed.
	 */
	private int[] _selectedContacts = null;
	/**
	 * Set before whenDone so the finish override does not replace RESULT_OK with RESULT_CANCELED.
	 */
	private boolean _pressedNext = false;
	private TabControl _groupByTabControl = null;

	/**
	 * Only stores the title; onCreate applies _title to the action bar, so a call after that point
	 * does not change what is shown. Because it takes a String, calls with a String argument
	 * choose it over the platform's setTitle(CharSequence).
	 */
	protected void setTitle(String title) {
		_title = title;
	}

	/**
	 * Stored for onCreateOptionsMenu, which writes it onto the done button when the menu is built.
	 */
	protected void setDoneButtonLabel(String doneButtonLabel) {
		_doneButtonLabel = doneButtonLabel;
	}

	/**
	 * Rebuilds the adapter's headers and contact lists for the tab at itemPostion, which indexes
	 * _groupByCategoriesList; All sits at index 0 in both the tabs and that list. Adapter updates
	 * go through runOnUiThread, which runs at once when the caller is already on the UI thread.
	 * Any exception thrown while rebuilding is logged and swallowed, and the result is true in
	 * every case.
	 */
	public boolean onGroupByChanged(int itemPostion) {
		try {
			if (_groupByCategoriesList != null) {
				_selectedCategory = _groupByCategoriesList.get(itemPostion);
			}

			switch ((_groupByCategoriesList.get(itemPostion))) {

				// Restores the single All group built by the contacts callback and expands it.
				case All:
					if (_adapter != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_adapter.setAdapterData(_allContactsGroupList, _allContactsList);
								_adapter.notifyDataSetChanged();
								for (int i = 0; i < _adapter.getGroupCount(); i++) {
									_expandableListView.expandGroup(i);
								}
							}
						});
					}
					break;

				// All group except role category
				case Team:
				case Company:
				case Department:
				case Group:
				case Class:
				case Room: {
					// Collects the id list of each group name of this category, in the sorted name
					// order.
					ArrayList<List<String>> groupCategoryContacts = new ArrayList<List<String>>();
					if (_groupByCategoriesList != null) {
						Map<String, List<String>> groupCategoryMap = _groupByCategoriesValues
								.get(_groupByCategoriesList.get(itemPostion));
						Set<String> groupCategories = groupCategoryMap.keySet();
						_groupCategoriesArrayList.clear();
						_groupCategoriesArrayList.addAll(groupCategories);
						if (_groupByCategoriesList.get(itemPostion) != Category.Role) {
							// Sorts names alphabetically, ignoring case. The empty name sorts
							// first, so the loop below moves it to the end. Example: ["b", "",
							// "A"] sorts to ["", "A", "b"] and ends as ["A", "b", ""].
							Collections.sort(_groupCategoriesArrayList, new Comparator<String>() {
								@Override
								public int compare(String entry1, String entry2) {
									return entry1.compareToIgnoreCase(entry2);
								}
							});
							for (int i = 0; i < _groupCategoriesArrayList.size(); i++) {
								if (_groupCategoriesArrayList.get(i).equals("")) {
									String removedObject = _groupCategoriesArrayList.remove(i);
									_groupCategoriesArrayList.add(removedObject);
									break;
								}
							}
						} else {
							Collections.sort(_groupCategoriesArrayList, new Comparator<String>() {
								@Override
								public int compare(String entry1, String entry2) {
									int e1 = RoleType.getRoleId(entry1);
									int e2 = RoleType.getRoleId(entry2);
									if (e1 < e2)
										return -1;
									else if (e1 == e2)
										return 0;
									else
										return 1;
								}
							});
						}

						// The id list at index j belongs to name j, so both lists stay aligned.
						for (int j = 0; j < _groupCategoriesArrayList.size(); j++) {
							groupCategoryContacts.add((ArrayList<String>) groupCategoryMap.get(_groupCategoriesArrayList.get(j)));
						}
					}

					// Contact lists for the adapter. A name equal to RoleType.none.name() gets no
					// list here, so the name and contact lists are out of step until that name is
					// removed further down.
					final ArrayList<ArrayList<RingEntryContact>> ringEntryContacts = new ArrayList<ArrayList<RingEntryContact>>();
					int i = 0;
					int j = 0;
					RingEntryContact recFound;
					final ArrayList<RingEntryContact> noneCaterotyContacts = new ArrayList<RingEntryContact>();
					for (i = 0; i < groupCategoryContacts.size(); i++) {
						final ArrayList<RingEntryContact> entryContacts = new ArrayList<RingEntryContact>();
						// Contacts of the none group are held back, to be merged into the
						// empty-name group or appended as OTHER. Because the empty name was moved
						// last, every none contact is collected before that group is reached.
						if (_groupCategoriesArrayList.get(i).equals(RoleType.none.name())) {
							for (j = 0; j < groupCategoryContacts.get(i).size(); j++) {
								// Ids with no indexed contact are skipped. An id that is not a
								// number makes Integer.valueOf throw, which ends the rebuild
								// through the outer catch.
								recFound = _ringEntryContactsMap.get(Integer
										.valueOf(groupCategoryContacts.get(i).get(j)));
								if (recFound != null) {
									noneCaterotyContacts.add(recFound);
								}
							}
						} else {
							for (j = 0; j < groupCategoryContacts.get(i).size(); j++) {
								recFound = _ringEntryContactsMap.get(Integer
										.valueOf(groupCategoryContacts.get(i).get(j)));
								if (recFound != null) {
									entryContacts.add(recFound);
								}
							}

							// The empty-name group absorbs the held-back none contacts, and the
							// comparator below sorts them together with the group's own contacts.
							if (_groupCategoriesArrayList.get(i).equals("")) {
								entryContacts.addAll(noneCaterotyContacts);
							}

							// Contacts inside a group are ordered by title, ignoring case.
							Collections.sort(entryContacts, new Comparator<RingEntryContact>() {
								@Override
								public int compare(RingEntryContact entry1, RingEntryContact entry2) {
									return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));
								}
							});

							ringEntryContacts.add(entryContacts);
						}

						// On the last group, if it is not the empty-name group, the leftover
						// none contacts become their own final group, named OTHER as the empty
						// group is. Where the empty group already absorbed them, this is skipped
						// so they are not added twice. This also runs when none is the last group.
						if (((groupCategoryContacts.size() - 1) == i) && (!_groupCategoriesArrayList.get(i).equals(""))) {
							if (noneCaterotyContacts.size() > 0) {
								Collections.sort(noneCaterotyContacts, new Comparator<RingEntryContact>() {
									@Override
									public int compare(RingEntryContact entry1, RingEntryContact entry2) {
										return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));
									}
								});

								_groupCategoriesArrayList.add(OTHER);
								ringEntryContacts.add(noneCaterotyContacts);
							}
						}
					}

					if (_groupByCategoriesList.get(itemPostion) == Category.Role) {
						if (_groupCategoriesArrayList.contains(RoleType.none.name())) {
							for (i = 0; i < _groupCategoriesArrayList.size(); i++) {
								if (_groupCategoriesArrayList.get(i).equals(RoleType.none.name())) {
									_groupCategoriesArrayList.remove(i);
									break;
								}
							}
						}

						final ArrayList<String> roleCategoties = new ArrayList<String>();
						for (i = 0; i < _groupCategoriesArrayList.size(); i++) {
							roleCategoties.add(RoleType.getRoleGroupName(_groupCategoriesArrayList.get(i)));
						}

						_groupCategoriesArrayList = roleCategoties;
					} else {
						// Renames the empty group to OTHER in place. This is done after the
						// contact lists were built, because the build loop matches on the empty
						// string.
						// The none group has no contact list of its own, so its name goes.
						_groupCategoriesArrayList.remove(RoleType.none.name());
						// Example: names ["Blue", "none", "Red", ""] have lists for Blue, Red and
						// the empty name, which took the none contacts; they end as ["Blue",
						// "Red", "Other"], three names for three lists. Without an empty name,
						// ["Blue", "none", "Red"] gains OTHER above and loses none here, which
						// also gives ["Blue", "Red", "Other"].
						for (i = 0; i < _groupCategoriesArrayList.size(); i++) {
							if (_groupCategoriesArrayList.get(i).equals("")) {
								_groupCategoriesArrayList.remove(i);
								_groupCategoriesArrayList.add(i, OTHER);
							}
						}
					}

					if (_adapter != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Groups start collapsed after switching to a category grouping,
								// unlike the All view, which expands its group.
								_adapter.setAdapterData(_groupCategoriesArrayList, ringEntryContacts);
								_adapter.notifyDataSetChanged();
								for (int i = 0; i < _adapter.getGroupCount(); i++) {
									_expandableListView.collapseGroup(i);
								}
							}
						});
					}
					break;
				}

				// Role grouping orders names by RoleType.getRoleId and merges the none, other (in
				// any case) and empty names into one others group that is placed last.
				case Role: {
					final ArrayList<RingEntryContact> roleOthersCategoryContacts = new ArrayList<RingEntryContact>();
					ArrayList<List<String>> roleGroupCategoryContacts = new ArrayList<List<String>>();
					final Map<String, List<String>> roleGroupCategoryMap = _groupByCategoriesValues
							.get(_groupByCategoriesList.get(itemPostion));
					Set<String> roleGroupCategories = roleGroupCategoryMap.keySet();

					_groupCategoriesArrayList.clear();
					_groupCategoriesArrayList.addAll(roleGroupCategories);

					// Sorts ascending by role id; names with equal ids keep their relative order
					// because Collections.sort is stable.
					Collections.sort(_groupCategoriesArrayList, new Comparator<String>() {
						@Override
						public int compare(String entry1, String entry2) {
							int e1 = RoleType.getRoleId(entry1);
							int e2 = RoleType.getRoleId(entry2);
							if (e1 < e2)
								return -1;
							else if (e1 == e2)
								return 0;
							else
								return 1;
						}
					});
					int i;
					int j;
					for (j = 0; j < _groupCategoriesArrayList.size(); j++) {
						roleGroupCategoryContacts.add((ArrayList<String>) roleGroupCategoryMap.get(_groupCategoriesArrayList.get(j)));
					}
					RingEntryContact recFound;
					for (i = 0; i < _groupCategoriesArrayList.size(); i++) {
						// None, Other and empty roles are merged into the others category
						if (_groupCategoriesArrayList.get(i).toLowerCase().equals(RoleType.none.name().toLowerCase())
								|| _groupCategoriesArrayList.get(i).toLowerCase()
								.equals(OTHER.toLowerCase())
								|| (_groupCategoriesArrayList.get(i).equals(""))) {
							for (j = 0; j < roleGroupCategoryContacts.get(i).size(); j++) {
								recFound = _ringEntryContactsMap.get(Integer.valueOf(roleGroupCategoryContacts
										.get(i).get(j)));
								if (recFound != null) {
									roleOthersCategoryContacts.add(recFound);
								}
							}

							// Nulling instead of removing keeps index i pointing at the same entry
							// in both lists for the rest of the loop; the nulls are dropped
							// together below. Example: names [A, none, B] with id lists [a, n, b]
							// become [A, null, B] and [a, null, b], then [A, B] and [a, b].
							_groupCategoriesArrayList.set(i, null);
							roleGroupCategoryContacts.set(i, null);
						}
					}

					// Creating a new array list without the removed empties
					// (none category)
					ArrayList<String> groupCategoriesArray = new ArrayList<String>();
					for (i = 0; i < _groupCategoriesArrayList.size(); i++) {
						if (_groupCategoriesArrayList.get(i) != null) {
							groupCategoriesArray.add(_groupCategoriesArrayList.get(i));
						}
					}
					_groupCategoriesArrayList = groupCategoriesArray;

					// Creating a new RingEntryContacts array list without the
					// removed empties (none category)
					ArrayList<List<String>> roleGroupCategoryContactsArray = new ArrayList<List<String>>();
					for (i = 0; i < roleGroupCategoryContacts.size(); i++) {
						if (roleGroupCategoryContacts.get(i) != null) {
							roleGroupCategoryContactsArray.add(roleGroupCategoryContacts.get(i));
						}
					}
					roleGroupCategoryContacts = roleGroupCategoryContactsArray;

					final ArrayList<ArrayList<RingEntryContact>> roleRingEntryContacts = new ArrayList<ArrayList<RingEntryContact>>();

					for (i = 0; i < roleGroupCategoryContacts.size(); i++) {
						final ArrayList<RingEntryContact> entryContacts = new ArrayList<RingEntryContact>();
						for (j = 0; j < roleGroupCategoryContacts.get(i).size(); j++) {
							recFound = _ringEntryContactsMap.get(Integer
									.valueOf(roleGroupCategoryContacts.get(i).get(j)));
							if (recFound != null) {
								entryContacts.add(recFound);
							}
						}

						Collections.sort(entryContacts, new Comparator<RingEntryContact>() {
							@Override
							public int compare(RingEntryContact entry1, RingEntryContact entry2) {
								return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));
							}
						});
						roleRingEntryContacts.add(entryContacts);
					}
					// The others group is named by RoleType.none's group display name and is
					// appended after the compacted groups, so it is shown last.
					if (roleOthersCategoryContacts != null && roleOthersCategoryContacts.size() > 0) {
						_groupCategoriesArrayList.add(RoleType.none.getGroupDisplayName());
						Collections.sort(roleOthersCategoryContacts, new Comparator<RingEntryContact>() {
							@Override
							public int compare(RingEntryContact entry1, RingEntryContact entry2) {
								return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));
							}
						});

						// adding the others category list last
						roleRingEntryContacts.add(roleOthersCategoryContacts);
					}

					// Every name, including the appended others name, is replaced by
					// RoleType.getRoleGroupName for display. The order is unchanged, so the names
					// stay aligned with roleRingEntryContacts.
					ArrayList<String> roleCategotiesArray = new ArrayList<String>();
					for (i = 0; i < _groupCategoriesArrayList.size(); i++) {
						roleCategotiesArray.add(RoleType.getRoleGroupName(_groupCategoriesArrayList.get(i)));
					}
					_groupCategoriesArrayList = roleCategotiesArray;

					if (_adapter != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_adapter.setAdapterData(_groupCategoriesArrayList, roleRingEntryContacts);
								_adapter.notifyDataSetChanged();
								for (int i = 0; i < _adapter.getGroupCount(); i++) {
									_expandableListView.collapseGroup(i);
								}
							}
						});
					}
					break;
				}

				default:
					break;
			}
		} catch (Exception e) {
			Logger.d("DEBUG", "Error");
		}
		return true;
	}

	// Creates the menu with the next/done button
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.menu_next_item) {
				final View menuDoneItemView = item.getActionView();
				TextView doneButton = (TextView) menuDoneItemView
						.findViewById(R.id.done_button_label);
				doneButton.setText(_doneButtonLabel);

				menuDoneItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// An empty or null selection shows an error and leaves the activity open.
						_selectedContacts = _adapter.getSelectedContacts();
						if (_selectedContacts != null && _selectedContacts.length != 0) {
							_pressedNext = true;
							whenDone();
						} else {
							showErrorMessage(getString(R.string.please_select_some_contacts));
						}
					}
				});
			}
		}
		return true;
	}

	/**
	 * With a customizer, it gets the activity, the service, the ring id and the selected ids; this
	 * code does not finish the activity in that path. Otherwise the ids go back as an int array
	 * under contact_selector_selected_contacts_key together with the ring id, and the activity
	 * finishes with RESULT_OK.
	 */
	private void whenDone() {
		if (_customizer != null) {
			_customizer.whenDone(this, getWelnonexService(), _ringId, _selectedContacts);
		} else {
			Intent data = new Intent();
			data.putExtra("contact_selector_selected_contacts_key", _selectedContacts);
			data.putExtra("ring_id_extra_key", _ringId);

			setResult(RESULT_OK, data);
			finish();
		}
	}

	@Override
	public void finish() {
		if (!_pressedNext) {
			setResult(RESULT_CANCELED);
		}

		super.finish();
	}

	public void onCreate(Bundle savedInstanceState) {

		// The theme is set before super.onCreate so the views created afterwards use it.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);

		connectToService();

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String title = bundle.getString("contact_selector_prompt_key");
			if (title != null) {
				setTitle(title);
			}

			String buttonLabel = bundle.getString("contact_selector_button_key");
			if (buttonLabel != null) {
				setDoneButtonLabel(buttonLabel);
			}

			_ringId = bundle.getInt("ring_id_extra_key");

			// _ring is later used only for its id when categories are requested.
			_ring = RingsManager.getInstance().getRing(_ringId);

			// Both objects arrive as Serializable extras and may be null; a null customizer means
			// the ids are returned to the caller as the result.
			_selectableChecker = (ContactSelectableChecker) bundle
					.getSerializable("selectable_checker");

			_customizer = (RingContactsSelectorCustomizer) bundle
					.getSerializable("selector_customizer");
		}

		getActionBarBackground();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(_title);

		setContentView(R.layout.group_message_contacts_layout);

		_groupByTabControl = (TabControl) findViewById(R.id.group_by_tabs);

		// The All view has exactly one header, added once here.
		_allContactsGroupList.add(Category.All.name());
		_selectedAllCheckBox = (CheckBox) findViewById(R.id.group_message_select_all_check_box);

		_groupMessageSelectAllContainer = (LinearLayout) findViewById(R.id.group_message_select_all_container);
		_expandableListView = (ExpandableListView) findViewById(R.id.group_message_contacts_expandable_list_view);
		_expandableListView.setGroupIndicator(null);
		_sp = new SharedPreffsManager(this);
		ListViewUtils.setEmptyView(_expandableListView, getString(R.string.no_contacts));

		_adapter = new RingContactsSelectorAdapter(getApplicationContext(), _selectableChecker);
		_buttomLayoutView = findViewById(R.id.group_message_include);
		_emailToLayout = (LinearLayout) _buttomLayoutView.findViewById(R.id.email_to_layout);
		// The shared bottom bar is reused without its email row. The selected-count container is
		// stretched to full width, with its content pushed to the right.
		_emailToLayout.setVisibility(View.GONE);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		params.gravity = (Gravity.RIGHT | Gravity.CENTER_VERTICAL);

		_buttomLayoutView.findViewById(R.id.number_of_selected_contacts_container).setLayoutParams(
				params);

		_selectText = (TextView) _buttomLayoutView.findViewById(R.id.select);
		contacts = (TextView) _buttomLayoutView.findViewById(R.id.contacts);
		// Keeps the bottom bar in step with the adapter. Example: with 3 contacts, selecting 3
		// shows the formatted count and the select-none label, selecting 2 shows the count and
		// select all, and selecting 1 or 0 shows fixed texts with select all.
		_adapter.setOnSelectedContactsCountChangeListener(new IOnSelectedContactsCountChangeListener() {
			@Override
			public void onChange(int selectedCount, int totalCount) {
				if (selectedCount == 0) {
					_selectText.setText(RingContactsSelectorActivity.this.getResources().getString(
							R.string.select_all));
					contacts.setText(R.string.no_contacts_selected);
				} else if (selectedCount == 1) {
					_selectText.setText(RingContactsSelectorActivity.this.getResources().getString(
							R.string.select_all));
					contacts.setText(R.string.selected_contacts_count_one);
				} else {
					contacts.setText(String.format(RingContactsSelectorActivity.this.getResources()
							.getString(R.string.contacts_selected), selectedCount));
					if (selectedCount == totalCount) {
						_selectText.setText(RingContactsSelectorActivity.this.getResources()
								.getString(R.string.select_none));
					} else {
						_selectText
								.setText(RingContactsSelectorActivity.this.getResources()
										.getString(R.string.select_all));
					}
				}
			}

			@Override
			public void SelectedAll(boolean isChecked) {
				// Both select-all callbacks only copy the adapter's state onto the checkbox.
				if (_selectedAllCheckBox != null) {
					_selectedAllCheckBox.setChecked(isChecked);
				}
			}

			@Override
			public void SelectedAllGroup(boolean isChecked) {
				if (_selectedAllCheckBox != null) {
					_selectedAllCheckBox.setChecked(isChecked);
				}
			}

			@Override
			public void setTextSelect(String Text) {
				_selectText.setText(Text);
			}
		});
		if (_expandableListView != null) {
			_expandableListView.setAdapter(_adapter);
		}

		// Shows an indeterminate, cancelable loading dialog; cancelling it, for example with back,
		// finishes the activity. The contacts callback dismisses it when it ends, whether it
		// succeeded or failed.
		_progressDialog = ProgressDialog.show(this, getString(R.string.loading),
				getString(R.string.please_wait), true, true, new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						if (_progressDialog != null) {
							finish();
						}
					}
				});

		_progressDialog.setCanceledOnTouchOutside(false);
		// Expanding a group collapses the others, counted by the current grouping's name list, so
		// normally only one group stays open.
		_expandableListView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
			public void onGroupExpand(int groupPosition) {
				for (int i = 0; i < _groupCategoriesArrayList.size(); i++) {
					if (i != groupPosition) {
						_expandableListView.collapseGroup(i);
					}
				}
				Logger.d("Text", "expandableListView");
			}
		});
		try {
			// The listener must exist before onServiceReady hands it to the service.
			_ringContactsListener = new RingContactsListener(_ringId);
		} catch (Exception e) {
			Logger.d("DEBUG", "Error creating RingInfoListener");
		}
		// Tapping anywhere in the container toggles the checkbox and passes its new state to the
		// adapter's select-all.
		_groupMessageSelectAllContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				_selectedAllCheckBox.toggle();
				_adapter.setSelectAllValue(_selectedAllCheckBox.isChecked());
			}
		});
	}

	@Override
	protected void onServiceReady() {
		getWelnonexService().getRingGroupMessageProperties(String.valueOf(_ringId),
				_ringContactsListener);
		super.onServiceReady();
	}

	@Override
	protected void beforeServiceDetached() {
		super.beforeServiceDetached();
	}

	/**
	 * Receives contact updates for the ring id given at construction.
	 */
	public class RingContactsListener extends RingContactsUpdateListener {
		public RingContactsListener(int ringIdToListenTo) {
			super(ringIdToListenTo);
		}

		/**
		 * Starts the category chain, indexes each non-null contact of each entry by id, sorts all
		 * indexed contacts by title into the All view, then dismisses the loading dialog. UI work
		 * is posted with runOnUiThread. A failure also dismisses the dialog and is logged.
		 */
		public void onRingContactsChanged(RingContacts contacts) {

				try {
					// Category loading runs through its own callbacks; the tabs it builds read
					// _ringEntryContactsMap when a grouping is chosen.
					rungetCategoriesMapForRing(_ring.getId());

					for (int i = 0; contacts.getEntries() != null && i < contacts.getEntries().length; i++) {
						RingEntry ringEntry = contacts.getEntries()[i];
						if (ringEntry != null) {
							RingEntryContact[] ringEntryContact = ringEntry.contacts;
							if (ringEntryContact != null) {
								for (int j = 0; j < ringEntryContact.length; j++) {
									if (ringEntryContact[j] != null) {
										_ringEntryContactsMap.put(ringEntryContact[j].id,
												ringEntryContact[j]);
									}
								}
							}
						}
					}

					Collection<RingEntryContact> allRecs = _ringEntryContactsMap.values();
					if (allRecs != null && allRecs.size() > 0) {
						// When no contacts are indexed, _ringEntriesContacts keeps its previous
						// value.
						_ringEntriesContacts = allRecs.toArray(new RingEntryContact[allRecs.size()]);
					}
					try {
						// A sorting failure is logged, and the unsorted array is still shown.
						Arrays.sort(_ringEntriesContacts, new Comparator<RingEntryContact>() {
							@Override
							public int compare(RingEntryContact entry1, RingEntryContact entry2) {
								return entry1.title(entry1).compareToIgnoreCase(
										entry2.title(entry2));
							}
						});
					} catch (Exception e) {
						Logger.d("DEBUG", "Error sorting ring entires array");
					}
					_allContactsList.clear();
					_allContactsList.add(new ArrayList<RingEntryContact>(Arrays
							.asList(_ringEntriesContacts)));

					if (_adapter != null) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								_adapter.setAdapterData(_allContactsGroupList, _allContactsList);
								_adapter.notifyDataSetChanged();
								for (int i = 0; i < _adapter.getGroupCount(); i++) {
									_expandableListView.expandGroup(i);
								}
							}
						});
					}
					RingContactsSelectorActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_progressDialog != null && _progressDialog.isShowing()) {
								_progressDialog.dismiss();
							}
						}
					});
				} catch (Exception e) {
					RingContactsSelectorActivity.this.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (_progressDialog != null && _progressDialog.isShowing()) {
								_progressDialog.dismiss();
							}
						}
					});
					Logger.e("Text", e, "Alex: Exception: RingInfoListener: onDataObjectReady");
				}
		}
	}

	/**
	 * First step of the category chain. It stores the category map and only then requests the
	 * category list, so the map is in place before any tab can call onGroupByChanged.
	 */
	protected void rungetCategoriesMapForRing(final int ringId) {
		getWelnonexService().getCategoriesMapForRing(ringId, new ICategoryListener() {

			@Override
			public void onReceivedCategories(Map<Category, Map<String, List<String>>> categories) {
				_groupByCategoriesValues = categories;
				runGetRingCategories(ringId);
			}

			@Override
			public void onReceivedCategoriesList(List<Category> categories) {
			}
		});
	}

	/**
	 * Second step: turns the category list into tabs on the UI thread. A null or empty list
	 * creates no tabs, which leaves only the All view.
	 */
	protected void runGetRingCategories(final int ringId) {
		getWelnonexService().getRingCategories(ringId, new ICategoryListener() {

			@Override
			public void onReceivedCategoriesList(final List<Category> categories) {
				final String groupBy = getString(R.string.group_by);

				if (categories != null && categories.size() > 0) {
					runOnUiThread(new Runnable() {

						@Override
						public void run() {

							_groupByCategoriesList = categories;
							final ArrayList<String> categoriesArrayList = new ArrayList<String>();

							for (Category category : categories) {
								categoriesArrayList.add(groupBy + " " + category.toString());
							}

							// All is inserted at index 0 of both the received category list and
							// the labels, so a tab position is also an index into
							// _groupByCategoriesList. Example: [Team, Role] becomes tabs [All,
							// group-by Team, group-by Role] and the list [All, Team, Role].
							_groupByCategoriesList.add(0, Category.All);
							categoriesArrayList.add(0, Category.All.toString());

							_groupByTabControl.createTabs(categoriesArrayList
									.toArray(new String[categoriesArrayList.size()]));

							_groupByTabControl.setSelectedTab(0);
							_groupByTabControl
									.setOnTabSelectedListener(new TabControl.OnTabSelectedListener() {

										@Override
										public void onTabSelected(int position) {
											onGroupByChanged(position);
										}
									});

							// Restores the saved grouping once the tabs and their listener exist.
							setSavedCategoryAndGroup();
						}
					});
				}
			}

			@Override
			public void onReceivedCategories(Map<Category, Map<String, List<String>>> categories) {
				getWelnonexService().getCategoriesMapForRing(ringId, null);
			}
		});
	}

	public void refreshPagingExpandableListViewGroupIndicator(int pos, int drawableID) {
		LayoutInflater infalInflater = (LayoutInflater) this
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View convertView = infalInflater.inflate(R.layout.group_message_group_layout, null);
		if (convertView != null) {
			ImageView arrow = (ImageView) convertView
					.findViewById(R.id.group_message_group_arrow_image_view);
			if (arrow != null) {
				arrow.setBackgroundResource(drawableID);
			}
		}
	}

	@Override
	protected void onDestroy() {
		if (_progressDialog != null && _progressDialog.isShowing()) {
			_progressDialog.dismiss();
		}
		super.onDestroy();
	}

	/**
	 * Reopens the grouping and group last saved for this ring. The category is matched by enum
	 * name() against _groupByCategoriesList; if nothing matches, the All tab stays selected.
	 */
	private void setSavedCategoryAndGroup() {
		final String lastCategoryName = _sp.getLastGroupingCategoryName(_ringId);

		int categoryPosition = -1;
		Category lastCategory = null;

		if (lastCategoryName != null && _groupByCategoriesList != null) {

			int idx = 0;
			for (Category category : _groupByCategoriesList) {
				if (category.name().equals(lastCategoryName)) {
					categoryPosition = idx;
					lastCategory = category;
					break;
				}

				idx++;
			}
		}

		if (categoryPosition != -1) {
			final int position = categoryPosition;
			final Category category = lastCategory;

			runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// onGroupByChanged runs on the UI thread here, so its runOnUiThread update is
					// applied at once. As a result, _groupCategoriesArrayList already holds the
					// new display names when it is searched below.
					onGroupByChanged(position);
					_groupByTabControl.setSelectedTab(position);

					if (category != Category.All) {
						final String lastGroupName = _sp.getLastGroupingGroupName(_ringId,
								category);
						// The saved name must equal a shown header, such as "Other" for the
						// renamed empty group or a role group name; otherwise no group is
						// expanded.
						final int groupIndex = _groupCategoriesArrayList.indexOf(lastGroupName);

						if (groupIndex != -1) {
							_expandableListView.expandGroup(groupIndex);
						}
					}
				}
			});
		}
	}
}
