/*
 * Backs an expandable contact picker: named groups each hold a list of contacts, and every contact
 * the checker accepts gets a checkbox whose state lives in a map keyed by the contact.
 * setAdapterData must run before rows are drawn; it pairs group names and contact lists by index
 * and derives each group's checked state from the contact map. Row, checkbox and group clicks
 * update that map, a running selected count and the select-all flags, then report counts and
 * labels to the registered listener and refresh the list. setSelectAllValue and the getters work
 * on the same map, so counts reflect only selectable contacts.
 */
package com.welnonex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.Category;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class RingContactsSelectorAdapter extends BaseExpandableListAdapter {

	private static final String TAG = "ring_contacts_selector";
	/**
	 * Running count of checked contacts, moved up or down by each click and set outright by
	 * setSelectAllValue; compared against _countOfCheckBox to decide the select-all state.
	 */
	private int _selectedContactsCount = 0;
	/**
	 * Number of selectable contacts, counted once when the selection map is first built and not
	 * recomputed when setAdapterData is called again.
	 */
	private int _countOfCheckBox = 0;
	/**
	 * Returned by getTotalSelectedContactsCount when counting the map throws.
	 */
	private int _countChildGroup = 0;
	/**
	 * Checked state per contact; only contacts the checker accepts are keys, so a lookup for any
	 * other contact returns null, which the row code reads as having no checkbox state.
	 */
	private HashMap<RingEntryContact, Boolean> _contactIdCheckBoxSelected;
	/**
	 * Checked state per group name; a group with no selectable contacts gets no entry from
	 * setAdapterData.
	 */
	private HashMap<String, Boolean> groupCheckBoxSelected;
	private Context _context;
	private ArrayList<String> _groupsArrayList;
	private ArrayList<ArrayList<RingEntryContact>> _ringEntryItemChildren;
	private IOnSelectedContactsCountChangeListener _onSelectedContactsCountChangeListener;
	/**
	 * When null, every contact counts as selectable.
	 */
	private ContactSelectableChecker _selectableChecker = null;
	/**
	 * Set together with _selectedAll by the click handlers; this one also gates the group-click
	 * SelectedAllGroup call and the row binding branch, while _selectedAll is what is passed to
	 * the listener.
	 */
	private boolean _isSelectedAll;
	private boolean _selectedAll;
	

	@Override
	public boolean areAllItemsEnabled() {
		return true;
	}

	/**
	 * The selection map stays null until setAdapterData receives at least one contact list.
	 */
	public RingContactsSelectorAdapter(Context context, ContactSelectableChecker sc) {
		_context = context;
		_selectableChecker = sc;
		_contactIdCheckBoxSelected = null;
	}

	/**
	 * Both lists are kept as given, and index i of the group names must match index i of the
	 * contact lists. The selection map is built only on the first call with non-empty data; later
	 * calls keep earlier selections and the selectable total, but group states are rebuilt every
	 * time.
	 */
	public void setAdapterData(ArrayList<String> groupsArrayList, ArrayList<ArrayList<RingEntryContact>> ringEntryItemChildren) {
		_groupsArrayList = groupsArrayList;
		_ringEntryItemChildren = ringEntryItemChildren;
		if(_ringEntryItemChildren != null && _ringEntryItemChildren.size() > 0) {
			Logger.d(TAG, "Initializating Adapter");
			if(_contactIdCheckBoxSelected == null) {
				_contactIdCheckBoxSelected = new HashMap<RingEntryContact, Boolean>();
				for(int i = 0; i < ringEntryItemChildren.size(); i++) {
				  for(int j = 0; j < ringEntryItemChildren.get(i).size(); j++) {
                      // Contacts the checker rejects never enter the map, so they are never
                      // counted or selected.
                      boolean isSelectable = selectableContact(ringEntryItemChildren.get(i).get(j));
                        if(isSelectable) {
                        	_contactIdCheckBoxSelected.put(ringEntryItemChildren.get(i).get(j), false);		
                           _countOfCheckBox++;
                        }
				  }				
				}
				
			
			}
           // a group is checked only while none of its selectable contacts is unchecked
           groupCheckBoxSelected = new HashMap<String, Boolean>();
           // The labelled continue moves to the next group as soon as an unchecked contact is
           // found, which is why it advances i itself; groups scanned to the end advance at the
           // bottom. Example: states true, false, true give true, then false, and the third
           // contact is never read.
           int i = 0;
    	  label :
          while (i < _ringEntryItemChildren.size()) {
           for(int j = 0; j <  _ringEntryItemChildren.get(i).size(); j++) {
    		 try {
    		  // Null here means a contact without a checkbox, which leaves the group state
    		  // untouched.
    		  Boolean contactSelected = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(i).get(j));
    		  if(contactSelected != null) 
    		  {
                   
    			if(contactSelected==false)
    			{
    				groupCheckBoxSelected.put(_groupsArrayList.get(i), false);
    				i++;
    				continue label ;
    			}
    			else {
    				groupCheckBoxSelected.put(_groupsArrayList.get(i), true);
				}
    		  }
    		 } catch (Exception e) {
    			 Logger.d("DEBUG", "Failed on set check boxes selection");
    		 }
    		 
           }
           i++;
          } 

		}
	}

	@Override
	public void onGroupExpanded(int groupPosition) {

		super.onGroupExpanded(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {

		// Throws when the data is unset or either index is out of range.
		return _ringEntryItemChildren.get(groupPosition).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {

		// Only the position inside the group, so children of different groups share ids.
		return childPosition;
	}

	/**
	 * Builds one contact row: the titles of the rows above and below decide the letter header and
	 * separator, the icon reflects the contact's ring and welnonex flags, and click listeners are
	 * attached on every call, so a recycled view gets listeners bound to its new position.
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, final boolean isLastChild, View convertView, ViewGroup parent) {
		
		String contactTitle 		= null;
		String aboveContactTitle 	= null;
		String nextContactTitle 	= null;

		getChild(groupPosition, childPosition);
		final RingEntryContact ringEntryContact = (RingEntryContact)getChild(groupPosition, childPosition);
		 contactTitle = ringEntryContact.title(ringEntryContact);

		// The first child has no row above, which later forces a letter header.
		if(childPosition > 0) {
			RingEntryContact aboveRingContact = _ringEntryItemChildren.get(groupPosition).get(childPosition - 1);
			 aboveContactTitle = aboveRingContact.title(aboveRingContact);
		}

		// The last child has no next row, which leaves nextContactTitle null.
		if(childPosition < getChildrenCount(groupPosition) - 1) {
			RingEntryContact nextRingContact = _ringEntryItemChildren.get(groupPosition).get(childPosition + 1);
			 nextContactTitle = nextRingContact.title(nextRingContact);
		}
		// An empty title counts as no title, so no first letter is read from it.
		if ("".equals(contactTitle)) contactTitle = null;
		if ("".equals(aboveContactTitle)) aboveContactTitle = null;
		if ("".equals(nextContactTitle)) nextContactTitle = null;

		// A recycled row is reused as is; only a missing one is inflated.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			convertView = infalInflater.inflate(R.layout.group_message_ring_contacts_item, null);
		}

		final View seperatorView 			= convertView.findViewById(R.id.list_item_seperator);
		final TextView titleTextView 		= (TextView) convertView.findViewById(R.id.group_message_contact_title);
		final TextView subtitleTextView 	= (TextView) convertView.findViewById(R.id.group_message_contact_sub_title);
		final CheckBox checkBox 			= (CheckBox) convertView.findViewById(R.id.group_message_contact_check_box);
		final LinearLayout groupNameLayout 	= (LinearLayout)convertView.findViewById(R.id.group_name_layout);
		final TextView groupNameTextView 	= (TextView) convertView.findViewById(R.id.group_name_text_view);
		final ImageView hasRingOrWelnonexImage = (ImageView)convertView.findViewById(R.id.has_ring_or_welnonex_image);
		
		// Toggles the contact from the stored map value rather than from the box itself, keeping
		// map and count in step.
		checkBox.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				try 
				{
					// Unboxing throws for a contact missing from the map; the catch below logs it
					// and nothing changes.
					boolean isChecked = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition));
					ArrayList<RingEntryContact> 	contacts = _ringEntryItemChildren.get(groupPosition);
					RingEntryContact 				contact = contacts.get(childPosition);
					boolean newStatus = isChecked ? false : true;
					_contactIdCheckBoxSelected.put(contact, newStatus);
					
					 if(newStatus)
						 _selectedContactsCount++;
					 else 
					    _selectedContactsCount--;

					// The label and SelectedAll calls below use the listener without a null check,
					// so a listener is expected to be registered before rows are clicked.
					if(_onSelectedContactsCountChangeListener != null)
							_onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);
							
					// Example: with 5 selectable contacts, 4 checked shows the select-all label
					// and clears both flags, while 5 checked shows select-none and sets them.
					if(_selectedContactsCount < _countOfCheckBox)
					{
							_onSelectedContactsCountChangeListener.setTextSelect(v.getResources().getString(R.string.select_all));
							_selectedAll =false;
							_isSelectedAll = false;
					}
					else
					{
							_onSelectedContactsCountChangeListener.setTextSelect(v.getResources().getString(R.string.select_none));
							_selectedAll =true;
							_isSelectedAll = true;
					}
					
										
					_onSelectedContactsCountChangeListener.SelectedAll(_selectedAll);
							
					// Recomputes this group's checked state from the map and refreshes the list.
					setSelectValuesByChild(groupPosition,childPosition, !isChecked);
 				
					
				} 
				catch (Exception e) {
					Logger.e(TAG, e, "Failed on check box press  on position - Group : " + groupPosition + " child : " + childPosition);
				}
			}});

		// The current user's own entry gets its own icon, ahead of the ring and welnonex checks.
		if(ringEntryContact.userId == WelnonexApplication.getCurrentUserId()) {
			hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_you));
			hasRingOrWelnonexImage.setVisibility(View.VISIBLE);
		}
		else {
			// Welnonex without ring shows the welnonex icon, both flags show the ring icon, and
			// any other mix, including ring without welnonex, hides the icon.
			if(!ringEntryContact.hasRing() && ringEntryContact.hasWelnonex()) {
				hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_has_welnonex));
				hasRingOrWelnonexImage.setVisibility(View.VISIBLE);
			}
			else if(ringEntryContact.hasWelnonex() && ringEntryContact.hasRing()){
				hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_has_ring));
				hasRingOrWelnonexImage.setVisibility(View.VISIBLE);
			}
			else {
				hasRingOrWelnonexImage.setVisibility(View.GONE);
			}
		}

		titleTextView.setText(ringEntryContact.title(ringEntryContact));

		String subTitle = ringEntryContact.subTitle(ringEntryContact);
		subtitleTextView.setText(subTitle);
	
		// Only a null subtitle hides the line; an empty string still leaves it visible.
		if(subTitle != null) {
			subtitleTextView.setVisibility(View.VISIBLE);
		}
		else {
			subtitleTextView.setVisibility(View.GONE);
		}
		// Selectable rows show a checkbox bound to the map; others get an invisible box and a row
		// that ignores clicks.
		boolean isSelectable = selectableContact(ringEntryContact);
		if(isSelectable) {
			if(checkBox.getVisibility() != View.VISIBLE) {
				checkBox.setVisibility(View.VISIBLE);
			}

			if(_contactIdCheckBoxSelected != null) {
					// Both branches show the contact's stored state; this one writes the same
					// value back and has no null guard, while the other skips contacts missing
					// from the map.
					if(_isSelectedAll && (_selectedContactsCount < _countOfCheckBox))
					{
						_contactIdCheckBoxSelected.put(_ringEntryItemChildren.get(groupPosition).get(childPosition), _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition)));
						checkBox.setChecked(_contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition)));
					}
					else 
					 try {
					  Boolean result = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition));
					  if(result != null) 					
						checkBox.setChecked(result);
					 } catch (Exception e) {
						 Logger.d("DEBUG", "Failed on initialize group_message_contact_check_box ");
					 }

			}

			// Lets a tap anywhere on the row act like a checkbox tap.
			final LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.item_layout);
			itemLayout.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					
					try {
//** person view clicked
		     Boolean result = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition));
   				  // Null means the contact has no map entry; the tap is only logged.
   				  if(result != null) {
   					  boolean isChecked;
				    if(_contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition))==false)
				    {
				    isChecked = true;
				    } 
				    else{
				    	isChecked = false;					
				    }	
				    // The row tap did not touch the box, so its checked state is set here from the
				    // new map value.
				    _contactIdCheckBoxSelected.put(_ringEntryItemChildren.get(groupPosition).get(childPosition), isChecked);
					checkBox.setChecked(_contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition)));		
				 // The count follows the new state: checking adds one, unchecking removes one.
				 if(_contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition)))
					 _selectedContactsCount++;
				 else 
					 _selectedContactsCount--;

					if(_onSelectedContactsCountChangeListener != null)
						_onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);
					
					if(_selectedContactsCount < _countOfCheckBox)
					{
						_onSelectedContactsCountChangeListener.setTextSelect(v.getResources().getString(R.string.select_all));
						_selectedAll =false;
						_isSelectedAll = false;
					}
					else
					{
						_onSelectedContactsCountChangeListener.setTextSelect(v.getResources().getString(R.string.select_none));
						_selectedAll =true;
						_isSelectedAll = true;
					}
									
					_onSelectedContactsCountChangeListener.SelectedAll(_selectedAll);
						
						
					// Group state is recomputed from the map, so the third argument's value does
					// not change the outcome there.
					setSelectValuesByChild(groupPosition,childPosition, !isChecked);
				 	 } 	
		       else
		       Logger.d(TAG, "ERRRRRRRRRRRRRRRRRRRRRRRRRRROR - We should not be here! - line item listener where there is no check box !");
		   
  } catch (Exception e) {
	      Logger.d("DEBUG", "Failed on list item click ");
   } 	
		   	
				}
			});

		}
		else {
			// INVISIBLE rather than GONE keeps the row's layout the same as selectable rows.
			checkBox.setVisibility(View.INVISIBLE);
			convertView.findViewById(R.id.item_layout).setClickable(false);
		}

		// A letter header is shown when this is the group's first row or when its first letter,
		// ignoring case, differs from the row above.
		if(aboveContactTitle == null ||
			(contactTitle != null && contactTitle.toLowerCase().charAt(0) != aboveContactTitle.toLowerCase().charAt(0))) {
			// The letter comes from the unlowered title and is then uppercased; a null title gives
			// an empty header. Example: "alice" under "Bob" shows "A".
			String letter = contactTitle == null ? "" : String.valueOf(contactTitle.charAt(0));
			if(letter != null) {
				letter = letter.toUpperCase();
			}
			groupNameLayout.setVisibility(View.VISIBLE);
			groupNameTextView.setText(letter);
		}
		else {
			groupNameLayout.setVisibility(View.GONE);
		}

		// Example: "Anna" followed by "Ben" hides the separator, "Anna" followed by "Adam" shows
		// it, and the last child never shows one; a null next title on a middle row leaves it
		// visible.
		if((nextContactTitle != null && (contactTitle == null || contactTitle.toLowerCase().charAt(0) != nextContactTitle.toLowerCase().charAt(0))) || isLastChild) {
			seperatorView.setVisibility(View.GONE);
		}
		else {
			seperatorView.setVisibility(View.VISIBLE);
		}

		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {

		// Returns 0 when the data is unset or the group index is out of range, since the exception
		// is swallowed.
		int size = 0;
		try 
		{
			size = _ringEntryItemChildren.get(groupPosition).size();
		} 
		catch (Exception e) 
		{

		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {

		// Null for unset data or an index at or past the end.
		return _groupsArrayList != null && groupPosition < _groupsArrayList.size() ? _groupsArrayList.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {

		return _groupsArrayList != null ? _groupsArrayList.size() : 0;
	}

	@Override
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	/**
	 * The group named after Category.All gets a fresh empty layout; any other group gets a freshly
	 * inflated header with name, arrow and a checkbox, because the condition below holds for every
	 * group reaching that branch.
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		View ret;
		String group = (String) getGroup(groupPosition);
		if (group != null && group.equals(Category.All.name())) 
		{
			LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
			ret = infalInflater.inflate(R.layout.group_top_empty_layout, null);
		} 
		else 
		{
			if (group == null || !group.equals(Category.All.name())) 
			{
				LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(android.content.Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.group_message_group_layout, null);
			}

			TextView groupName = (TextView) convertView.findViewById(R.id.group_message_group_name_text_view);
			ImageView groupArrow = (ImageView) convertView.findViewById(R.id.group_message_group_arrow_image_view);

			if (isExpanded) {
				groupArrow.setBackgroundResource(R.drawable.contact_group_arrow_up);
			} else {
				groupArrow.setBackgroundResource(R.drawable.contact_group_arrow_down);
			}

			// The "Other" group shows its localized name instead of the raw key.
			if (group.equals("Other")) {
				groupName.setText(WelnonexApplication.getApplication().getResources().getString(R.string.group_other));
			} else {
				groupName.setText(group);
			}
			CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.group_message_group_check_box);
			// Checking a group counts only its selectable contacts whose state actually changes,
			// then writes their states and the group's own state. Example: 3 selectable contacts
			// with 1 checked; checking the group adds 2 to the count.
			checkBox.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (_groupsArrayList != null) {
						String group = _groupsArrayList.get(groupPosition);
						// Unboxing throws for a group with no map entry, which happens when it has
						// no selectable contacts; such a group's box is kept invisible below.
						boolean isChecked = groupCheckBoxSelected.get(group);
						boolean newCheckedStatus = isChecked ? false : true;
						// Uses the flag as it stood before this click.
						if(_isSelectedAll)
                        _onSelectedContactsCountChangeListener.SelectedAllGroup(newCheckedStatus);
						for(int i = 0; i<  _ringEntryItemChildren.get(groupPosition).size(); i++)   
						{
							boolean isSelectable = selectableContact(_ringEntryItemChildren.get(groupPosition).get(i));
							if(isSelectable) 					
							{
								boolean memberOfGroup = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(i));
							if(newCheckedStatus==true && memberOfGroup!=true)
								_selectedContactsCount++;
							else if(newCheckedStatus==false && memberOfGroup==true) 
								_selectedContactsCount--;
							}
							// Rechecked after every child, so the value after the last child
							// decides; an empty group leaves both flags as they were.
							if(_selectedContactsCount < _countOfCheckBox)
							{
								
								_selectedAll =false;
								_isSelectedAll = false;
							}
							else
								{
								_selectedAll =true;
								_isSelectedAll = true;
							}  
						 }
						// Must follow the count loop, which compares each contact's old state
						// before it is overwritten here.
						setSelectValuesByGroup(groupPosition, newCheckedStatus);
						groupCheckBoxSelected.put(_groupsArrayList.get(groupPosition), newCheckedStatus);
						_onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);
						_onSelectedContactsCountChangeListener.SelectedAll(_selectedAll);					
					}
				}
			});

			if (group == null || !group.equals(Category.All.name())) {
				convertView.setVisibility(View.VISIBLE);
				// Hides the box for each unselectable contact until the first selectable one shows
				// it. Example: unselectable, unselectable, selectable ends visible; an empty group
				// leaves the box as inflated.
				for(int i = 0; i <  _ringEntryItemChildren.get(groupPosition).size(); i++) {
					boolean isSelectable = selectableContact(_ringEntryItemChildren.get(groupPosition).get(i));
					if(isSelectable) {
						checkBox.setVisibility(View.VISIBLE);
						break;
					}

					checkBox.setVisibility(View.INVISIBLE);
				}

				groupArrow.setVisibility(View.VISIBLE);

				try {
				   // A group without an entry keeps the checkbox state of the freshly inflated
				   // layout.
				   Boolean result = groupCheckBoxSelected.get(_groupsArrayList.get(groupPosition));					        
				     if(result != null)				    					
                       checkBox.setChecked(result);	
				  } catch (Exception e) {
					Logger.d("DEBUG", "Failed on setChecked ");
				}
				

			} else {

				convertView.setVisibility(View.GONE);
				checkBox.setVisibility(View.GONE);
				groupArrow.setVisibility(View.GONE);
				convertView.setClickable(false);
				ExpandableListView mExpandableListView = (ExpandableListView) parent;
				mExpandableListView.expandGroup(groupPosition);
			}

			ret = convertView;
		}
		return ret;
	}

	@Override
	public boolean hasStableIds() {

		return true;
	}

	@Override
	public boolean isChildSelectable(int arg0, int arg1) {
		return true;
	}


	/*
	 * Select All CheckBox
	 */
	public void setSelectAllValue(boolean isChecked) {

		// Sets every contact and every group to one state and jumps the count to 0 or the full
		// total, so no per-item counting is needed. It leaves _selectedAll unchanged and calls
		// onChange on the listener without a null check.
		if(_contactIdCheckBoxSelected != null) {
			Iterator<RingEntryContact> myVeryOwnIterator = _contactIdCheckBoxSelected.keySet().iterator();

			if(_contactIdCheckBoxSelected != null) {
				while(myVeryOwnIterator.hasNext()) {
					RingEntryContact key = myVeryOwnIterator.next();

					_contactIdCheckBoxSelected.put(key, isChecked);
				}
				// Gives every group an entry, including groups with no selectable contacts, which
				// setAdapterData leaves out.
				for (int i = 0; i < _groupsArrayList.size(); i++)
					groupCheckBoxSelected.put(_groupsArrayList.get(i), isChecked);	
				
				if(isChecked==false)
					_selectedContactsCount = 0;
				else
					_selectedContactsCount = _countOfCheckBox;

				// Normally matches isChecked, but with 0 selectable contacts clearing still gives
				// 0 == 0 and sets the flag.
				if(_selectedContactsCount == _countOfCheckBox)
				  _isSelectedAll = true;
				else
			      _isSelectedAll = false;
				
			
				
			    _onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);

				notifyDataSetChanged();
			}
		}
	}


	/**
	 * Writes the state only for the group's selectable contacts; the selected count and the group
	 * map are left to the caller, as the group-click handler does.
	 */
	public void setSelectValuesByGroup(int groupIndex, boolean isChecked) {

		if(_contactIdCheckBoxSelected != null && _contactIdCheckBoxSelected != null) {
			// Throws for an out-of-range group index.
			ArrayList<RingEntryContact> entryContactsByGroup = _ringEntryItemChildren.get(groupIndex);

			if(entryContactsByGroup != null) {
				for (int i = 0; i < entryContactsByGroup.size(); i++) {
					if(selectableContact(entryContactsByGroup.get(i)))
					_contactIdCheckBoxSelected.put(entryContactsByGroup.get(i), isChecked);			
					
				}
			}

			notifyDataSetChanged();
		}
	}

	/**
	 * Recomputes the group's checked state by walking its contacts in order and stops at the first
	 * unchecked one; contacts without a map entry are skipped, and a group with none gets no entry
	 * written.
	 */
	public void setSelectValuesByChild(int groupIndex, int chiledIndex, boolean isChecked)
	{
             if(_contactIdCheckBoxSelected != null && _contactIdCheckBoxSelected != null) 
             {
		     ArrayList<RingEntryContact> entryContactsByGroup = _ringEntryItemChildren.get(groupIndex);

		      if(entryContactsByGroup != null)
		      {
		    	  for (int j = 0; j < _ringEntryItemChildren.get(groupIndex).size(); j++) 
				   {
				    try 
				    {
					 Boolean result = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupIndex).get(j));
					   if(result != null) 					           
					      if(result==false)
			              {
				             groupCheckBoxSelected.put(_groupsArrayList.get(groupIndex), false);
			                 break;
			              }
				           else
				           	{
				    	      groupCheckBoxSelected.put(_groupsArrayList.get(groupIndex), true);
			                }	  
				    } catch (Exception e) {
		                  Logger.d("DEBUG", "Failed on SetSelectValuesByChild");
				    } 	
				   }
		      }
	              
		     notifyDataSetChanged();
	 
             }
	
      
	}

	// This function will retrieve the recipient ids that have been selected by the caller
	public int[] getSelectedContacts() {
		// Stays null while the selection map has never been built.
		int[] recIds = null;

		if(_contactIdCheckBoxSelected != null) {
			// The array size comes from a separate scan of the map, so it matches the number of
			// true entries filled in below.
			recIds = new int[getTotalSelectedContactsCount()];
			int i = 0;
			// Order follows the map's iteration order, not the order of the lists.
			Iterator<RingEntryContact> myVeryOwnIterator = _contactIdCheckBoxSelected.keySet().iterator();
			while(myVeryOwnIterator.hasNext()) {
				RingEntryContact key = myVeryOwnIterator.next();
				Boolean value = _contactIdCheckBoxSelected.get(key);
				if(value) {
					if(key != null) {
						recIds[i] = key.id;
						i++;
					}
				}
			}
		}

		return recIds;
	}

	/**
	 * Returns the selected contact at the given position in map iteration order. Example: selected
	 * A, B, C in that order give B for index 1; an index past the end returns C, the last selected
	 * seen, and no selection returns null.
	 */
	public RingEntryContact getSelectedContact(int index) {
		RingEntryContact ret = null;
		if(_contactIdCheckBoxSelected != null) {
			int i = 0;
			Iterator<RingEntryContact> myVeryOwnIterator = _contactIdCheckBoxSelected.keySet().iterator();
			if(_contactIdCheckBoxSelected != null) {
				while(myVeryOwnIterator.hasNext()) {
					RingEntryContact key = myVeryOwnIterator.next();
					Boolean value = _contactIdCheckBoxSelected.get(key);
					if(value) {
						ret = key;
						if(i == index) {
							break;
						}

						i++;
					}
				}
			}
		}
		return ret;
	}

	public void setOnSelectedContactsCountChangeListener(IOnSelectedContactsCountChangeListener onSelectedContactsCountChangeListener) {
		_onSelectedContactsCountChangeListener = onSelectedContactsCountChangeListener;
	}

	public int getTotalSelectedContactsCount() 
	{
		int selectedContacts;
		// Counts true entries directly instead of trusting _selectedContactsCount, so it reflects
		// the map even if the running count has drifted.
		if(_contactIdCheckBoxSelected == null) 
			{
			    selectedContacts = 0;
			}
			else 
			{
			   try {

			   selectedContacts = 0;
			   Iterator<RingEntryContact> iteratorSelectedItems = _contactIdCheckBoxSelected.keySet().iterator();
			   while(iteratorSelectedItems.hasNext()) {
				       RingEntryContact key = iteratorSelectedItems.next();
				       Boolean value = _contactIdCheckBoxSelected.get(key);
				       if(value) {
					   selectedContacts++;
				}
			   }
			   } catch (Exception e) {
				Logger.d("DEBUG", "Failed on getTotalSelectedContactsCount");
				selectedContacts = _countChildGroup;
			   }
			   
			
			  }
				return selectedContacts;
	}
	
	

	public int getTotalPossibleContactsCount() {

		// Fixed when the selection map is first built.
		return _countOfCheckBox;
	}

	// Asks the checker whether a contact can be selected; without a checker every contact can
	private boolean selectableContact(RingEntryContact rec) {
		boolean bIsSelectable = true;

		if(_selectableChecker != null) {
			bIsSelectable = _selectableChecker.isSelectable(rec);
		}

		return bIsSelectable;
	}
}
