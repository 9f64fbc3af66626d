/*
 * Shows contact search results grouped by ring in an expandable list, with every group forced
 * open. setData splits a ring-to-contacts map into parallel group and child lists, putting the
 * ring whose id matches ringId first and the rest in their natural sort order. setFilterString
 * stores the lowercased query, and each child row colours the first case-insensitive match of it
 * in the title and the subtitle. Most accessors catch failures, log them with a dump of the
 * current group sizes, and fall back to null or zero.
 */
package com.welnonex.ui.adapters;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingIdentification;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

public class SearchContantsAdapter extends BaseExpandableListAdapter {

	private Context _context;
	/**
	 * Starts as an empty list so that setData can clear the previous lists even on its first call
	 * from the constructor.
	 */
	private List <RingIdentification> _groupsArrayList = new ArrayList<RingIdentification>();
	/**
	 * Parallel to _groupsArrayList: entry i holds the contacts of group i.
	 */
	private List<List<RingEntryContact>> _ringEntryItemChildren = new ArrayList<List<RingEntryContact>>();
	/**
	 * Always lowercase and never null, because setFilterString keeps it that way.
	 */
	private String _filterBy = "";


	public SearchContantsAdapter(Context context, HashMap<RingIdentification,List<RingEntryContact>> contactsByRingMap, int ringId){
		this._context = context;
		setData(contactsByRingMap, ringId);
	}

	@Override
	public boolean areAllItemsEnabled()
	{
		return true;

	}

	@Override
	public void onGroupExpanded(int groupPosition) {
		super.onGroupExpanded(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		Object o = null;
		try{
			o =  this._ringEntryItemChildren.get(groupPosition).get(childPosition);
		}catch (Exception e){
			try{
				// The nested try stops a failure while building the debug dump from hiding the
				// original error.
				Logger.d("SEARCH","Adapter.in crash, Adapter="+this.hashCode()+"_filterBy:["+_filterBy+"] resultSet" + dumpResultStructureInMemory());
			}catch (Exception ex) { Logger.catchAll(ex);}
			Logger.w(e, "Failed on getChild groupPosition: "+groupPosition +" childPosition: "+childPosition);
		}
		return o;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		int size = 0;
		try{
			size = this._ringEntryItemChildren.get(groupPosition).size();
		}catch (Exception e){
			// Logs the group sizes before returning zero for a missing or out-of-range group.
			Logger.d("SEARCH","Adapter.before crash, Adapter="+this.hashCode()+"_filterBy:["+_filterBy+"] resultSet" + dumpResultStructureInMemory());
			Logger.e(e,"SearchContantsAdapter exception on getChildrenCount");
		}
		return size;
	}

	@Override
	public Object getGroup(int groupPosition) {
		Object obj = null;
		try{
			obj = _groupsArrayList.get(groupPosition);
		}catch (Exception e) {
			Logger.w(e, "Failed on get ring contacts");
		}
		return obj;
	}

	@Override
	public int getGroupCount() {
		return _groupsArrayList.size();
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}


	@Override
	public View getGroupView (int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		RingIdentification ring = (RingIdentification) getGroup(groupPosition);
		// A null or empty ring title is shown as a dash.
		String ringName = ring.title;
		if(ringName == null || ringName.equals("")) {
			ringName = "-";
		}
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.search_group_layout, null);
		}

		TextView groupName = (TextView) convertView.findViewById(R.id.search_group_name_text_view);
		groupName.setText(ringName);

		ExpandableListView listView = (ExpandableListView) parent;
		// Every group is expanded whenever its header is drawn, so the results stay open.
		listView.expandGroup(groupPosition);

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		try{
			final RingEntryContact contact = (RingEntryContact) getChild(groupPosition, childPosition);

			if(convertView == null) {
				LayoutInflater infalInflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				convertView = infalInflater.inflate(R.layout.search_contact_item_layout, null);
			}

			TextView titleTextView = (TextView) convertView.findViewById(R.id.ring_contact_title);
			titleTextView.setText(contact.title);
			// Because _filterBy is lowercase, matching against the lowercased title is
			// case-insensitive; for example, the filter an on Dana gives index 1 and colours the
			// characters from 1 to 3.
			int index = contact.title.toLowerCase().indexOf(_filterBy);

			// The blank-filter check matters because indexOf with an empty string returns 0, which
			// would otherwise colour an empty span at the start.
			if (index >= 0 && !_filterBy.trim().equals("")) {
				SpannableString spannableTitle = new SpannableString(contact.title);
				ForegroundColorSpan span = new ForegroundColorSpan(_context.getResources().getColor(R.color.search_word_color));
				spannableTitle.setSpan(span, index, (_filterBy.length() + index), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
				titleTextView.setText(spannableTitle);
			}

			TextView subtitleTextView = (TextView) convertView.findViewById(R.id.ring_contact_sub_title);

			if(contact.subtitle == null || contact.subtitle.equals("")) {
				subtitleTextView.setVisibility(View.GONE);

			} else {
				subtitleTextView.setVisibility(View.VISIBLE);
				subtitleTextView.setText(contact.subtitle);
				// Applies the same first-match highlighting as the title, this time to the
				// subtitle.
				int position =contact.subtitle.toLowerCase().indexOf(_filterBy);
				if (position >= 0 && !_filterBy.trim().equals("")) {
					SpannableString spannableSubtitle = new SpannableString(contact.subtitle);
					ForegroundColorSpan span = new ForegroundColorSpan(_context.getResources().getColor(R.color.search_word_color));
					spannableSubtitle.setSpan(span, position, (_filterBy.length() + position), Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
					subtitleTextView.setText(spannableSubtitle);

				}
			}

			View seperatorView = convertView.findViewById(R.id.search_item_devider);

			// Only the last child of a group hides its divider.
			if(_ringEntryItemChildren.get(groupPosition).size() == childPosition +1){
				seperatorView.setVisibility(View.GONE);
			}
			else{
				seperatorView.setVisibility(View.VISIBLE);
			}
		}catch (Exception ex){
			Logger.w(ex, "**** We should not be here !!!! ");
			Logger.d("SEARCH","Adapter.GetView, Adapter="+this.hashCode()+"_filterBy:["+_filterBy+"] resultSet" + dumpResultStructureInMemory());
		}

		return convertView;
	}

	/**
	 * Only stores the query; the rows pick it up the next time they are drawn.
	 */
	public void setFilterString(String filter){

		if(filter != null ){
			this._filterBy = filter.toLowerCase();
		} else {
			this._filterBy = "";
		}
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	public void setData(HashMap<RingIdentification,List<RingEntryContact>> contactsByRingMap, int ringId){
		Logger.d("SEARCH","Adapter.setData, Adapter="+this.hashCode()+"_filterBy:["+_filterBy+"] resultSet" + dumpResultStructure(contactsByRingMap));
		ArrayList <RingIdentification> groupsArrayList = new ArrayList<RingIdentification>();
		ArrayList<List<RingEntryContact>> ringEntryItemChildren = new ArrayList<List<RingEntryContact>>();

		List <RingIdentification> oldGroupsArrayList = _groupsArrayList;
		List<List<RingEntryContact>> oldRingEntryItemChildren = _ringEntryItemChildren;

		// A null or empty map leaves the fields pointing at the old lists, so the clearing below
		// empties the adapter.
		if (contactsByRingMap != null && !contactsByRingMap.isEmpty()){
			RingIdentification mainRing = null;
			for (RingIdentification ring : contactsByRingMap.keySet()) {
				// The ring whose id equals ringId is held aside; if several keys match, only the
				// last one seen is kept and none of them is added here.
				if (ring.id != ringId) {
					groupsArrayList.add(ring);
				}
				else {
					mainRing = ring;
				}
			}

			// Sorting uses the natural ordering of RingIdentification, and the main ring is then
			// inserted at index 0, so keys A, B and M with M matching ringId become M followed by
			// A and B in sorted order.
			Collections.sort(groupsArrayList);
			if (mainRing != null) {
				groupsArrayList.add(0, mainRing);
			}

			for (RingIdentification ring : groupsArrayList ) {
				// Children are the map's own lists, looked up in the final group order so the
				// indexes stay aligned.
				ringEntryItemChildren.add(contactsByRingMap.get(ring));
			}

			// The new lists replace the fields before the old lists are cleared, so clearing the
			// old lists does not affect the new data.
			this._groupsArrayList = groupsArrayList;
			this._ringEntryItemChildren = ringEntryItemChildren;
		}

		//now make sure to clear old adapter objects
		oldGroupsArrayList.clear();
		oldRingEntryItemChildren.clear();
		Logger.d("SEARCH","Adapter.setData-end, Adapter="+this.hashCode()+"_filterBy:["+_filterBy+"] resultSet" + dumpResultStructureInMemory());
	}

	/**
	 * Builds a log string of each group title with its child count, such as
	 * Size=2:[Home:3,Work:1,]; any failure yields an empty string.
	 */
	private String dumpResultStructureInMemory(){
		try {
			StringBuffer result = new StringBuffer();
			if (_groupsArrayList != null) {
				result.append("Size=" + _groupsArrayList.size() + ":[");
				int idx = 0;
				for (RingIdentification ring : _groupsArrayList) {
					result.append( ring.title + ":" + _ringEntryItemChildren.get(idx++).size() + ",");
				}
				result.append("]");
			}
			return result.toString();
		}
		catch (Exception e){Logger.e(e, "Failed trying to create String for logging !!!");}
		return "";
	}

	/**
	 * Builds the same summary from the incoming map before it is applied.
	 */
	private String dumpResultStructure(HashMap<RingIdentification,List<RingEntryContact>> contactsByRingMap){
		try {
			StringBuffer result = new StringBuffer();
			if (contactsByRingMap != null) {
				result.append("Size=" + contactsByRingMap.size() + ":[");
				for (RingIdentification ring : contactsByRingMap.keySet()) {
					result.append(ring.title + ":" + contactsByRingMap.get(ring).size() + ",");
				}
				result.append("]");
			}
			return result.toString();
		}
		catch (Exception e){Logger.e(e, "Failed trying to create String for logging !!!");}
		return "";
	}


}
