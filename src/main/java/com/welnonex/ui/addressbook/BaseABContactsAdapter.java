/*
 * Lists device contacts whose display name contains the current filter text, sorted by localized
 * name, and draws each row with the matched text colored and a second line showing the contact's
 * sources. setFilterString stores the lowercased filter and runs the adapter's filter. The query
 * provider then re-reads that stored value rather than the constraint it is handed, so one field
 * drives both the query and the highlighting. Source strings are looked up per contact id and kept
 * in a map for the adapter's lifetime.
 */
package com.welnonex.ui.addressbook;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.FilterQueryProvider;
import android.widget.SimpleCursorAdapter;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.utils.AddressBookUtils;

import java.util.HashMap;

public class BaseABContactsAdapter extends SimpleCursorAdapter {

	protected Activity context;
	protected String[] _fields;
	/**
	 * Always held lowercased by setFilterString. The empty default builds the pattern "%%", so the
	 * first query matches every named contact.
	 */
	protected String _filterBy = ""; 

	public BaseABContactsAdapter(final Activity context) {
		// The cursor and column mapping start out null here. They are filled in below once _fields
		// exists, because an instance field cannot be used before the super call.
		super(context, R.layout.group_message_ring_contacts_item, null, null, new int[] {R.id.group_name_text_view});
		
		this.context = context;

		_fields = new String[] { 
				ContactsContract.Contacts._ID,
				ContactsContract.Contacts.DISPLAY_NAME};

		changeCursorAndColumns(getContactsCursor(), _fields, new int[] { R.id.group_name_text_view});

		this.setFilterQueryProvider(new FilterQueryProvider() {

			@Override
			public Cursor runQuery(final CharSequence constraint) {
				// The constraint is ignored; getContactsCursor reads _filterBy, which
				// setFilterString has already set to the same text.
				return getContactsCursor();
			}
		});
	}
	
	public Context getContext()
	{
		return context;
	}

	private Cursor getContactsCursor() {
		return getContactsCursor(getFilterString());
	}
	
	public Cursor getContactsCursor(CharSequence constraint){
		Uri uri = ContactsContract.Contacts.CONTENT_URI;
		String selection = ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? COLLATE NOCASE ";
		// Wraps the filter in wildcards so any substring matches. For example, "an" becomes "%an%"
		// and, with NOCASE, matches "Dana".
		String[] selectionArgs = new String[] { "%" + constraint + "%" };
		String sortOrder = ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC";

		// managedQuery leaves the cursor's lifecycle to the activity.
		return context.managedQuery(uri, _fields, selection, selectionArgs, sortOrder);
	}

	public void setFilterString(final String filter) {
		_filterBy = filter.toLowerCase();
		getFilter().filter(_filterBy);
	}

	public String getFilterString() {
		return _filterBy;
	}

	/**
	 * These indexes follow the order of _fields: _ID first, DISPLAY_NAME second.
	 */
	protected final int COL_ID = 0;
	protected final int COL_NAME = 1;

	public String getName(final int position) {
		final CursorWrapper cursor = (CursorWrapper) getItem(position);
		final String contactName = cursor.getString(COL_NAME);

		return contactName;
	}

	public int getContactId(final int position) {
		final CursorWrapper cursor = (CursorWrapper) getItem(position);
		final int contactId = cursor.getInt(COL_ID);

		return contactId;
	}

	public String getSource(final int position) {
		String source = getContactSourceString(position);
		return source;
	}

	@Override
	public View getView(final int position, final View convertView, final ViewGroup parent) {

		View rowView = convertView;
		if (rowView == null) {
			final LayoutInflater inflater = context.getLayoutInflater();
			// Rows use their own line-item layout, not the layout given to the super constructor,
			// so the constructor's column-to-view mapping is not what draws them.
			rowView = inflater.inflate(R.layout.base_ab_list_line_item, null);
			final ViewHolder viewHolder = new ViewHolder();
			viewHolder.name = (TextView) rowView.findViewById(R.id.group_message_contact_title);
			viewHolder.secondLine = (TextView) rowView.findViewById(R.id.group_message_contact_sub_title);

			rowView.setTag(viewHolder);
		}

		final ViewHolder holder = (ViewHolder) rowView.getTag();
		String name = getName(position);
		holder.name.setText(name);

		// An empty filter gives index 0, so the trim check is what stops a zero-width highlight.
		// For example, the name "Dana Levi" with filter "lev" gives index 5 and colors characters
		// 5 to 8, "Lev".
		int index = name.toLowerCase().indexOf(_filterBy);
		if (index >= 0 && !_filterBy.trim().equals("")) {

			SpannableString spannable = new SpannableString(name);

			ForegroundColorSpan span = new ForegroundColorSpan(context.getResources().getColor(R.color.search_word_color));

			spannable.setSpan(span, index, index + _filterBy.length(), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);

			holder.name.setText(spannable);
		}

		final String sources = getSource(position);
		// An empty sources string hides the second line entirely instead of leaving a blank row.
		if (sources.length() > 0) {
			holder.secondLine.setText(sources);
			holder.secondLine.setVisibility(View.VISIBLE);
		} else {
			holder.secondLine.setVisibility(View.GONE);
		}

		return rowView;
	}

	static class ViewHolder {
		public TextView name;
		public TextView secondLine;
		public CheckBox checkBox;
	}

	protected HashMap<String, String> contactsSourcesCache = new HashMap<String, String>();

	private String getContactSourceString(final int position) {
		final CursorWrapper cursor = (CursorWrapper) getItem(position);
		String idAsString = cursor.getString(COL_ID);
		String source = contactsSourcesCache.get(idAsString);
		// Only a missing entry triggers a lookup. A contact whose sources string is empty is
		// therefore also fetched once and then reused.
		if (null == source) {
			source = AddressBookUtils.getAllSourcesForContact(idAsString);
			contactsSourcesCache.put(idAsString, source);
		}

		return source;
	}
	
	public int getCurrentSearchResultCount(){
		return getCount();
	}

}
