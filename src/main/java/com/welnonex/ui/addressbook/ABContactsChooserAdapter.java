/*
 * Adds multi-selection to the address-book list adapter: each row shows the contact's name with
 * the current filter text highlighted, an optional source line and a checkbox. Selection lives in
 * a map keyed by contact id rather than row position, so a contact stays ticked when filtering
 * moves it to another row.
 */
package com.welnonex.ui.addressbook;

import android.app.Activity;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welnonex.library.R;

import java.util.HashMap;
import java.util.Set;

public class ABContactsChooserAdapter extends BaseABContactsAdapter {

	/**
	 * Only presence matters: a key marks the contact as selected, its value is always true, and
	 * the map's size is the selected count.
	 */
	private HashMap<Integer, Boolean> _selected = new HashMap<Integer, Boolean>();

	public ABContactsChooserAdapter(Activity context) {
		super(context);
	}

	static class ViewHolder {
		public TextView name;
		public TextView secondLine;
		public CheckBox checkbox;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

		if (rowView == null) {

			LayoutInflater inflater = context.getLayoutInflater();
			rowView = inflater.inflate(R.layout.ab_chooser_line_item, null);

			ABContactsChooserAdapter.ViewHolder viewHolder = new ABContactsChooserAdapter.ViewHolder();
			viewHolder.name = (TextView) rowView
					.findViewById(R.id.group_message_contact_title);
			viewHolder.secondLine = (TextView) rowView
					.findViewById(R.id.group_message_contact_sub_title);
			viewHolder.checkbox = (CheckBox) rowView
					.findViewById(R.id.group_message_contact_check_box);
			// Taps go to the list's item click listener, which toggles the selection; the checkbox
			// only displays it.
			viewHolder.checkbox.setClickable(false);
			rowView.setTag(viewHolder);
		}

		ViewHolder holder = (ABContactsChooserAdapter.ViewHolder) rowView.getTag();

		String name = getName(position);
		holder.name.setText(name);

		// Example: name "Anna Smith" with filter "smith" gives index 5 and colors the span from 5
		// to 10; a blank or whitespace-only filter keeps the plain text set above, which also
		// drops any span left on a recycled row.
		int index = name.toLowerCase().indexOf(_filterBy);
		if (index >= 0 && !_filterBy.trim().equals("")) {
			SpannableString str = new SpannableString(name);
			ForegroundColorSpan span = new ForegroundColorSpan(context
					.getResources().getColor(R.color.search_word_color));
			str.setSpan(span, index, index + _filterBy.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			holder.name.setText(str);
		}

		String sources = getSource(position);
		if (sources.length() > 0) {
			holder.secondLine.setText(sources);
			holder.secondLine.setVisibility(View.VISIBLE);
		} else {
			holder.secondLine.setVisibility(View.GONE);

		}

		holder.checkbox.setVisibility(View.VISIBLE);
		holder.checkbox.setChecked(isSelected(position));

		return rowView;
	}

	public void clicked(int position) {
		int id = getContactId(position);
		reverseSelection(id);
	}

	public int selectedCount() {
		return _selected.size();
	}

	protected boolean isSelected(int position) {
		int id = getContactId(position);
		return _selected.get(id) != null;
	}

	protected void reverseSelection(int id) {
		Boolean status = _selected.get(id);
		if (status == null) {
			_selected.put(id, true);
		} else {
			_selected.remove(id);
		}
	}

	public int[] getSelected() {
		// Ids come out in the HashMap's iteration order, not the order they were ticked.
		int[] result = new int[selectedCount()];
		Set<Integer> ids = _selected.keySet();
		int i = 0;
		for (Integer id : ids) {
			result[i] = id;
			i++;
		}
		return result;
	}
}
