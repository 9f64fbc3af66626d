/*
 * Backs an expandable list of contacts sorted under group headers, where a contact can carry a
 * checkbox for choosing recipients of a group text or email message. setAdapterData must run
 * first: it stores the groups and their child lists, picks a property index from the message type
 * and, on its first call only, builds a selection map with an entry for each contact whose
 * containsProperty check passes. The child, row, group and select-all handlers then flip entries
 * in that map, keep a running selected count and per-group flags, report to the registered
 * listener and redraw through notifyDataSetChanged. Callers read the outcome through
 * getSelectedContacts, getSelectedContactsPropertyValues and the count getters.
 */
package com.welnonex.ui.adapters;

import android.content.Context;
import android.os.Build;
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
import com.welnonex.ui.activities.group_message.GroupMessageActivity.GroupMessageType;
import com.welnonex.utils.IntentsUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;

/**
 * Child lists in _ringEntryItemChildren line up by index with the group names in _groupsArrayList,
 * so group i's contacts are _ringEntryItemChildren.get(i).
 */
public class GroupMessageAdapter extends BaseExpandableListAdapter {

    /**
     * Log tag passed to every Logger call in this class.
     */
    private static final String TAG = "group_message";

    /**
     * Used as the joiner for text messages unless the device maker's name contains "samsung";
     * getPropertySeparator makes that choice.
     */
    public static final String SEMICOLON_SEPARATOR = "; ";
    /**
     * Default joiner, and the separator passed to every containsProperty check that decides
     * whether a contact gets a checkbox.
     */
    public static final String COMMA_SEPARATOR = ", ";

    /**
     * Matched with contains against the lower-cased Build.MANUFACTURER, so any maker string
     * holding this word counts.
     */
    public static final String SAMSUNG = "samsung";

    /**
     * Set by setAdapterData; it picks _messgeTypeIndex and is passed with it to each
     * containsProperty and propertyValueByType call.
     */
    private GroupMessageType _messgeType;
    /**
     * Assigned only for the two message types in the switch; any other type leaves whatever value
     * was there before.
     */
    private String _messgeTypeIndex;

    /**
     * Sent to the listener's SelectedAll; the click handlers set it together with _isSelectedAll,
     * but setSelectAllValue updates only _isSelectedAll.
     */
    private boolean _selectedAll;
    private boolean _isSelectedAll;

    /**
     * Running number of selected checkbox contacts, moved by one per child or row tap, by the
     * changed children of a group tap, and reset by setSelectAllValue; compared to
     * _countOfCheckBox to choose between the select all and select none labels.
     */
    private int _selectedContactsCount = 0;
    /**
     * Counted only while the selection map is first built, so later setAdapterData calls keep the
     * first total.
     */
    private int _countOfCheckBox = 0;
    /**
     * Returned only as the fallback in getTotalSelectedContactsCount; nothing in this class
     * assigns it, so that fallback is 0.
     */
    private int _countChildGroup = 0;

    /**
     * Must be registered before any checkbox or row is tapped, since setTextSelect, SelectedAll
     * and several onChange calls are made without a null check.
     */
    private IOnSelectedContactsCountChangeListener _onSelectedContactsCountChangeListener;

    /**
     * Group name to whether every checkbox child of that group is selected; rebuilt on each
     * setAdapterData and updated by the click handlers.
     */
    private HashMap<String, Boolean> groupCheckBoxSelected;

    /**
     * Contact to selected state. Only contacts that pass containsProperty have a key, so a missing
     * key means the row has no checkbox. Null until setAdapterData first sees a non-empty child
     * list.
     */
    private HashMap<RingEntryContact, Boolean> _contactIdCheckBoxSelected;

    /**
     * Holds the list most recently returned by getSelectedContacts; the same list object is handed
     * to the caller.
     */
    ArrayList<RingEntryContact> _finallySelectedContacts;

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    private Context _context;
    private ArrayList<String> _groupsArrayList;
    private ArrayList<ArrayList<RingEntryContact>> _ringEntryItemChildren;

    /**
     * The selection map starts null so the first setAdapterData with children builds it.
     */
    public GroupMessageAdapter(Context context) {
        _context = context;
        _contactIdCheckBoxSelected = null;
    }

    public void setAdapterData(ArrayList<String> groupsArrayList,
                               ArrayList<ArrayList<RingEntryContact>> ringEntryItemChildren,
                               GroupMessageType messgeType,
                               boolean isGropBy) {

        _groupsArrayList = groupsArrayList;
        _ringEntryItemChildren = ringEntryItemChildren;
        _messgeType = messgeType;

        switch (_messgeType) {
            case TEXT_MESSAGE:
                _messgeTypeIndex = "21013";
                break;
            case EMAIL_MESSAGE:
                _messgeTypeIndex = "20";
                break;
        }

        // With null or empty child data nothing below runs: the selection map and group flags keep
        // their previous state.
        if (_ringEntryItemChildren != null && _ringEntryItemChildren.size() > 0) {

            Logger.d(TAG, "Initializating Adapter");
            int i, j;

            // Built only once, so selections survive later calls, but contacts that are new in
            // later data get no entry and the total is not recounted.
            if (_contactIdCheckBoxSelected == null) {

                _contactIdCheckBoxSelected = new HashMap<RingEntryContact, Boolean>();

                for (i = 0; i < _ringEntryItemChildren.size(); i++) {

                    for (j = 0; j < _ringEntryItemChildren.get(i)
                            .size(); j++) {

                        // Only contacts that pass this check are given an entry, starting
                        // unselected, and counted toward the total.
                        boolean containsProperty = _ringEntryItemChildren.get(i).get(j).containsProperty(_messgeTypeIndex, _messgeType, COMMA_SEPARATOR);

                        if (containsProperty) {

                            _contactIdCheckBoxSelected.put(_ringEntryItemChildren.get(i).get(j),
                                    false);

                            _countOfCheckBox++;
                        }
                    }
                }
            }

            // Group flags are always recomputed from the current map, even when the map itself was
            // kept.
            groupCheckBoxSelected = new HashMap<String, Boolean>();

            // For each group the children are walked in order: a selected child writes true, and
            // the first unselected child writes false and stops the walk. States true, false, true
            // give false; true, true give true; a group whose children have no map entries gets no
            // flag at all.
            for (i = 0; i < _ringEntryItemChildren.size(); i++) {

                for (j = 0; j < _ringEntryItemChildren.get(i).size(); j++) {
                    try {
                        Boolean selected = _contactIdCheckBoxSelected.get(_ringEntryItemChildren
                                .get(i)
                                .get(j));

                        if (selected != null) {
                            if (selected.booleanValue()) {
                                groupCheckBoxSelected.put(_groupsArrayList.get(i),
                                        true);
                            } else {
                                groupCheckBoxSelected.put(_groupsArrayList.get(i),
                                        false);
                                break;
                            }
                        }
                    } catch (Exception e) {

                        Logger.e(TAG, e, "Failed on set check boxes selection (AG FIXED)");
                    }
                }
            }
        }
    }

    @Override
    public void onGroupExpanded(int groupPosition) {

        super.onGroupExpanded(groupPosition);
    }

    /**
     * No bounds check; a position outside the lists throws from ArrayList.get.
     */
    @Override
    public Object getChild(int groupPosition, int childPosititon) {

        return _ringEntryItemChildren.get(groupPosition).get(childPosititon);
    }

    /**
     * Ids are positions within the group; hasStableIds returns true on that basis.
     */
    @Override
    public long getChildId(int groupPosition, int childPosition) {

        return childPosition;
    }

    /**
     * Binds one contact row: status icon, title, subtitle, checkbox and its handlers, then a
     * letter header and a bottom separator chosen by comparing this title with those of the
     * neighbouring children in the same group.
     */
    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {
        String contactTitle = null;
        String aboveContactTitle = null;
        String nextContactTitle = null;

        getChild(groupPosition, childPosition);
        final RingEntryContact ringEntryContact = (RingEntryContact) getChild(groupPosition,
                childPosition);

        contactTitle = ringEntryContact.title(ringEntryContact);

        // The first child has no neighbour above, which forces its letter header to show.
        if (childPosition > 0) {
            RingEntryContact aboveRingContact = _ringEntryItemChildren.get(groupPosition).get(childPosition - 1);
            aboveContactTitle = aboveRingContact.title(aboveRingContact);
        }

        // The last child has no next title; the separator rule then relies on isLastChild.
        if (childPosition < this.getChildrenCount(groupPosition) - 1) {
            RingEntryContact nextRingContact = _ringEntryItemChildren.get(groupPosition).get(childPosition + 1);
            nextContactTitle = nextRingContact.title(nextRingContact);
        }
        // An empty title counts as no title, so no first letter is read from it.
        if ("".equals(contactTitle)) contactTitle = null;
        if ("".equals(aboveContactTitle)) aboveContactTitle = null;
        if ("".equals(nextContactTitle)) nextContactTitle = null;

        // A recycled row view is reused as is, so every view state below has to be set explicitly
        // for this contact.
        if (convertView == null) {
            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(
                    R.layout.group_message_ring_contacts_item, null);
        }

        final View view = convertView;
        final View seperatorView = view.findViewById(R.id.list_item_seperator);

        final TextView titleTextView = (TextView) view
                .findViewById(R.id.group_message_contact_title);

        final TextView subtitleTextView = (TextView) view
                .findViewById(R.id.group_message_contact_sub_title);

        final CheckBox checkBox = (CheckBox) view.findViewById(R.id.group_message_contact_check_box);

        LinearLayout groupNameLayout = (LinearLayout) view
                .findViewById(R.id.group_name_layout);

        TextView groupNameTextView = (TextView) view
                .findViewById(R.id.group_name_text_view);

        ImageView hasRingOrWelnonexImage = (ImageView) convertView.findViewById(R.id.has_ring_or_welnonex_image);

        // A new listener is attached on each bind, capturing the current positions, so a recycled
        // view acts on the contact it now shows.
        checkBox.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                try {

                    // Here we are changing the selection state of the values
                    boolean isChecked = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition)
                            .get(childPosition));

                    isChecked = !isChecked;

                    _contactIdCheckBoxSelected.put(_ringEntryItemChildren.get(groupPosition).get(childPosition), isChecked);

                    if (isChecked) {

                        _selectedContactsCount++;

                    } else {

                        _selectedContactsCount--;
                    }

                    if (_onSelectedContactsCountChangeListener != null) {

                        _onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);
                    }

                    // The label offers select all while anything is left unselected and select
                    // none once the count reaches the total. With a total of 5 and a count of 4,
                    // ticking the last contact gives 5, so the label switches to select none and
                    // the all flags become true.
                    if (_selectedContactsCount < _countOfCheckBox) {

                        _onSelectedContactsCountChangeListener.setTextSelect(view.getResources().getString(
                                R.string.select_all));

                        _selectedAll = false;
                        _isSelectedAll = false;
                    } else {

                        _onSelectedContactsCountChangeListener.setTextSelect(view.getResources().getString(
                                R.string.select_none));

                        _selectedAll = true;
                        _isSelectedAll = true;

                    }

                    // Setting the value of the select All check box
                    _onSelectedContactsCountChangeListener.SelectedAll(_selectedAll);

                    // Recomputes this group's flag from the map, then redraws the list.
                    setSelectValuesByChild(groupPosition, childPosition, isChecked);

                } catch (Exception e) {

                    Logger.e(TAG, e, "Failed on check box press  on position - Group : " + groupPosition + " child : " + childPosition);
                }
            }
        });

        //if user has welnonex show him image also


        if (ringEntryContact.userId == WelnonexApplication.getCurrentUserId()) { //its you

            hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_you));
            hasRingOrWelnonexImage.setVisibility(View.VISIBLE);

        } else {

            if (!ringEntryContact.hasRing() && ringEntryContact.hasWelnonex()) { //has welnonex only

                hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_has_welnonex));
                hasRingOrWelnonexImage.setVisibility(View.VISIBLE);

            } else if (ringEntryContact.hasWelnonex() && ringEntryContact.hasRing()) {//has ring and welnonex

                hasRingOrWelnonexImage.setImageDrawable(_context.getResources().getDrawable(R.drawable.ring_contacts_has_ring));
                hasRingOrWelnonexImage.setVisibility(View.VISIBLE);

            } else {//has nothing

                hasRingOrWelnonexImage.setVisibility(View.GONE);
            }
        }

        titleTextView.setText(ringEntryContact
                .title(ringEntryContact));

        String subTitle = ringEntryContact
                .subTitle(ringEntryContact);

        subtitleTextView.setText(subTitle);

        // A null subtitle hides the line so the title alone fills the row.
        if (subTitle != null) {

            subtitleTextView.setVisibility(View.VISIBLE);
        } else {

            subtitleTextView.setVisibility(View.GONE);
        }

        // Decides whether this row is selectable at all; the same check decided whether the
        // contact got a map entry.
        boolean containsProperty = ringEntryContact.containsProperty(_messgeTypeIndex, _messgeType, COMMA_SEPARATOR);

        if (containsProperty) {

            if (checkBox.getVisibility() != View.VISIBLE) {

                checkBox.setVisibility(View.VISIBLE);
            }

            if (_contactIdCheckBoxSelected != null) {
                // Both branches show the checkbox from the map entry; the first also writes that
                // same value back without changing it.
                if (_isSelectedAll && _selectedContactsCount < _countOfCheckBox) {

                    _contactIdCheckBoxSelected.put(_ringEntryItemChildren.get(groupPosition).get(childPosition),
                            _contactIdCheckBoxSelected.get(_ringEntryItemChildren
                                    .get(groupPosition).get(childPosition)));

                    checkBox.setChecked(
                            _contactIdCheckBoxSelected.get(_ringEntryItemChildren
                                    .get(groupPosition).get(childPosition)));

                } else {
                    try {

                        Boolean selected = _contactIdCheckBoxSelected
                                .get(_ringEntryItemChildren
                                        .get(groupPosition).get(childPosition));

                        // A contact with no entry leaves the checkbox as the recycled view last
                        // showed it.
                        if (selected != null) {
                            checkBox.setChecked(selected.booleanValue());
                        }

                    } catch (Exception e) {

                        Logger.e(TAG, e, "Failed on initialize group_message_contact_check_box (AG FIXED)");
                    }
                }
            }

            LinearLayout itemLayout = (LinearLayout) view.findViewById(R.id.item_layout);

            // Tapping anywhere on the row works like tapping the checkbox, and also sets the
            // checkbox because that widget was not the one clicked.
            itemLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    try {

                        Boolean checkBoxSelected = _contactIdCheckBoxSelected.get(_ringEntryItemChildren.get(groupPosition).get(childPosition));

                        if (checkBoxSelected != null) {

                            boolean isChecked = !checkBoxSelected; //changing value

                            _contactIdCheckBoxSelected.put(_ringEntryItemChildren.get(groupPosition).get(childPosition), isChecked);

                            checkBox.setChecked(_contactIdCheckBoxSelected.get(_ringEntryItemChildren
                                    .get(groupPosition)
                                    .get(childPosition)));

                            if (_contactIdCheckBoxSelected.get(_ringEntryItemChildren
                                    .get(groupPosition).get(childPosition))) {

                                _selectedContactsCount = _selectedContactsCount + 1;

                            } else {

                                _selectedContactsCount = _selectedContactsCount - 1;
                            }

                            if (_onSelectedContactsCountChangeListener != null) {

                                _onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);
                            }

                            // Same select all or select none rule as the checkbox handler, so both
                            // paths keep the label and flags in step.
                            if (_selectedContactsCount < _countOfCheckBox) {

                                _onSelectedContactsCountChangeListener.setTextSelect(view.getResources().getString(
                                        R.string.select_all));

                                _selectedAll = false;
                                _isSelectedAll = false;
                            } else {

                                _onSelectedContactsCountChangeListener.setTextSelect(view.getResources().getString(
                                        R.string.select_none));

                                _selectedAll = true;
                                _isSelectedAll = true;
                            }

                            // Setting the value of the select ALL check box
                            _onSelectedContactsCountChangeListener.SelectedAll(_selectedAll);

                            setSelectValuesByChild(groupPosition, childPosition, !isChecked);

                        } else {
                            Logger.d(TAG, "ERRRRRRRRRRRRRRRRRRRRRRRRRRROR - We should not be here! - line item listener where there is no check box !");
                        }

                    } catch (Exception e) {

                        Logger.e(TAG, e, "Failed on list item click (AG Fixed)");
                    }
                }
            });

        } else {

            // INVISIBLE rather than GONE keeps the checkbox space, so selectable and
            // non-selectable rows stay aligned; the row is also made not clickable.
            checkBox.setVisibility(View.INVISIBLE);

            view.findViewById(R.id.item_layout).setClickable(false);
        }

		/*
         * Building the group for section
		 */
        if ((aboveContactTitle != null)
                && (contactTitle == null || contactTitle.toLowerCase()
                .charAt(0) == aboveContactTitle.toLowerCase().charAt(0))) {
            groupNameLayout.setVisibility(View.GONE);

        } else {

            // A null title with nothing above it shows an empty header.
            String letter = contactTitle == null ? "" : String.valueOf(contactTitle.charAt(0));

            if (letter != null) {

                letter = letter.toUpperCase();
            }

            groupNameLayout.setVisibility(View.VISIBLE);
            groupNameTextView.setText(letter);
        }

		/*
         * Hiding the bottom separator if the next item starts with another
		 * letter or this is the last child
		 */
        if ((nextContactTitle != null
                && (contactTitle == null || contactTitle.toLowerCase().charAt(0) != nextContactTitle
                .toLowerCase().charAt(0))) || isLastChild) {

            seperatorView.setVisibility(View.GONE);

        } else {

            seperatorView.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Any failure, such as null child data or a group index out of range, is reported as an empty
     * group.
     */
    @Override
    public int getChildrenCount(int groupPosition) {

        try {
            return _ringEntryItemChildren.get(groupPosition).size();

        } catch (Exception ex) {

            return 0;
        }
    }

    @Override
    public Object getGroup(int groupPosition) {

        // Out of range or before any data is set, this returns null rather than throwing.
        if (_groupsArrayList == null || groupPosition >= _groupsArrayList.size()) {

            return null;
        }

        return _groupsArrayList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {

        return _groupsArrayList != null ? _groupsArrayList.size() : 0;
    }

    @Override
    public long getGroupId(int groupPosition) {

        return groupPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {

        // The group whose name equals Category.All gets the empty top layout; every other group,
        // null included, inflates the group layout fresh on each call, so convertView is never
        // reused here.
        String group = (String) getGroup(groupPosition);

        if (group != null && group.equals(Category.All.name())) { //top layout

            LayoutInflater infalInflater = (LayoutInflater) _context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

            convertView = infalInflater.inflate(
                    R.layout.group_top_empty_layout, null);

        } else {

            if (group == null || !group.equals(Category.All.name())) { //other layout

                LayoutInflater infalInflater = (LayoutInflater) _context
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                convertView = infalInflater.inflate(
                        R.layout.group_message_group_layout, null);
            }

            TextView groupName = (TextView) convertView
                    .findViewById(R.id.group_message_group_name_text_view);

            ImageView groupArrow = (ImageView) convertView.findViewById(R.id.group_message_group_arrow_image_view);

            if ((isExpanded)) {
                groupArrow.setBackgroundResource(R.drawable.contact_group_arrow_up);
            } else {
                groupArrow.setBackgroundResource(R.drawable.contact_group_arrow_down);
            }

            // The literal "Other" is swapped for the localized group_other string; any other name
            // is shown as is.
            if (group.equals("Other")) {
                groupName.setText(WelnonexApplication.getApplication().getResources().getString(R.string.group_other));
            } else {
                groupName.setText(group);
            }

            final CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.group_message_group_check_box);
            // Tapping the group checkbox inverts the group's stored flag and applies the result to
            // every checkbox child of the group.
            checkBox.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    if (_groupsArrayList != null) {

                        String group = _groupsArrayList.get(groupPosition);
                        boolean currentState = (Boolean) groupCheckBoxSelected.get(group);

                        boolean isChecked = !currentState; // IMPORTANT INVERT THE VALUES

                        // The listener hears of a group change only when everything was selected
                        // before this tap.
                        if (_isSelectedAll) {

                            _onSelectedContactsCountChangeListener.SelectedAllGroup(isChecked);
                        }

                        for (int i = 0; i < _ringEntryItemChildren.get(groupPosition).size(); i++) {

                            boolean containsProperty = _ringEntryItemChildren.get(groupPosition).get(i).containsProperty(_messgeTypeIndex, _messgeType, COMMA_SEPARATOR);

                            if (containsProperty) {

                                boolean isEntrySelected = _contactIdCheckBoxSelected.get(
                                        _ringEntryItemChildren.get(groupPosition).get(i));

                                // Only children that actually change state move the count: in a
                                // group of four checkbox children with one selected, ticking the
                                // group adds three.
                                if (isChecked && !isEntrySelected) {

                                    _selectedContactsCount++;

                                } else if (!isChecked && isEntrySelected) {

                                    _selectedContactsCount--;
                                }
                            }

                            // Reevaluated after each child, so the all flags reflect the count
                            // after the last child.
                            if (_selectedContactsCount < _countOfCheckBox) {


                                _selectedAll = false;
                                _isSelectedAll = false;
                            } else {


                                _selectedAll = true;
                                _isSelectedAll = true;
                            }
                        }

                        // Every child of the group that has a checkbox is written to the new state.
                        setSelectValuesByGroup(groupPosition, isChecked);


                        groupCheckBoxSelected.put(_groupsArrayList
                                .get(groupPosition), isChecked);

                        _onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);

                        // Setting the value of the select all check-box
                        _onSelectedContactsCountChangeListener.SelectedAll(_selectedAll);
                    }
                }
            });

            // Always true here, since the All group took the first branch above.
            if (group == null || !group.equals(Category.All.name())) {

                // 0 is View.VISIBLE.
                convertView.setVisibility(0);

                // The group checkbox shows if any child is selectable; the loop stops at the first
                // one. An empty group never enters the loop and keeps the inflated visibility.
                for (int i = 0; i < _ringEntryItemChildren.get(groupPosition)
                        .size(); i++) {

                    boolean containsProperty = _ringEntryItemChildren
                            .get(groupPosition)
                            .get(i).containsProperty(_messgeTypeIndex, _messgeType, COMMA_SEPARATOR);

                    if (containsProperty) {

                        checkBox.setVisibility(View.VISIBLE);
                        break;
                    } else {

                        checkBox.setVisibility(View.INVISIBLE);
                    }
                }

                groupArrow.setVisibility(0);

                try {

                    // Missing flags, for groups with no checkbox children, leave the checkbox as
                    // the layout inflates it.
                    if (groupCheckBoxSelected != null) {

                        Boolean checked = groupCheckBoxSelected.get(_groupsArrayList.get(groupPosition));

                        if (checked != null) {

                            checkBox.setChecked(checked.booleanValue());
                        }
                    }

                } catch (Exception e) {

                    Logger.e(TAG, e, "Failed on setChecked (AG FIXED)");
                }

            } else {

                convertView.setVisibility(View.GONE);
                checkBox.setVisibility(View.GONE);
                groupArrow.setVisibility(View.GONE);
                convertView.setClickable(false);

                ((ExpandableListView) parent).expandGroup(groupPosition);
            }

        }

        return convertView;
    }

    /**
     * True even though ids are plain positions.
     */
    @Override
    public boolean hasStableIds() {

        return true;
    }

    @Override
    public boolean isChildSelectable(int arg0, int arg1) {

        return true;
    }

    /**
     * Sets every map entry and every group flag to one value, sets the count to zero or the full
     * total, updates _isSelectedAll and redraws. It leaves _selectedAll and the label text
     * untouched. With no map nothing happens.
     */
    public void setSelectAllValue(boolean isChecked) {

        if (_contactIdCheckBoxSelected != null) {

            Iterator<RingEntryContact> myVeryOwnIterator = _contactIdCheckBoxSelected.keySet().iterator();

            if (_contactIdCheckBoxSelected != null) {

                while (myVeryOwnIterator.hasNext()) {

                    RingEntryContact key = myVeryOwnIterator.next();

                    _contactIdCheckBoxSelected.put(key, isChecked);
                }

                // Every group is given a flag here, also groups without checkbox children.
                for (int i = 0; i < _groupsArrayList.size(); i++) {

                    groupCheckBoxSelected.put(_groupsArrayList.get(i), isChecked);
                }

                if (!isChecked) {

                    _selectedContactsCount = 0;
                } else {

                    _selectedContactsCount = _countOfCheckBox;
                }

                if (_selectedContactsCount == _countOfCheckBox) {

                    _isSelectedAll = true;
                } else {

                    _isSelectedAll = false;
                }

                // Called without a null check, so a listener must already be registered.
                _onSelectedContactsCountChangeListener.onChange(_selectedContactsCount, _countOfCheckBox);

                notifyDataSetChanged();
            }
        }
    }

    /**
     * Writes the state for all selectable children of one group and redraws. It does not change the selected
     * count or the group's own entry.
     */
    public void setSelectValuesByGroup(int groupIndex, boolean isChecked) {

        if (_contactIdCheckBoxSelected != null) {

            ArrayList<RingEntryContact> entryContactsByGroup = _ringEntryItemChildren.get(groupIndex);

            if (entryContactsByGroup != null) {

                for (int i = 0; i < entryContactsByGroup.size(); i++) {

                    // Contacts without a checkbox are skipped so they never gain a map entry.
                    if (_contactIdCheckBoxSelected.containsKey(entryContactsByGroup.get(i))) {
                        _contactIdCheckBoxSelected.put(entryContactsByGroup.get(i), isChecked);
                    }
                }
            }

            notifyDataSetChanged();
        }

    }

    /**
     * Recomputes the group's flag from the map with the same walk as setAdapterData, then redraws
     * the list.
     */
    public void setSelectValuesByChild(int groupIndex, int chiledIndex, boolean isChecked) {

        if (_contactIdCheckBoxSelected != null) {

            ArrayList<RingEntryContact> entryContactsByGroup = _ringEntryItemChildren.get(groupIndex);

            if (entryContactsByGroup != null) {

                for (int j = 0; j < _ringEntryItemChildren.get(groupIndex).size(); j++) {
                    try {

                        Boolean checkBoxSelected = _contactIdCheckBoxSelected.get(
                                _ringEntryItemChildren.get(groupIndex).get(j));

                        if (checkBoxSelected != null) {

                            if (checkBoxSelected) {

                                groupCheckBoxSelected.put(_groupsArrayList.get(groupIndex), true);
                            } else {

                                groupCheckBoxSelected.put(_groupsArrayList.get(groupIndex), false);

                                break;
                            }
                        }
                    } catch (Exception e) {

                        Logger.e(TAG, e, "Failed on SetSelectValuesByChild (AG FIXED)");
                    }
                }
            }

            notifyDataSetChanged();
        }
    }

    /**
     * Joins the message property of every selected contact, taking the separator from the stored
     * message type and the values from the given type. Values a and b with "; " build "a; b; " and
     * end as "a; b". Returns null when there is no map and an empty string when nothing is
     * selected.
     */
    public String getSelectedContactsPropertyValues(GroupMessageType groupMessageType) {

        String contactPropertyValues = null;

        String prefixToRemove = "";

        if (_contactIdCheckBoxSelected == null) {

            contactPropertyValues = null;

        } else {

            String separator = getPropertySeparator(_messgeType);
            ArrayList<RingEntryContact> selectedContacts = getSelectedContacts();

            StringBuilder sb = new StringBuilder();

            for (RingEntryContact selectedContact : selectedContacts) {

                // A contact whose value is null is skipped, adding no empty slot to the list.
                String value = selectedContact.propertyValueByType(_messgeTypeIndex, groupMessageType, separator);

                if (value != null) {

                    if (groupMessageType == GroupMessageType.EMAIL_MESSAGE) {

                        // Email values are passed through getLegalEmailName together with the
                        // contact's title.
                        value = IntentsUtil.getLegalEmailName(selectedContact.title, value);
                    }

                    sb.append(value)
                            .append(separator);
                }
            }

            if (sb.length() > 0) {

                // Each append ends with the separator, so a non-empty builder always ends with it
                // and the trailing one is cut.
                String mail = sb.substring(sb.length() - separator.length());

                if (mail.equals(separator)) {

                    sb.replace(sb.length() - separator.length(), sb.length(), prefixToRemove);
                }

                contactPropertyValues = sb.toString();

            } else {

                contactPropertyValues = sb.toString();
            }
        }

        return contactPropertyValues;
    }

    /**
     * The sorted selection as the checkboxes stand now; each call looks again.
     */
    public ArrayList<RingEntryContact> getSelectedContacts() {

        ArrayList<RingEntryContact> _selectedContacts = new ArrayList<RingEntryContact>();

        if (_contactIdCheckBoxSelected != null) {

            for (RingEntryContact key : _contactIdCheckBoxSelected.keySet()) {

                if (_contactIdCheckBoxSelected.get(key)) {

                    _selectedContacts.add(key);
                }
            }
        }

        // Sorted by RingEntryContact's natural ordering, so the order does not depend on map
        // iteration.
        Collections.sort(_selectedContacts);

        _finallySelectedContacts = _selectedContacts;
        return _finallySelectedContacts;
    }

    /**
     * Walks the map in HashMap iteration order, which is not the sorted order of
     * getSelectedContacts, counting only selected contacts. With A, B and C selected in that
     * order, index 1 returns B. Returns null when there is no map or nothing is selected.
     */
    public RingEntryContact getSelectedContact(int index) {

        RingEntryContact emails = null;

        int i = 0;

        if (_contactIdCheckBoxSelected == null) {

            emails = null;

        } else {

            Iterator<RingEntryContact> myVeryOwnIterator = _contactIdCheckBoxSelected.keySet().iterator();

            if (_contactIdCheckBoxSelected != null) {

                while (myVeryOwnIterator.hasNext()) {

                    RingEntryContact key = myVeryOwnIterator.next();

                    if (_contactIdCheckBoxSelected.get(key)) {

                        // Without a match at the index the last selected contact is returned
                        emails = key;

                        if (index == i) {

                            break;
                        }

                        i++;
                    }
                }
            }
        }

        return emails;
    }

    public void setOnSelectedContactsCountChangeListener(IOnSelectedContactsCountChangeListener onSelectedContactsCountChangeListener) {
        _onSelectedContactsCountChangeListener = onSelectedContactsCountChangeListener;
    }

    /**
     * A text message on a device whose maker name lacks "samsung" gets "; ". A null or email type,
     * or any exception while checking, gets ", ".
     */
    public static String getPropertySeparator(GroupMessageType groupMessageType) {

        try {

            if (groupMessageType != null &&
                    groupMessageType == GroupMessageType.TEXT_MESSAGE && !Build.MANUFACTURER.toLowerCase().contains(SAMSUNG)) {

                return SEMICOLON_SEPARATOR;
            }

        } catch (Exception e) {

            Logger.e(TAG, e, "Failed on set separator ");
        }

        return COMMA_SEPARATOR;
    }

    /**
     * Counts true entries in the map directly instead of reading the running count the click
     * handlers keep; 0 when there is no map.
     */
    public int getTotalSelectedContactsCount() {

        int selectedContactCount;

        if (_contactIdCheckBoxSelected == null) {

            selectedContactCount = 0;

        } else {
            try {
                selectedContactCount = 0;

                Iterator<RingEntryContact> myVeryOwnIterator = _contactIdCheckBoxSelected.keySet().iterator();

                while (myVeryOwnIterator.hasNext()) {

                    RingEntryContact key = myVeryOwnIterator.next();

                    if (_contactIdCheckBoxSelected.get(key)) {

                        selectedContactCount++;
                    }
                }
            } catch (Exception e) {

                Logger.e(TAG, e, "Failed on getTotalSelectedContactsCount");

                selectedContactCount = _countChildGroup;
            }
        }

        return selectedContactCount;
    }

    /**
     * The number of contacts given a checkbox entry when the map was first built.
     */
    public int getTotalPossibleContactsCount() {

        return _countOfCheckBox;
    }
}
