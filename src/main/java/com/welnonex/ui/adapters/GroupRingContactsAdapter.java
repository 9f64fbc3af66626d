/*
 * Feeds an expandable list of contact groups, where each group is a name string and its children
 * are the RingEntryContact list at the same index in a parallel list. setAdapterData supplies both
 * lists, and the child views read them directly. Each child row shows a title, an optional
 * subtitle and a status icon. It also gets an alphabetical letter header and a separator, both
 * worked out from the titles of the neighbouring rows. The group named after Category.All gets an
 * empty header layout, and the adapter records the last expanded group so callers can ask for it.
 */
package com.welnonex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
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

public class GroupRingContactsAdapter extends BaseExpandableListAdapter {

	private Context _context;
	private ArrayList<String> _groupsArrayList;
	/**
	 * Parallel to _groupsArrayList: entry i holds the children of group i.
	 */
	private ArrayList<ArrayList<RingEntryContact>> _ringEntryItemChildren;
	/**
	 * Index of the most recently expanded group, set by onGroupExpanded; -1 means no group has
	 * been expanded yet.
	 */
	private int _expandedGroup=-1;

	public GroupRingContactsAdapter(Context context) {
		this._context = context;
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;

	}

	/**
	 * Stores the given lists by reference and sends no change notification.
	 */
	public void setAdapterData(ArrayList<String> groupsArrayList, ArrayList<ArrayList<RingEntryContact>> ringEntryItemChildren) {
		this._groupsArrayList = groupsArrayList;
		this._ringEntryItemChildren = ringEntryItemChildren;
	}

	/**
	 * True once either list has been supplied, even if the other is still null.
	 */
	public boolean isDataSet(){
		return ((this._groupsArrayList != null) || (this._ringEntryItemChildren != null));
	}

	public int getExpandedGroup(){
		return _expandedGroup;
	}

	public String getExpandedGroupName(){
		if (_expandedGroup!=-1){
			// Null when the recorded index is past the end of the current group list, for example
			// after new data with fewer groups.
			return _groupsArrayList!=null && _expandedGroup<_groupsArrayList.size()?_groupsArrayList.get(_expandedGroup):null;
		}
		return null;
	}

	// expand group listener
	@Override
	public void onGroupExpanded(int groupPosition) {
		_expandedGroup = groupPosition;
		super.onGroupExpanded(groupPosition);
	}


	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object o = null;
		try{
			// Any failure, such as missing data or an index past the end of either list, is logged
			// and yields null instead of throwing.
			o =  this._ringEntryItemChildren.get(groupPosition).get(childPosition);
		}catch (Exception e){
			Logger.e(e, "Failed to get ring entry to show - is it possible the adapter is not synchronized correctly ?");
		}
		return o;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// Ids are the positions themselves, as with getGroupId.
		return childPosition;
	}

	@Override
	public View getChildView(int groupPosition, final int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		String contactTitle, aboveContactTitle = null, nextContactTitle = null;

		final RingEntryContact ringEntryContact = (RingEntryContact) getChild(groupPosition, childPosition);
		contactTitle = ringEntryContact.title(ringEntryContact);

		// The neighbouring titles drive the letter header and the separator below; the first child
		// has no row above, so aboveContactTitle stays null and the header branch is taken.
		if (childPosition > 0) {
			RingEntryContact aboveRingContact = _ringEntryItemChildren.get(groupPosition).get(childPosition - 1);
			aboveContactTitle = aboveRingContact.title(aboveRingContact);
		}

		// The last child has no row below, which leaves nextContactTitle null.
		if (childPosition < getChildrenCount(groupPosition) - 1) {
			RingEntryContact nextRingContact = _ringEntryItemChildren.get(groupPosition).get(childPosition + 1);
			nextContactTitle = nextRingContact.title(nextRingContact);
		}

		// Recycled rows keep the content of the row they last showed, which is why the visibility
		// of each part is reset below.
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) this._context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.ring_contacts_item,
					null);
		}

		TextView titleTextView = (TextView) convertView
				.findViewById(R.id.ring_contact_title);
		TextView subtitleTextView = (TextView) convertView
				.findViewById(R.id.ring_contact_sub_title);
		LinearLayout groupNameLayout = (LinearLayout) convertView
				.findViewById(R.id.group_name_layout);
		TextView groupNameTextView = (TextView) convertView
				.findViewById(R.id.group_name_text_view);
		ImageView hasRingOrWelnonexImage = (ImageView) convertView
				.findViewById(R.id.has_ring_or_welnonex_image);
		try{
			titleTextView.setText(contactTitle);
		}catch (Exception e) {
			Logger.w(e, "Failed on set contact title");
		}

		// Icon priority: the current user's own entry comes first, then Welnonex without a ring,
		// then both; a contact with a ring but no Welnonex, or with neither, shows no icon.
		if (ringEntryContact.userId == WelnonexApplication.getCurrentUserId()) {
			hasRingOrWelnonexImage.setImageDrawable(_context.getResources()
					.getDrawable(R.drawable.ring_contacts_you));
			hasRingOrWelnonexImage.setVisibility(View.VISIBLE);
		} else if (!ringEntryContact.hasRing() && ringEntryContact.hasWelnonex()) {
			hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_has_welnonex));
			hasRingOrWelnonexImage.setVisibility(View.VISIBLE);
		} else if(ringEntryContact.hasWelnonex() && ringEntryContact.hasRing()) {
			hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_has_ring));
			hasRingOrWelnonexImage.setVisibility(View.VISIBLE);
		} else {
			hasRingOrWelnonexImage.setVisibility(View.GONE);
		}

		final View seperatorView = convertView.findViewById(R.id.list_item_seperator);
		// A null or empty subtitle hides the subtitle view; otherwise the subtitle is shown
		// trimmed.
		if (ringEntryContact.subTitle(ringEntryContact) == null
				|| ringEntryContact.subTitle(ringEntryContact).equals("")) {
			subtitleTextView.setVisibility(View.GONE);
		} else {
			subtitleTextView.setVisibility(View.VISIBLE);
			try{
				subtitleTextView.setText(ringEntryContact.subTitle(ringEntryContact).trim());
			}catch (Exception e) {
				Logger.w(e, "Failed on set sub title ");
			}
		}
		try{

			// A letter header appears for the first child, or when the first character differs
			// case-insensitively from the row above; for example, titles Adam, anna, Bob give
			// headers A, none and B.
			if(aboveContactTitle == null || (contactTitle!=null && aboveContactTitle!= null && contactTitle.toLowerCase().charAt(0) != aboveContactTitle.toLowerCase().charAt(0))) {
				String letter = String.valueOf(contactTitle.charAt(0));
				// A title starting with a space gets no header.
				if (letter != null && !letter.equals(" ")){
					letter = letter.toUpperCase();
					groupNameLayout.setVisibility(View.VISIBLE);
					groupNameTextView.setText(letter);
				}
				else
				{
					groupNameLayout.setVisibility(View.GONE);
					//in case letter is ' ' we must hide the first divider
					seperatorView.setVisibility(View.GONE);
				}
			} else {
				groupNameLayout.setVisibility(View.GONE);
			}

		}catch (Exception e) {
			Logger.w(e, "Failed on set list item title");
		}


		//mark whether we are on the last item in group or not.
		try{
			// The separator is hidden at the end of a letter run or at the end of the group: with
			// Adam, anna, Bob it shows under Adam, hides under anna because the next title starts
			// with b, and hides under Bob as the last child.
			if ((nextContactTitle != null && contactTitle.toLowerCase().charAt(0) != nextContactTitle.toLowerCase().charAt(0))|| isLastChild) {
				seperatorView.setVisibility(View.GONE);
			} else {
				seperatorView.setVisibility(View.VISIBLE);
			}
		}catch (Exception e) {
			Logger.w(e, "Failed on set letter separeito ");
		}


		return convertView;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		try{
			// Missing data or an out-of-range position is swallowed and reported as zero children.
			size = this._ringEntryItemChildren.get(groupPosition).size();
		}catch (Exception e){
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		// Null when no data is set or the position is past the end.
		return _groupsArrayList!=null && groupPosition<_groupsArrayList.size()? _groupsArrayList.get(groupPosition) : null;
	}

	@Override
	public int getGroupCount() {
		return _groupsArrayList!=null? _groupsArrayList.size(): 0;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		String group = (String) getGroup(groupPosition);

		// The Category.All group gets a freshly inflated empty layout and returns at once, so it
		// shows no name or arrow.
		if (group != null && group.equals(Category.All.name())){
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.group_top_empty_layout, null);
			return convertView;
		}

		// All other groups inflate group_layout anew on each call rather than reusing convertView.
		if (group == null || !group.equals(Category.All.name())){
			LayoutInflater infalInflater = (LayoutInflater) this._context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.group_layout,null);
		}

		TextView groupName = (TextView) convertView.findViewById(R.id.group_name_text_view);
		ImageView groupArrow = (ImageView) convertView.findViewById(R.id.group_arrow_image_view);

		// The arrow points up while the group is expanded and down while it is collapsed.
		if (isExpanded) {
			groupArrow.setBackgroundResource(R.drawable.contact_group_arrow_up);
		} else {
			groupArrow.setBackgroundResource(R.drawable.contact_group_arrow_down);
		}

		// The literal group name Other is replaced by the localized group_other string; every
		// other name is shown as given.
		if(group.equals("Other")){
			groupName.setText(WelnonexApplication.getApplication().getResources().getString(R.string.group_other));
		}
		else{
			groupName.setText(group);
		}

		if(group!=null && group.equals(Category.All.name())){
			convertView.setVisibility(View.GONE);
			groupArrow.setVisibility(View.GONE);
			convertView.setClickable(false);
			((ExpandableListView) parent).expandGroup(groupPosition);

		}
		else{
			convertView.setVisibility(View.VISIBLE);
			groupArrow.setVisibility(View.VISIBLE);
		}
		return convertView;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

}
