/*
 * Backs the contact picker list with a contacts-provider cursor, using phone rows for text
 * messages and email rows otherwise, filtered by display name. It keeps the user's picks in a map
 * from number or address to display name. setFilterString stores the lowercase filter and triggers
 * the adapter's filter, whose query provider re-runs the same query with that stored text. getView
 * draws each row with the name (filter match highlighted), the labelled number or address and a
 * checkbox tied to the map. The activity toggles entries with clicked and later reads the map back
 * as separator-joined strings, with the separator chosen by message type and device maker.
 */
package com.welnonex.ui.addressbook;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.os.Build;
import android.provider.ContactsContract;
import android.text.Spannable;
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
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.utils.AddressBookUtils;
import com.welnonex.utils.IntentsUtil;

import java.util.Collection;
import java.util.HashMap;

public class ABGroupMessageAdapter extends SimpleCursorAdapter  {
    protected String[] _phoneFields;
    protected String[] _emailFields;
    /**
     * Lowercased search text; the empty default makes the first query match every contact that has
     * a name.
     */
    protected String _filterBy = "";

    protected final int COL_ID = 0;
    protected final int COL_NAME = 1;

    public static final String COMMA_SEPARATOR = ", ";
    public static final String SEMICOLON_SEPARATOR = "; ";
    public static final String SAMSUNG = "samsung";

    private static final String AND_OTHERS_STRING_FORMAT = " and %s others";
    private static final String AND_STRING_FORMAT = " and ";
    private GroupMessageActivity.GroupMessageType _messgeType;
    protected Activity context;
    protected final String COLON = ": ";

    /**
     * Selection keyed by the row's data1 value (number or email address) and mapped to the display
     * name; rows with the same value share one entry.
     */
    private HashMap<String, String> _selected;

    public ABGroupMessageAdapter(Context con, GroupMessageActivity.GroupMessageType messageType) {
        // The superclass starts with no cursor and no columns; the real cursor and column mapping
        // are set below, once the message type is known.
        super(con, R.layout.group_message_ring_contacts_item, null, null, new int[] { R.id.group_name_text_view });
        _selected = new HashMap<String, String>();

        this.context = (Activity) con;
        _messgeType = messageType;
        _phoneFields = new String[] { ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME, ContactsContract.CommonDataKinds.Phone.NUMBER, ContactsContract.CommonDataKinds.Phone.LABEL };
        _emailFields = new String[] {
                ContactsContract.CommonDataKinds.Email.DISPLAY_NAME, ContactsContract.CommonDataKinds.Email.DATA, ContactsContract.CommonDataKinds.Email.LABEL  };
        // Only TEXT_MESSAGE uses phone rows; every other type takes the email query.
        if (messageType == GroupMessageActivity.GroupMessageType.TEXT_MESSAGE) {
            changeCursorAndColumns(getPhonesCursor(), _phoneFields, new int[] {R.id.group_name_text_view }  );
            setFilterQueryProvider(
                    new FilterQueryProvider() {
                        @Override
                        public Cursor runQuery(CharSequence constraint) {
                            // The constraint argument is not used. getPhonesCursor reads
                            // _filterBy, which setFilterString sets before filtering, so both hold
                            // the same text.
                            return getPhonesCursor();
                        }
                    }
            );
        } else {
            changeCursorAndColumns(getEmailsCursor(), _emailFields, new int[] {R.id.group_name_text_view }  );
            setFilterQueryProvider(
                    new FilterQueryProvider() {
                        @Override
                        public Cursor runQuery(CharSequence constraint) {
                            return getEmailsCursor();
                        }
                    }
            );
        }
        switch (_messgeType) {
            default:
                break;
        }
    }

    /**
     * The field must be set before filter() because the query provider reads the field, not its
     * argument. The filter runs the query off the UI thread and swaps in the new cursor when done.
     */
    public void setFilterString(String filter) {
        _filterBy = filter.toLowerCase();
        getFilter().filter(_filterBy);
    }

    public String getFilterString() {
        return _filterBy;
    }

    public Context getContext() {
        return context;
    }

    private Cursor getPhonesCursor() {
        Cursor c = getAllConatctsPhones(getFilterString());
        return c;
    }

    private Cursor getEmailsCursor() {
        Cursor c = getAllContactsEmails(getFilterString());
        return c;
    }

    /**
     * Matches display names that contain the text anywhere, ignoring case; for example "an"
     * becomes the argument "%an%", and a typed % or _ still acts as a LIKE wildcard. Rows come
     * back with all columns, since the projection is null, sorted by name in locale order, one row
     * per number.
     */
    public Cursor getAllConatctsPhones(CharSequence constraint) {
        String select = (ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? COLLATE NOCASE ");
        String[] selectArgs = new String[] { "%" + constraint + "%" };
        String order = (ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        Cursor phones = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, select, selectArgs, order );
        return phones;
    }

    /**
     * Uses the same filter and order as getAllConatctsPhones but over email rows, so a contact
     * with several addresses gives one row per address.
     */
    public Cursor getAllContactsEmails(CharSequence constraint) {
        String select = (ContactsContract.Contacts.DISPLAY_NAME + " LIKE ? COLLATE NOCASE ");
        String[] selectArgs = new String[] { "%" + constraint + "%" };
        String order = (ContactsContract.Contacts.DISPLAY_NAME + " COLLATE LOCALIZED ASC");

        Cursor emails = context.getContentResolver().query(ContactsContract.CommonDataKinds.Email.CONTENT_URI, null, select, selectArgs, order);
        return emails;
    }

    /**
     * getItem moves the adapter's cursor to the position and returns it, so each read here and in
     * the getters below reads that row.
     */
    public String getName(int position) {
        String contactName = ((CursorWrapper) getItem(position)).getString(((CursorWrapper)getItem(position)).getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
        return contactName;
    }

    public String getPhone(int position) {
        String phoneNumber = ((CursorWrapper) getItem(position)).getString(((CursorWrapper)getItem(position)).getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
        return phoneNumber;
    }

    /**
     * Passes the row's numeric type and custom label to AddressBookUtils, whose result is the
     * label shown before the number.
     */
    public String getPhoneType(int position) {
        String type = AddressBookUtils.getPhoneLabel(context, ((CursorWrapper) getItem(position)).getInt(((CursorWrapper) getItem(position)).getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE)),
                ((CursorWrapper) getItem(position)).getString(((CursorWrapper) getItem(position)).getColumnIndex(ContactsContract.CommonDataKinds.Phone.LABEL)));
        return type;
    }

    public String getEmailType(int position) {
        String type = AddressBookUtils.getEmailLabel(context, ((CursorWrapper) getItem(position)).getInt(((CursorWrapper) getItem(position)).getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)), ((CursorWrapper) getItem(position)).getString(((CursorWrapper) getItem(position)).getColumnIndex(ContactsContract.CommonDataKinds.Email.LABEL)));
        return type;
    }

    public String getEmail(int position) {
        String phoneNumber = ((CursorWrapper) getItem(position)).getString(((CursorWrapper)getItem(position)).getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
        return phoneNumber;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated once and then reused; the holder kept in the view's tag avoids
        // repeating the findViewById calls on reuse.
        View rowView = convertView;
        // we need to inflate the row
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.ab_chooser_line_item, null);
            ViewHolder viewHolder = new ViewHolder();

            viewHolder.name = (TextView) rowView.findViewById(R.id.group_message_contact_title);
            viewHolder.secondLine = (TextView) rowView.findViewById(R.id.group_message_contact_sub_title);
            viewHolder.checkBox = (CheckBox) rowView.findViewById(R.id.group_message_contact_check_box);
            
            // The checkbox must not take clicks, so that a tap reaches the list's item click
            // listener, which does the toggling; the box only mirrors the selection.
            viewHolder.checkBox.setClickable(false);
            
            // store the holder with the view
            rowView.setTag(viewHolder);
        }

        ViewHolder holder = (ViewHolder) rowView.getTag();
        String name = getName(position);
        holder.name.setText(name);


        // Both strings are lowercase, so the name "Alex Stone" with filter "st" gives index 5 and
        // colours characters 5 and 6. A filter made only of spaces is not highlighted.
        int index_start = name.toLowerCase().indexOf(_filterBy);
        if ((index_start >= 0) && (!_filterBy.trim().equals(""))) {
            SpannableString ss1 = new SpannableString(name);
            ForegroundColorSpan fcs1= new ForegroundColorSpan(context.getResources().getColor(R.color.search_word_color));
            ss1.setSpan(fcs1, index_start, index_start + _filterBy.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.name.setText(ss1);
        }
        switch (_messgeType) {
            case TEXT_MESSAGE:
                // Rows with no number show no checkbox.
                if (getPhone(position) != null) {
                    holder.secondLine.setText(getPhoneType(position) + ": " + getPhone(position));
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(isSelected(position));
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                break;

            case EMAIL_MESSAGE:
                if (getEmail(position) != null) {
                    holder.secondLine.setText(getEmailType(position) + ": " + getEmail(position));
                    holder.checkBox.setVisibility(View.VISIBLE);
                    holder.checkBox.setChecked(isSelected(position));
                } else {
                    holder.checkBox.setVisibility(View.GONE);
                }
                break;

            default:
                holder.checkBox.setVisibility(View.GONE);
                break;
        }

        return rowView;
    }

    /**
     * The key is read through the phone column name even for email rows; Phone.NUMBER and
     * Email.DATA both name the provider's data1 column, so on an email row it is the address.
     */
    public void clicked(int position) {
        String phone = getPhone(position);
        String name = getName(position);
        reverseSelection(phone, name) ;
    }

    /**
     * Counts distinct keys, so two rows with the same number count once.
     */
    public int selectedCount() {
        return _selected.size();
    }

    protected boolean isSelected(int position) {
        String phone = getPhone(position);
        return _selected.get(phone) != null;
    }

    /**
     * Toggles the selection: a missing key is added with the name, and a present key is removed.
     */
    protected void reverseSelection(String phone, String name) {
        String phoneNum = _selected.get(phone);
        if (phoneNum == null) {
            _selected.put(phone, name);
        } else {
            _selected.remove(phone);
        }
    }

    /**
     * Text messages use "; " unless Build.MANUFACTURER contains "samsung" in any letter case.
     * Email, a null type, Samsung devices and any exception while reading the maker all get ", ".
     */
    public static String getPropertySeparator(GroupMessageActivity.GroupMessageType messageType) {
        try {
            if (messageType != null && messageType == GroupMessageActivity.GroupMessageType.TEXT_MESSAGE) {
                String deviceManufacturer = Build.MANUFACTURER;
                if (!deviceManufacturer.toLowerCase().contains(SAMSUNG)) {
                    return SEMICOLON_SEPARATOR;
                }
            }
        } catch (Exception e) {
            Logger.d("DEBUG", "Failed on set separator ");
        }
        return COMMA_SEPARATOR;
    }

    /**
     * Joins the selected display names (the map values) with the separator for the adapter's own
     * type, not the argument, then cuts the trailing separator; for example two names with "; " go
     * from "A; B; " to "A; B". Order follows HashMap iteration and is not fixed, and with nothing
     * selected the result is an empty string.
     */
    public String getSelectedContactsPropertyValues(GroupMessageActivity.GroupMessageType messageType) {
        if(_selected == null)
            return null;
        String separator = ABGroupMessageAdapter.getPropertySeparator(_messgeType);

        StringBuilder contactsProperty = new StringBuilder();

        for (String name : _selected.keySet()) {
            if(_selected!=null) {
                if (_selected.get(name) != null) {
                    String data = _selected.get(name);
                    if (data != null) {
                        contactsProperty.append(data).append(separator);
                    }
                }
            }
        }
        if (contactsProperty.length() > 0) {
            String lastChars = contactsProperty.substring(contactsProperty.length() - separator.length());
            if (lastChars.equals(separator)) {
                contactsProperty.replace(contactsProperty.length() - separator.length(),
                        contactsProperty.length(), "");
            }
        }
        return contactsProperty.toString();
    }

    /**
     * Joins the map keys instead: raw numbers for text, or for email each address passed with its
     * name through IntentsUtil.getLegalEmailName. The argument picks the email formatting, while
     * the separator comes from the adapter's type; trimming and the empty case work as in
     * getSelectedContactsPropertyValues.
     */
    public String getSelectedContactsFormattedValues(GroupMessageActivity.GroupMessageType messageType) {
        if(_selected == null)
            return null;
        String separator = ABGroupMessageAdapter.getPropertySeparator(_messgeType);

        StringBuilder contactsProperty = new StringBuilder();

        for (String property : _selected.keySet()) {
            if(_selected != null) {
                if (_selected.get(property) != null) {
                    String name = _selected.get(property);
                    if (name != null) {
                        String data;
                        if(messageType == GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE) {
                            data = IntentsUtil.getLegalEmailName(name,property);
                        } else {
                            data = property;
                        }
                        contactsProperty.append(data).append(separator);
                    }
                }
            }
        }
        if (contactsProperty.length() > 0) {
            String lastChars = contactsProperty.substring(contactsProperty.length() - separator.length());
            if (lastChars.equals(separator)) {
                contactsProperty.replace(contactsProperty.length() - separator.length(),
                        contactsProperty.length(), "");
            }
        }
        return contactsProperty.toString();
    }

    /**
     * Builds a short title from the selected names. More than two gives the first name plus " and
     * N others", where N is one less than the count, so 4 picks give "X and 3 others"; two give "X
     * and Y"; one gives the name alone. Which name comes first depends on HashMap order.
     */
    public String calcRecentTitle() {
        String title = null;

        String[] result =  new String[selectedCount()];

        Collection<String> idArray = _selected.values();
        int i = 0;
        for(String id : idArray) {
            result[i] = id;
            i++;
        }


        if( result != null) {

            if( result.length > 2 ) {


                String contact1 =result[0] ;
                if( contact1 != null) {
                    title = contact1 + String.format(AND_OTHERS_STRING_FORMAT, result.length - 1);
                }
            }
            else
                if( result.length == 2 ) {
                    String contact1 =result[0] ;
                    String contact2 =result[1] ;
                    if( contact1 != null && contact2 != null) {
                        title = contact1 + AND_STRING_FORMAT + contact2;
                    }
                }
            else if (result.length == 1) {
                // When nothing is selected, the array is empty and no title is built.
                String contact1 =result[0] ;

                if( contact1 != null) {
                    title =  contact1 ;
                }

            }
        }

        return title;
    }

    /**
     * Returns the map itself, so any change the caller makes alters the selection.
     */
    public HashMap<String, String> getSelected() {
        return _selected;
    }

    /**
     * Per-row view references that getView stores in each row's tag.
     */
    static class ViewHolder {
        public TextView name;
        public TextView secondLine;
        public CheckBox checkBox;
    }
}
