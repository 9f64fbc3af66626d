/*
 * Lets the user pick contacts of one ring as recipients of a group SMS or group email, shown in an
 * expandable list that category tabs can regroup, and then passes the selected contacts' property
 * values to a send intent. onCreate reads the message type and ring from the intent extras, builds
 * the views and shows a cancelable progress dialog. onServiceReady asks the service for the ring's
 * group message properties, passing a RingContactsListener. When that listener gets contacts, it
 * fills the id-to-contact map, shows the contacts as one sorted "All" group and starts a chain
 * that fetches the category value map and then the category list, builds the tabs and restores the
 * last saved tab and group. onGroupByChanged rebuilds parallel lists of group names and contact
 * lists for the adapter; the next menu button sends and reports statistics, and onPause reports a
 * visit that sent nothing.
 */
package com.welnonex.ui.activities.group_message;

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
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.recents.RecentItem;
import com.welnonex.ring.Ring;
import com.welnonex.ring.RingContacts;
import com.welnonex.ring.RingContactsUpdateListener;
import com.welnonex.ring.RingsManager;
import com.welnonex.service.Category;
import com.welnonex.service.callbacks.ICategoryListener;
import com.welnonex.ui.adapters.GroupMessageAdapter;
import com.welnonex.ui.adapters.IOnSelectedContactsCountChangeListener;
import com.welnonex.ui.components.Spinner;
import com.welnonex.ui.components.TabControl;
import com.welnonex.ui.components.TabControl.OnTabSelectedListener;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.GroupMessageUtil;
import com.welnonex.utils.IntentsUtil;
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

public class GroupMessageActivity extends BaseSherlockActivity {
	
	
	
	/**
	 * Message kind chosen by the caller through the intent extras; it decides which property the
	 * adapter collects, which send path the next button takes and which statistics event is
	 * reported.
	 */
	public enum GroupMessageType
	{
		TEXT_MESSAGE (0),
		EMAIL_MESSAGE (1);
		
		private int _id;
		
		private GroupMessageType(int id)
		{
			_id = id;
		}
		
		public int getId()
		{
			return _id;
		}
		
		/**
		 * Maps a stored index back to a type: 0 gives TEXT_MESSAGE, 1 gives EMAIL_MESSAGE, and any
		 * other value gives null, so callers must handle null.
		 */
		public static GroupMessageType getGroupMessageType(int index)
		{
			GroupMessageType type;
			
			switch (index) 
			{
				case 0:
					type = TEXT_MESSAGE;
					break;
	
				case 1:
					type = EMAIL_MESSAGE;
					break;
					
				default:
					type = null;
					break;
			}
			
			return type;
		}

		/**
		 * Inverse of getGroupMessageType: EMAIL_MESSAGE gives 1 and every other type gives 0. A
		 * null argument throws NullPointerException, as any switch on a null enum does.
		 */
		public static int getGroupMessageIndex(GroupMessageType messageType) 
		{
			int i = 0;
			
			switch (messageType) 
			{
				case EMAIL_MESSAGE:
					i = 1;
					break;
					
				default:
					break;
			}
			
			return i;
		}
	};

	protected static final String ALL_OPTION = "All";
	private static final String AND_STRING_FORMAT = " and ";
	private static final String AND_OTHERS_STRING_FORMAT = " and %s others";
	protected static final int ADD_CONTACT_ACTIVITY = 2;
	/**
	 * Request code for the ring details screen; a RESULT_OK for it closes this activity as well
	 * (see onActivityResult).
	 */
	protected static final int RING_DETAILS_ACTIVITY = 3;
	/**
	 * Action bar title; it is set to the select_recipients string only when the intent has extras.
	 */
	private String _selectedRingName = "";
	private int _ringId;
	protected static final String OTHER = "Other";
	/**
	 * Group names in display order for the current tab. Index i names the i-th contact list handed
	 * to the adapter, so both lists must keep the same length and order. The expand listener also
	 * loops up to its size.
	 */
	private ArrayList<String> _groupCategoriesArrayList = new ArrayList<String>();
	/**
	 * After a contacts update this holds a single list of every known contact sorted by title, the
	 * data for the "All" view.
	 */
	private final ArrayList<ArrayList<RingEntryContact>> _allContactsList = new ArrayList<ArrayList<RingEntryContact>>();
	/**
	 * Holds the single group name Category.All.name(), added once in onCreate and paired with
	 * _allContactsList.
	 */
	private final ArrayList<String> _allContactsGroupList = new ArrayList<String>();
	/**
	 * Passed to the adapter with every data set. The Room-to-Team grouping tabs set it to true,
	 * and nothing in this class sets it back.
	 */
	private boolean _isGroupby = false;
	private RingContactsListener _ringContactsListener;
	private Category _selectedCategory = Category.All;
	private GroupMessageAdapter _groupMessageAdapter;
	/**
	 * Above this many selected recipients, so from 11, an SMS goes through
	 * GroupMessageUtil.sendSmsGroupMessage instead of one direct SMS intent.
	 */
	protected static final int NUMBER_OF_RECIPIENT_FOR_WARNING = 10;
	private CheckBox _selectedAllCheckBox;
	/**
	 * Categories in tab order, with Category.All inserted at index 0, so a tab index is also an
	 * index into this list.
	 */
	private List<Category> _groupByCategoriesList;
	/**
	 * Per category, a map from each group value to the ids, as strings, of the contacts in that
	 * group; the ids are resolved through _ringEntryContactsMap.
	 */
	private Map<Category, Map<String, List<String>>> _groupByCategoriesValues;

	private ExpandableListView _expandableListView;

	private View _buttomLayoutView;

	private LinearLayout _emailToLayout;

	/**
	 * Index into R.array.group_message_email_to picked in the mail field dialog and passed to
	 * IntentsUtil.sendMail; it starts at the first entry.
	 */
	private int _selectedEmailFieldIndex = 0;

	private TextView _emailTo;

	private Ring _ring;

	/**
	 * Every collected contact sorted by title; it is the source of the "All" list.
	 */
	private RingEntryContact [] _ringEntriesContacts;

	private TextView contacts;

	private GroupMessageType _groupMessageType;
		
	private TextView _selectText;
	
	private LinearLayout _groupMessageSelectAllContainer; 
	
	private SharedPreffsManager _sp;
	
	/**
	 * True once a send has been reported since the last onResume, so onPause does not also report
	 * the visit as unsent.
	 */
	private boolean _statsReported = false;
	
	private TabControl _groupByTabControl = null;

	/**
	 * Maps a contact id to its contact, filled from every ring entry. Both views use it to turn
	 * the id strings of the category map into contacts.
	 */
	public Map<Integer,RingEntryContact> _ringEntryContactsMap = new HashMap<Integer, RingEntryContact>(); 

	
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		// The theme is set before super.onCreate and setContentView so that the inflated views use
		// it.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
				
		// Service binding starts here; the contact request goes out later, from onServiceReady.
		connectToService();
		
		Bundle extras = getIntent().getExtras();
				
		if (extras != null)
		{
			// Code further down dereferences _groupMessageType, so the launching intent must
			// supply this key.
			_groupMessageType = (GroupMessageType) extras.getSerializable("selecte_group_message_type_key");  
			_selectedRingName = this.getResources().getString(R.string.select_recipients);
			// The ring is looked up by the id from the parcelable RingMetadata. _ringId is also
			// the key for the saved preferences and for every service request.
			RingMetadata selectedRingMetadata = extras.getParcelable("ring_extra_key");
			_ringId = selectedRingMetadata.id;
			_ring = RingsManager.getInstance().getRing(_ringId);
		}
		
		getActionBarBackground();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(_selectedRingName);
		
		setContentView(R.layout.group_message_contacts_layout);
		
		_groupByTabControl = (TabControl) findViewById(R.id.group_by_tabs);
		
		_sp = new SharedPreffsManager(GroupMessageActivity.this);
		
		// The "All" view has one group named after Category.All; adding it only here keeps
		// _allContactsGroupList at a single entry.
		_allContactsGroupList.add(Category.All.name());
		_selectedAllCheckBox = (CheckBox) findViewById(R.id.group_message_select_all_check_box);
		_groupMessageSelectAllContainer = (LinearLayout) findViewById(R.id.group_message_select_all_container);
		
		_expandableListView = (ExpandableListView) findViewById(R.id.group_message_contacts_expandable_list_view);
		_expandableListView.setGroupIndicator(null);
		ListViewUtils.setEmptyView(_expandableListView, getString(R.string.no_contacts));

		_groupMessageAdapter = new GroupMessageAdapter(getApplicationContext());
		
		_buttomLayoutView = findViewById(R.id.group_message_include);

		_emailToLayout = (LinearLayout)_buttomLayoutView.findViewById(R.id.email_to_layout);
		// Text messages hide the "email to" selector and give the selected count the full width,
		// aligned right; emails show the selector.
		if (!_groupMessageType.equals(GroupMessageType.EMAIL_MESSAGE))
		{
			_emailToLayout.setVisibility(View.GONE);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
			params.gravity = Gravity.RIGHT | Gravity.CENTER_VERTICAL;
			_buttomLayoutView.findViewById(R.id.number_of_selected_contacts_container).setLayoutParams(params);
		}
		else
		{
			_emailToLayout.setVisibility(View.VISIBLE);
		}
			
		_selectText = (TextView) _buttomLayoutView.findViewById(R.id.select);
		
		_emailTo = (TextView) _buttomLayoutView.findViewById(R.id.email_to);
		// The label starts with the array entry at _selectedEmailFieldIndex followed by a colon,
		// the same form the dialog writes.
		String role = getResources().getStringArray(R.array.group_message_email_to)[_selectedEmailFieldIndex];
		_emailTo.setText(role+":");

		_buttomLayoutView.findViewById(R.id.email_to_layout).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
			
				showMailFieldSelectionDialog();
			}
		});
						
		contacts = (TextView)_buttomLayoutView.findViewById(R.id.contacts);
		// The adapter reports selection changes here. The label switches to select_none only when
		// two or more contacts are selected and all of them are.
		_groupMessageAdapter.setOnSelectedContactsCountChangeListener(new IOnSelectedContactsCountChangeListener() {
			
			@Override
			public void onChange(int count, int total) {
				
				// Example: with 3 of 3 selected, contacts shows contacts_selected formatted with 3
				// and the label reads select_none; with 3 of 5 it reads select_all.
				if (count == 0)
				{
					_selectText.setText(getResources().getString(R.string.select_all));
					contacts.setText(R.string.no_contacts_selected);
				}
				else if (count == 1)
				{
					_selectText.setText(getResources().getString(R.string.select_all));
					contacts.setText(R.string.selected_contacts_count_one); 
				}
				else
				{
					contacts.setText(String.format(getResources().getString(R.string.contacts_selected),count));
					
					if (count == total)
						_selectText.setText(getResources().getString(R.string.select_none));					
					else
						_selectText.setText(getResources().getString(R.string.select_all));
				}
					
			}

			@Override
			public void SelectedAll(boolean selected) {
				if (_selectedAllCheckBox != null)
					_selectedAllCheckBox.setChecked(selected);
			}
			
			@Override
			public void SelectedAllGroup(boolean selected) {
				if (_selectedAllCheckBox != null)
					_selectedAllCheckBox.setChecked(selected);
			}
			
			@Override
			public void setTextSelect(String selected)
			{
				_selectText.setText(selected);
			}
			
		});
		
		if (_expandableListView != null)
			_expandableListView.setAdapter(_groupMessageAdapter);
		
		// Indeterminate, cancelable dialog that stays up until the contacts are processed.
		// Cancelling it closes the activity; the next line stops outside touches from cancelling
		// it.
		_progressDialog = ProgressDialog.show(this,
				getString(R.string.loading), getString(R.string.please_wait), true, true,
				new DialogInterface.OnCancelListener()
				{
					public void onCancel(DialogInterface dialog)
					{
						if (_progressDialog != null)
						{
							finish();
						}
					}
				});

		_progressDialog.setCanceledOnTouchOutside(false);
		

		// Expanding a group collapses every other index below the size of
		// _groupCategoriesArrayList, so only one of those groups stays open.
		_expandableListView.setOnGroupExpandListener(new OnGroupExpandListener() 
		{
			public void onGroupExpand(int groupPosition) 
			{
				for(int i=0; i<_groupCategoriesArrayList.size(); i++)
				{
					if(i != groupPosition)
					{
						_expandableListView.collapseGroup(i);
					}
				}
				
				Logger.d("Text", "expandableListView");
			}
		});

		
		// Listener bound to this ring's id; it is handed to the service in onServiceReady.
		_ringContactsListener = new RingContactsListener(_ringId);
		
		// A tap anywhere on the row first toggles the check box and then passes its new state to
		// the adapter through setSelectAllValue.
		_groupMessageSelectAllContainer.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				_selectedAllCheckBox.toggle();
				_groupMessageAdapter.setSelectAllValue(_selectedAllCheckBox.isChecked());
			}
		});
		
		
	}		
	

	/**
	 * Rebuilds the adapter's parallel lists of group names and contact lists for the tab at
	 * itemPosition, an index into _groupByCategoriesList. All restores the single sorted "All"
	 * group, expanded; Role and the Room-to-Team categories build one group per category value,
	 * collapsed. Any exception, including one from a missing list or map, is logged, and the
	 * method still returns true.
	 */
	public boolean onGroupByChanged(int itemPosition)
	{
		try
		{
	        if (_groupByCategoriesList != null)
			{
	        	_selectedCategory = _groupByCategoriesList.get(itemPosition);
			}
			switch (_groupByCategoriesList.get(itemPosition))
			{
				case All:
					
					if (_groupMessageAdapter != null)
					{
						// Adapter updates go through runOnUiThread; when the call already runs on
						// the UI thread, as from a tab click, Android runs the runnable at once.
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								_groupMessageAdapter.setAdapterData(_allContactsGroupList, _allContactsList, _groupMessageType, _isGroupby);
								_groupMessageAdapter.notifyDataSetChanged();
								for (int i=0; i < _groupMessageAdapter.getGroupCount(); i++)
									_expandableListView.expandGroup(i);
							}
						});
					}
					
					break;
				case Role:
					
					// Contacts in groups named none or Other, in any letter case, or with an empty
					// name, are merged here into one trailing group.
					ArrayList<RingEntryContact> roleOthersCategoryContacts = new ArrayList<RingEntryContact>();
					ArrayList<List<String>> roleGroupCategoryContacts = new ArrayList<List<String>>();
					Map<String,List<String>> roleGroupCategoryMap = _groupByCategoriesValues.get(_groupByCategoriesList.get(itemPosition));
					Set<String> roleGroupCategories;
					roleGroupCategories = roleGroupCategoryMap.keySet();
								
					_groupCategoriesArrayList.clear();
					_groupCategoriesArrayList.addAll(roleGroupCategories);

					// Role values are ordered by RoleType.getRoleId, not alphabetically.
					Collections.sort(_groupCategoriesArrayList, new Comparator<String>() 
					{
						@Override
						public int compare(String entry1, String entry2)
						{
							int e1 = RoleType.getRoleId(entry1);
							int e2 = RoleType.getRoleId(entry2);
							
							return e1<e2? -1 : e1==e2 ? 0 : 1;
						}
					});

					for(int j=0; j < _groupCategoriesArrayList.size(); j++)
					{
						// roleGroupCategoryContacts is parallel to the sorted names: entry j holds
						// the id strings of group j.
						roleGroupCategoryContacts.add((ArrayList<String>)roleGroupCategoryMap.get(_groupCategoriesArrayList.get(j)));			
					}
					
					// Each matching group is folded into roleOthersCategoryContacts, and both of
					// its parallel entries are set to null, so the indices stay aligned until the
					// compaction below. Example: sorted names [A, none, B] become [A, null, B] and
					// then [A, B], while the none contacts wait in the merged list.
					for(int i=0; i < _groupCategoriesArrayList.size(); i++)
					{
						if(_groupCategoriesArrayList.get(i).toLowerCase().equals(RoleType.none.name().toLowerCase())
							|| _groupCategoriesArrayList.get(i).toLowerCase().equals(OTHER.toLowerCase())
							|| _groupCategoriesArrayList.get(i).equals(""))
						{
							for(int j=0; j<roleGroupCategoryContacts.get(i).size(); j++)
							{
								// Ids are stored as strings and parsed with Integer.valueOf; an id
								// with no contact in the map is skipped.
								RingEntryContact recFound = _ringEntryContactsMap.get(Integer.valueOf(roleGroupCategoryContacts.get(i).get(j)));
								if (recFound != null)
								{
									roleOthersCategoryContacts.add(recFound);
						        }
							}
							_groupCategoriesArrayList.set(i, null);
							roleGroupCategoryContacts.set(i, null);
						}
					}
					
					// Both lists are compacted the same way, which keeps name i paired with id
					// list i.
					ArrayList<String> groupCategoriesArray = new ArrayList<String>();
					for(int i=0; i<_groupCategoriesArrayList.size(); i++)
					{
						if(_groupCategoriesArrayList.get(i)!=null)
						{
							groupCategoriesArray.add(_groupCategoriesArrayList.get(i));
						}
					}
					_groupCategoriesArrayList = groupCategoriesArray;

					ArrayList<List<String>> roleGroupCategoryContactsArray = new ArrayList<List<String>>();
					for(int i=0; i<roleGroupCategoryContacts.size(); i++)
					{
						if(roleGroupCategoryContacts.get(i)!=null)
						{
							roleGroupCategoryContactsArray.add(roleGroupCategoryContacts.get(i));
						}
					}
					roleGroupCategoryContacts = roleGroupCategoryContactsArray;
					
					final ArrayList<ArrayList<RingEntryContact>> roleRingEntryContacts = new ArrayList<ArrayList<RingEntryContact>>();
					for(int i=0; i<roleGroupCategoryContacts.size(); i++)
					{	
						ArrayList<RingEntryContact> entryContacts = new ArrayList<RingEntryContact>();
						for(int j=0; j<roleGroupCategoryContacts.get(i).size(); j++)
						{
							RingEntryContact recFound = _ringEntryContactsMap.get(Integer.valueOf(roleGroupCategoryContacts.get(i).get(j)));
					        if (recFound != null)
					        {
					        	entryContacts.add(recFound);
					        }	
						}
						
						// Within each group, contacts are sorted by title, ignoring case.
						Collections.sort(entryContacts, new Comparator<RingEntryContact>() {
							@Override
							public int compare(RingEntryContact entry1, RingEntryContact entry2)
							{
								return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));	
							}
						});
	
						roleRingEntryContacts.add(entryContacts);
					}
					
					// The merged contacts form one last group under the display name of
					// RoleType.none, but only when at least one was found.
					if(roleOthersCategoryContacts != null && roleOthersCategoryContacts.size()>0)
					{
						_groupCategoriesArrayList.add(RoleType.none.getGroupDisplayName());
						
						Collections.sort(roleOthersCategoryContacts, new Comparator<RingEntryContact>() {
							@Override
							public int compare(RingEntryContact entry1, RingEntryContact entry2)
							{
								return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));	
							}
						});
	
						roleRingEntryContacts.add(roleOthersCategoryContacts);
					}
					
					// Every name, including the merged group's display name, goes through
					// RoleType.getRoleGroupName before it is shown.
					ArrayList<String> roleCategotiesArray = new ArrayList<String>();
					for(int i=0; i<_groupCategoriesArrayList.size(); i++)
					{
						roleCategotiesArray.add(RoleType.getRoleGroupName(_groupCategoriesArrayList.get(i)));
					}
					_groupCategoriesArrayList = roleCategotiesArray;
					
					if (_groupMessageAdapter != null)
					{
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								_groupMessageAdapter.setAdapterData(_groupCategoriesArrayList, roleRingEntryContacts, _groupMessageType, _isGroupby);
								_groupMessageAdapter.notifyDataSetChanged();
								for (int i=0; i < _groupMessageAdapter.getGroupCount(); i++)
									_expandableListView.collapseGroup(i);
							}
						});
					}

					break;
				case Room:
				case Class:
				case Group: 
				case Department:
				case Company:
				case Team:
					
					_isGroupby  = true;
					ArrayList<List<String>> groupCategoryContacts = new ArrayList<List<String>>();
					// Names come from this category's value map, sorted case-insensitively, and
					// then the first empty name moves to the end. Example: keys [B, "", none, a]
					// become [a, B, none, ""].
					if (_groupByCategoriesList != null)
					{
						Map<String,List<String>> groupCategoryMap = _groupByCategoriesValues.get(_groupByCategoriesList.get(itemPosition));
						Set<String> groupCategories;
						groupCategories = groupCategoryMap.keySet();
						
						_groupCategoriesArrayList.clear();
						_groupCategoriesArrayList.addAll(groupCategories);
						
						if(_groupByCategoriesList.get(itemPosition) != Category.Role)
						{
							Collections.sort(_groupCategoriesArrayList, new Comparator<String>() {
								@Override
								public int compare(String entry1, String entry2)
								{
									return entry1.compareToIgnoreCase(entry2);	
								}
							});
							for(int i=0; i<_groupCategoriesArrayList.size(); i++)
							{
								if(_groupCategoriesArrayList.get(i).equals(""))
								{
									// Once the empty-named group is last, any "none" group comes
									// before it, so its contacts are collected before the empty
									// group is filled.
									String removedObject = _groupCategoriesArrayList.remove(i);
									_groupCategoriesArrayList.add(removedObject);
									break;
								}
							}
						}
						else
						{
							Collections.sort(_groupCategoriesArrayList, new Comparator<String>() 
							{
								@Override
								public int compare(String entry1, String entry2)
								{
									int e1 = RoleType.getRoleId(entry1);
									int e2 = RoleType.getRoleId(entry2);
									
									return e1<e2? -1 : e1==e2 ? 0 : 1;
								}
							});
						}
						
						for(int j=0; j < _groupCategoriesArrayList.size(); j++)
						{
							// groupCategoryContacts is parallel to the sorted names: entry j holds
							// the id strings of group j.
							groupCategoryContacts.add((ArrayList<String>)groupCategoryMap.get(_groupCategoriesArrayList.get(j)));			
						}
					}
					
					final ArrayList<ArrayList<RingEntryContact>> ringEntryContacts = new ArrayList<ArrayList<RingEntryContact>>();
					ArrayList<RingEntryContact> noneCaterotyContacts = new ArrayList<RingEntryContact>();
					// A group named exactly "none" gets no list of its own; its contacts collect
					// in noneCaterotyContacts. In the example above, a and B get their own lists,
					// none adds no list, and the empty group gets its own contacts plus those of
					// none, which gives three lists for names later shown as [a, B, Other].
					for(int i=0; i<groupCategoryContacts.size(); i++)
					{
						ArrayList<RingEntryContact> entryContacts = new ArrayList<RingEntryContact>();
						if(_groupCategoriesArrayList.get(i).equals(RoleType.none.name()))
						{
							for(int j=0; j<groupCategoryContacts.get(i).size(); j++)
							{
								RingEntryContact recFound = _ringEntryContactsMap.get(Integer.valueOf(groupCategoryContacts.get(i).get(j)));
								if (recFound != null)
								{
									noneCaterotyContacts.add(recFound);
								}
							}
						}
						else
						{
							for(int j=0; j<groupCategoryContacts.get(i).size(); j++)
							{
								RingEntryContact recFound = _ringEntryContactsMap.get(Integer.valueOf(groupCategoryContacts.get(i).get(j)));
								if (recFound != null)
								{
									entryContacts.add(recFound);
								}
							}
							
							// The empty-named group takes in the "none" contacts and is then
							// sorted together with them.
							if(_groupCategoriesArrayList.get(i).equals(""))
							{
								entryContacts.addAll(noneCaterotyContacts);
							}
							
							Collections.sort(entryContacts, new Comparator<RingEntryContact>() {
								@Override
								public int compare(RingEntryContact entry1, RingEntryContact entry2)
								{
									return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));	
								}
							});

							ringEntryContacts.add(entryContacts);
						}

						// With no empty-named group, leftover "none" contacts get their own
						// final list, named OTHER as the empty-named group is. This also runs
						// when the "none" group is itself the last one.
						if (groupCategoryContacts.size()-1 == i && !_groupCategoriesArrayList.get(i).equals("") && noneCaterotyContacts.size() > 0)
						{
							Collections.sort(noneCaterotyContacts, new Comparator<RingEntryContact>() {
								@Override
								public int compare(RingEntryContact entry1, RingEntryContact entry2)
								{
									return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));	
								}
							});
							
							_groupCategoriesArrayList.add(OTHER);
							ringEntryContacts.add(noneCaterotyContacts);
						}
					}
					
					if(_groupByCategoriesList.get(itemPosition) == Category.Role)
					{
						if(_groupCategoriesArrayList.contains(RoleType.none.name()))
						{
							for(int i=0; i<_groupCategoriesArrayList.size(); i++)
							{
								if(_groupCategoriesArrayList.get(i).equals(RoleType.none.name()))
								{
									_groupCategoriesArrayList.remove(i);
									break;
								}
							}
						}
						
						ArrayList<String> roleCategoties = new ArrayList<String>();
						for(int i=0; i<_groupCategoriesArrayList.size(); i++)
						{
							roleCategoties.add(RoleType.getRoleGroupName(_groupCategoriesArrayList.get(i)));
						}
						_groupCategoriesArrayList = roleCategoties;							
					}
					else
					{
						// The "none" group has no contact list of its own, so its name goes. The
						// empty group name is shown as OTHER. The replacement keeps the same
						// position, so it still lines up with its contact list.
						_groupCategoriesArrayList.remove(RoleType.none.name());
						for(int i=0; i<_groupCategoriesArrayList.size(); i++)
						{
							if(_groupCategoriesArrayList.get(i).equals(""))
							{
								_groupCategoriesArrayList.remove(i);
								_groupCategoriesArrayList.add(i, OTHER);
							}
						}
					}
					
					if (_groupMessageAdapter != null)
					{
						runOnUiThread(new Runnable() 
						{
							@Override
							public void run() 
							{
								_groupMessageAdapter.setAdapterData(_groupCategoriesArrayList, ringEntryContacts, _groupMessageType, _isGroupby);
								_groupMessageAdapter.notifyDataSetChanged();
								// Grouped views open with every group collapsed.
								for (int i=0; i < _groupMessageAdapter.getGroupCount(); i++)
									_expandableListView.collapseGroup(i);
							}
						});
					}
					
					break;
				default:
					break;
			}
		}
		catch (Exception e)
		{
			Logger.e("GROUP MESSAGE", e, "Error on onNavigationItemSelected");
		}
		
		return true;
	}
	
	/**
	 * Inflates the menu and wires the next item's action view; its clicks are handled by a
	 * listener on that view itself, which builds a title, reports statistics, records a recent
	 * event and starts the send.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
	
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu, menu);

		for (int i = 0; i < menu.size(); i++)
		{
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.menu_next_item)
			{
				View menuDoneItemView = item.getActionView();
				menuDoneItemView.setOnClickListener(new OnClickListener() 
				{
					@Override
					public void onClick(View v) 
					{
						// An empty or null property string from the adapter means no usable
						// selection, so only an error message is shown.
						String communicationProperty = null;
						String title = null;
						ArrayList<RingEntryContact>selectedContacts = null;
						int count = 0;
						if(_groupMessageAdapter != null)
						{
							communicationProperty = _groupMessageAdapter.getSelectedContactsPropertyValues(_groupMessageType);
							count = _groupMessageAdapter.getTotalSelectedContactsCount();
							selectedContacts = _groupMessageAdapter.getSelectedContacts();
						}
						
						Logger.d("DEBUG", "INTENTS communicationProperty" + communicationProperty);
						
						if(communicationProperty != null && !communicationProperty.equals(""))
						{
							if(selectedContacts != null)
							{
								// Title example: with 5 selected it reads "<first> and 4 others";
								// with 2 it reads "<first> and <second>". The first element of
								// getSelectedContacts() is used.
								if(count > 2)
								{
									RingEntryContact contact = selectedContacts.get(0);
									title = contact.title(contact) + String.format(AND_OTHERS_STRING_FORMAT, count - 1);
								}
								else if(count == 2)
								{
									RingEntryContact contact1 = selectedContacts.get(0);
									RingEntryContact contact2 = selectedContacts.get(1);
									title = contact1.title(contact1) + AND_STRING_FORMAT + contact2.title(contact2) ;
								}
								else
								{
									RingEntryContact contact = selectedContacts.get(0);
									title = contact.title(contact);
								}
							}
							
							// The send is reported before the intent starts, and _statsReported
							// keeps onPause from reporting the same visit as unsent.
							reportGroupMessageStats(_groupMessageType, _ring.ringInfo(), _groupMessageAdapter.getTotalSelectedContactsCount(), _groupMessageAdapter.getTotalPossibleContactsCount(), true, "Contact");
							_statsReported = true;

							switch (_groupMessageType)
							{
								case TEXT_MESSAGE:
									
									
									// The recent event is recorded only while the service is
									// bound; the send goes ahead either way.
									if (isBoundToWelnonexService() && getWelnonexService() != null) 
									{
										getWelnonexService().recentsManager().addRecentEvent(RecentItem.RecentEventType.GROUP_SMS, _ring.ringInfo(), title, communicationProperty);
									}
									
									String cominucation = communicationProperty;
									
									// Example: 11 recipients go through
									// GroupMessageUtil.sendSmsGroupMessage and this activity stays
									// open; 10 or fewer get one SMS intent and the activity
									// finishes.
									if (count > GroupMessageActivity.NUMBER_OF_RECIPIENT_FOR_WARNING)
									{
										GroupMessageUtil.sendSmsGroupMessage(GroupMessageActivity.this, cominucation);								
									}
									else
									{
										Intent intent = IntentsUtil.sendSMS(cominucation);
										startActivity(intent);	
										finish();
									}
									
									break;
								case EMAIL_MESSAGE:
									
									if (isBoundToWelnonexService() && getWelnonexService() != null) 
									{
										getWelnonexService().recentsManager().addRecentEvent(RecentItem.RecentEventType.GROUP_EMAIL, _ring.ringInfo(), title, communicationProperty);
									}
										
									// The selected "email to" index goes along with the property
									// values and the sent_via_welnonex text.
									Intent intent = IntentsUtil.sendMail(communicationProperty, null, getString(R.string.sent_via_welnonex), _selectedEmailFieldIndex);
									startActivity(intent);
									finish();
									
									break;
								default:
									break;
							}
						}
						else
						{
							showErrorMessage(getString(R.string.please_select_some_contacts));							
						}
					}
				});

			}
		}

		return true;
	}
	
	

	/**
	 * Only the home item is handled, and it closes the screen; true is returned for every item.
	 */
	@Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        int itemId = item.getItemId();
        switch(itemId)
		{
            case android.R.id.home:
            {
                finish();
                break;
            }
		}
        
        return true;
    }


	@Override
	protected void onServiceReady()
	{
		// request the ring's group message properties through the service
		getWelnonexService().getRingGroupMessageProperties(String.valueOf(_ringId), _ringContactsListener);
		
		// The request goes out before super.onServiceReady; the listener's ring id was fixed in
		// onCreate.
		super.onServiceReady();
	}
	
	/**
	 * Shows the custom Spinner dialog over the group_message_email_to entries with the current
	 * index preselected. A pick rewrites the label and _selectedEmailFieldIndex, which the email
	 * send later reads.
	 */
	private void showMailFieldSelectionDialog() 
	{
				
		Spinner spinner = new Spinner(GroupMessageActivity.this, getResources().getString(R.string.choose_mail), getResources().getStringArray(
				R.array.group_message_email_to), null, _selectedEmailFieldIndex, new OnItemClickListener() 
	    {
          	 public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3)
             {
          		String role = getResources().getStringArray(R.array.group_message_email_to)[position];
          		_emailTo.setText(role+":");
          		_selectedEmailFieldIndex = position;
             }
        }, null);
		
		 spinner.show();

	}
	
	
    @Override
    protected void beforeServiceDetached()
    {
    	super.beforeServiceDetached();
    }
    
    
	/**
	 * First step of the category chain: it stores the category value map and only then requests
	 * the category list. Tabs are therefore built only after the map that onGroupByChanged reads
	 * is stored.
	 */
	protected void rungetCategoriesMapForRing(int ringId)
	{	
		getWelnonexService().getCategoriesMapForRing(ringId, new ICategoryListener() {
			
			@Override
			public void onReceivedCategoriesList(List<Category> categories) {
								
			}
			
			@Override
			public void onReceivedCategories(
					Map<Category, Map<String, List<String>>> categories) {
				_groupByCategoriesValues = categories;
				runGetRingCategories(_ringId);
				Logger.d("GROUP MESSAGE", "_groupByCateogoriesValues is ready");
			}
		});
	
	}
    
	
	/**
	 * On a non-empty category list, builds the tabs on the UI thread, each labelled with the
	 * group_by string, a space and the category, and with "All" in front. Category.All is also
	 * inserted at index 0 of the received list, which becomes _groupByCategoriesList, so tab i and
	 * category i match. A null or empty list builds no tabs.
	 */
	protected void runGetRingCategories(final int ringId)
	{	
		getWelnonexService().getRingCategories(ringId, new ICategoryListener() {
			
			@Override
			public void onReceivedCategoriesList(final List<Category> categories) {
				
				final String groupBy = GroupMessageActivity.this.getString(R.string.group_by); 
				
		        if (categories != null && categories.size() > 0)
		        {
			        GroupMessageActivity.this.runOnUiThread(new Runnable()
			        {
						@Override
						public void run()
						{
				        	_groupByCategoriesList = categories;
							
							ArrayList<String> categoriesArrayList = new ArrayList<String>();
							for (Category category : categories)
							{
								categoriesArrayList.add(groupBy + " " + category.toString());
							}
							_groupByCategoriesList.add(0, Category.All);
							categoriesArrayList.add(0, Category.All.toString());			
							
							_groupByTabControl.createTabs(categoriesArrayList.toArray(new String[categoriesArrayList.size()]));
							// Tab 0 is All, which matches the view already shown after the
							// contacts update; saved choices are applied next.
							_groupByTabControl.setSelectedTab(0);
							_groupByTabControl.setOnTabSelectedListener(new OnTabSelectedListener() {
								
								@Override
								public void onTabSelected(int which) {
									onGroupByChanged(which);
								}
							});
							
							// This runs on the UI thread, so the runOnUiThread call inside
							// executes at once.
							setSavedCategoryAndGroup();
			
						}
			        });
		        }
			}
			
			@Override
			public void onReceivedCategories(Map<Category, Map<String, List<String>>> categories)
			{
				getWelnonexService().getCategoriesMapForRing(ringId, null);
			}
		});
	}

	   
	public void refreshPagingExpandableListViewGroupIndicator(int posotion, int resource)
	{
		LayoutInflater infalInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = (View)infalInflater.inflate(R.layout.group_message_group_layout, null);
		
		if(v != null)
		{
			ImageView arrow = (ImageView)v.findViewById(R.id.group_message_group_arrow_image_view);
			if(arrow != null)
				arrow.setBackgroundResource(resource);
		}		
	}
	
	
	/**
	 * A dialog still showing when the activity is destroyed would leak its window, so it is
	 * dismissed first.
	 */
	@Override
	protected void onDestroy() {
		if(_progressDialog != null && _progressDialog.isShowing())
			_progressDialog.dismiss();
		super.onDestroy();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) 
	{
		super.onActivityResult(requestCode, resultCode, data);
		
		// Only a RESULT_OK from the ring details screen finishes this activity; every other result
		// is ignored.
		if (resultCode == RESULT_OK && requestCode == RING_DETAILS_ACTIVITY)
		{
			finish();
		}			
	}


	/**
	 * 
	 * Sets last category and last group if exist.
	 */
	private void setSavedCategoryAndGroup() 
	{
		// The saved category name for this ring is matched by enum name against
		// _groupByCategoriesList, and its index is also the tab index. Nothing happens when no
		// name is saved or the category is no longer offered.
		String lastCategoryName = _sp.getLastGroupingCategoryName(_ringId);
		int categoryPosition = -1;
		Category lastCategory = null;
		int idx = 0;
		if(lastCategoryName != null && _groupByCategoriesList != null)
		{
			for(Category category : _groupByCategoriesList)
			{
				if(category.name().equals(lastCategoryName))
				{
					categoryPosition = idx;
					lastCategory = category;
					break;
				}
				idx++;
			}
		}
		
		if(categoryPosition != -1)
		{
			final int position = categoryPosition;
			final Category category = lastCategory;
			runOnUiThread(new Runnable() {
				
				@Override
				public void run() {
					// Grouping is applied first so that _groupCategoriesArrayList holds the
					// display names the saved group is searched in. Expanding that group then
					// collapses the others through the expand listener.
					onGroupByChanged(position);
					_groupByTabControl.setSelectedTab(position);
					// All has only its single group, which onGroupByChanged already expanded, so
					// no saved group name is looked up.
					if(category != Category.All)
					{
						String lastGroupName = _sp.getLastGroupingGroupName(_ringId, category);
						int groupIndex = _groupCategoriesArrayList.indexOf(lastGroupName);
						if(groupIndex != -1)
						{
							_expandableListView.expandGroup(groupIndex);
						}
					}
				}
			});
		}
	}


	/**
	 * Takes this ring's contacts, merges them into _ringEntryContactsMap, shows them as the sorted
	 * "All" group and dismisses the progress dialog, also when processing fails.
	 */
	public class RingContactsListener extends RingContactsUpdateListener
	{

		public RingContactsListener(int ringIdToListenTo)
		{
			super(ringIdToListenTo);
		}

		@Override
		public void onRingContactsChanged(RingContacts contacts)
		{
			try
			{
				// The category chain is started before the contacts below are merged.
				rungetCategoriesMapForRing( _ring.getId());
				
				// Contacts are keyed by id, so a contact in several entries appears once, and the
				// last one seen replaces the earlier ones. The map is not cleared here, so
				// contacts from earlier updates remain. Null entries, null contact arrays and null
				// contacts are skipped.
				for (int i = 0; contacts.getEntries() != null && i < contacts.getEntries().length; i++)
				{
					RingEntry ringEntry = contacts.getEntries()[i];
					
					if (ringEntry != null )
					{
						RingEntryContact[]  ringEntryContact = ringEntry.contacts;
						if (ringEntryContact != null)
						{
						
							for (int j = 0; j < ringEntryContact.length; j++)
							{
								if (ringEntryContact[j] != null)
								{
									_ringEntryContactsMap.put(ringEntryContact[j].id, ringEntryContact[j]);
								}
							}
						}
					}	
				}
				
				Collection<RingEntryContact> allRecs =_ringEntryContactsMap.values();
				if (allRecs != null && allRecs.size() > 0)
				{
			 		_ringEntriesContacts = allRecs.toArray(new RingEntryContact[allRecs.size()]);
				}
				
				// A sorting failure is only logged, and the array is used in whatever order it
				// has.
				try
				{
					//sort the map values
					Arrays.sort(_ringEntriesContacts, new Comparator<RingEntryContact>()
					{
						@Override
						public int compare(RingEntryContact entry1, RingEntryContact entry2)
						{

							return entry1.title(entry1).compareToIgnoreCase(entry2.title(entry2));
						}
					});
				}
				catch (Exception e)
				{
					Logger.d("DEBUG", "Error sorting ring entires array");
				}
				
				// The "All" list is replaced rather than appended to, so each update shows the
				// current map contents once.
				_allContactsList.clear();
				_allContactsList.add(new ArrayList<RingEntryContact>( Arrays.asList(_ringEntriesContacts)));
		        
		        // The adapter returns to the "All" data with every group expanded, whichever tab
		        // is selected.
		        if (_groupMessageAdapter != null)
				{
					runOnUiThread(new Runnable() 
					{
						@Override
						public void run() 
						{
							_groupMessageAdapter.setAdapterData(_allContactsGroupList, _allContactsList, _groupMessageType, _isGroupby);
							_groupMessageAdapter.notifyDataSetChanged();
							for (int i=0; i < _groupMessageAdapter.getGroupCount(); i++)
								_expandableListView.expandGroup(i);
						}
					});
				}
				
		        
				// Processing ends here. The dialog from onCreate is closed on success here, and on
				// failure in the catch below.
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (_progressDialog != null && _progressDialog.isShowing())
						{
							_progressDialog.dismiss();
						}
					}
				});
				
			}
			catch (Exception e)
			{
				runOnUiThread(new Runnable() 
				{
					@Override
					public void run() 
					{
						if (_progressDialog != null && _progressDialog.isShowing())
						{
							_progressDialog.dismiss();
						}
					}
				});
				
				Logger.e("Text", e,"Noa: Exception: RingInfoListener: onDataObjectReady");
			}						
		}
	}



	@Override
	protected void onResume() 
	{
		// Each resume starts a new visit whose unsent report is still pending.
		_statsReported = false;
		super.onResume();
	}
	
	


	@Override
	protected void onPause()
	{
		// Leaving without a reported send records an unsent event with zero counts.
		if (!_statsReported)
		{
			reportGroupMessageStats(_groupMessageType, _ring.ringInfo(), 0, 0, false, "Contact");
		}
		
		super.onPause();
	}




	public static void reportGroupMessageStats(GroupMessageType messageType, RingInfo ring, int selectedContactsCount, int possibleContactsCount, boolean sent, String from) 
	{
		// -1 stands for the ring id when no RingInfo is given.
		long ringId = -1;
		if (ring != null)
			ringId = ring.id;
		
		reportGroupMessageStats(messageType, ringId, selectedContactsCount, possibleContactsCount, sent, from);
	}

	/**
	 * Builds one statistics event: "Group Email" for EMAIL_MESSAGE and "Group SMS" for any other
	 * type, null included. Sent is stored as "unknown" when true and "no" otherwise, along with
	 * the ring id, both counts and the origin string.
	 */
	public static void reportGroupMessageStats(GroupMessageType messageType, long ringId, int selectedContactsCount, int possibleContactsCount, boolean sent, String from) 
	{
		StatsParams params = new StatsParams();
		params.put("RingId", ringId);
		params.put("NoOfRecipients", selectedContactsCount);
		params.put("NoOfContacts", possibleContactsCount);
		params.put("From", from);
		params.put("Sent", sent ? "unknown" : "no");

		if (messageType == GroupMessageType.EMAIL_MESSAGE)
		{
			Stats.reportStatisticsEvent("Group Email", params);
		}
		else
		{
			Stats.reportStatisticsEvent("Group SMS", params);
		}
	}	
}
