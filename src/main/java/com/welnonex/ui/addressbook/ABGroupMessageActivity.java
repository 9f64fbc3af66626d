/*
 * Lets the user pick contacts for a group text or email, then hands the chosen numbers or
 * addresses to another app. onCreate reads the message type from the launching intent. initWidgets
 * then builds an ABGroupMessageAdapter for that type and wires the list, the selected-count label
 * and, for email only, the recipient-field chooser. initSearchContacts feeds the search box into
 * the adapter's filter. Each list tap toggles a contact in the adapter, which alone holds the
 * selection, and the Next action checks that something is selected before calling onDonePressed to
 * build the recipient string and start the send.
 */
package com.welnonex.ui.addressbook;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.activities.group_message.GroupMessageActivity;
import com.welnonex.ui.components.Spinner;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.GroupMessageUtil;
import com.welnonex.utils.IntentsUtil;

public class ABGroupMessageActivity extends BaseSherlockActivity  {
    /**
     * Above this many selected recipients, a text message goes through GroupMessageUtil instead of
     * a single SMS intent; at exactly 10 the single intent is still used.
     */
    protected static final int NUMBER_OF_RECIPIENT_FOR_WARNING = 10;

    private String NO;
    private String ONE_CONTACT_SELECTED;
    private String CONTACTS_SELECTED;
    private TextView _emailTo;
    private View _emailToLayout;
    private ABGroupMessageAdapter _adapter;
    /**
     * Index into the group_message_email_to string array. It starts at 0, is changed only by the
     * mail-field dialog, and is passed to IntentsUtil.sendMail when sending.
     */
    private int _selectedEmailFieldIndex;
    private GroupMessageActivity.GroupMessageType _groupMessageType;
    private TextView _selectedCountTextView;
    private ListView _groupMessageListView;

    protected GroupMessageActivity.GroupMessageType getMessageType() {
        return _groupMessageType;
    }

    protected ABGroupMessageAdapter getAdapter() {
        return _adapter;
    }

    protected int getSelectedEmailFieldIndex() {
        return _selectedEmailFieldIndex;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The theme is set before super.onCreate so that it is in force before any view is
        // created.
        setTheme(R.style.WelnonexTheme);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ab_chooser_layout);

        getActionBarBackground();
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setTitle(getResources().getString(R.string.select_recipients));
        connectToService();
        // The type must be read before initWidgets, because it decides both the adapter's cursor
        // and whether the email-to row is shown.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            _groupMessageType = (GroupMessageActivity.GroupMessageType) extras.getSerializable("selecte_group_message_type_key");
        }

        // initWidgets runs first because it creates the adapter that the search box filters.
        initWidgets();
        initSearchContacts();

        getWindow().setSoftInputMode(6);
    }

    public void initSearchContacts() {
        final EditText _searchEditText = (EditText) findViewById(R.id.search_edit_text);
        _searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each keystroke sends the full current text to the adapter, which re-runs its
                // contacts query with it.
                getAdapter().setFilterString(s.toString());
            }
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) { }

            @Override
            public void afterTextChanged(Editable s) { }
        });
        findViewById(R.id.cancel_search_layout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which resets the
                // adapter filter so every named contact shows again.
                _searchEditText.setText("");
            }
        });
    }

    /**
     * Writes the count to the bottom bar. For example, 0 gives the "no" word plus the suffix, 1
     * gives the single-contact string, and 3 gives "3 " followed by the suffix.
     */
    private void updateSelectedCount() {
        int selectedCount = getAdapter().selectedCount();
        if (selectedCount == 0) {
            _selectedCountTextView.setText(NO + " " + CONTACTS_SELECTED);
        } else if (selectedCount == 1) {
            _selectedCountTextView.setText(ONE_CONTACT_SELECTED);
        } else {
            String selectedCountString = Integer.toString(selectedCount);
            _selectedCountTextView.setText(selectedCountString + " " + CONTACTS_SELECTED);
        }
    }

    /**
     * Needs the message type already set, since the adapter and the email-to row depend on it; it
     * also fills the count label once, so the zero state shows before any tap.
     */
    public void initWidgets() {
        // LISTVIEW
        _groupMessageListView =  (ListView) findViewById(R.id.contacts_list_view);
        // Setting class attributes
        _groupMessageListView.setTextFilterEnabled(true);
        // SETTING THE ADAPTER
        _adapter =  new ABGroupMessageAdapter(this, getMessageType());
        // Selected contacts count text view
        NO = getString(R.string.selected_contacts_count_no);
        ONE_CONTACT_SELECTED = getString(R.string.selected_contacts_count_one);
        CONTACTS_SELECTED = getString(R.string.selected_contacts_count_suffix);

        View bottomLayoutView = findViewById(R.id.ab_bottom_include);
        _selectedCountTextView = (TextView) bottomLayoutView.findViewById(R.id.selected_contacts);

        _groupMessageListView.setAdapter(getAdapter());
        _groupMessageListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The toggle happens first so that the count label and the redrawn checkboxes both
                // reflect the new selection.
                getAdapter().clicked(position);
                updateSelectedCount();
                getAdapter().notifyDataSetChanged();
            }
        });

        _emailToLayout = bottomLayoutView.findViewById(R.id.email_to_layout);
        // The recipient-field chooser only applies to email; for text it is hidden and gets no
        // click listener.
        if (!getMessageType().equals(GroupMessageActivity.GroupMessageType.EMAIL_MESSAGE)) {
            _emailToLayout.setVisibility(View.GONE);
        } else {
            _emailToLayout.setVisibility(View.VISIBLE);
            // Set email to on click listener
            _emailToLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    showMailFieldSelectionDialog();
                }
            });
        }

        _emailTo = (TextView) bottomLayoutView.findViewById(R.id.email_to);
        // Shows the label for the current index, which is 0 on a fresh screen.
        String role = getResources().getStringArray(R.array.group_message_email_to)[_selectedEmailFieldIndex];
        _emailTo.setText(role + ":");
        updateSelectedCount();
    }

    /**
     * Opens a chooser over the same string array, starting at the current index. A pick updates
     * both the visible label and the index that onDonePressed later passes to the mail intent.
     */
    private void showMailFieldSelectionDialog() {
        Spinner spinner = new Spinner(ABGroupMessageActivity.this,
                getResources().getString(R.string.choose_mail),
                getResources().getStringArray(R.array.group_message_email_to),
                null,
                _selectedEmailFieldIndex,
                new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        String role = getResources().getStringArray(R.array.group_message_email_to)[position];
                        _emailTo.setText(role + ":");
                        _selectedEmailFieldIndex = position;
                    }
                }, null);
        spinner.show();
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu, menu);

        // Only the Next item's action view gets a listener; clicks on a custom action view do not
        // reach onOptionsItemSelected, so they are handled here.
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            if (item.getItemId() == R.id.menu_next_item) {
                View menuDoneItemView =  item.getActionView();

                menuDoneItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // With nothing selected, an error message is shown instead of attempting a
                        // send.
                        if (getAdapter().selectedCount() == 0) {
                            showErrorMessage(getString(R.string.please_select_some_contacts));
                        } else {
                            onDonePressed();
                        }
                    }
                });
            }
        }
        return true;
    }

    /**
     * The property string is the selected display names joined by the separator, and the formatted
     * string holds the numbers or email entries. Only the formatted string is sent; the names only
     * decide whether there is anything to send.
     */
    public void onDonePressed() {
        String communicationProperty = null;
        String phonesOrEmailes = null;
        
        if(getAdapter() != null) {
            communicationProperty = getAdapter().getSelectedContactsPropertyValues(getMessageType());
            phonesOrEmailes = getAdapter().getSelectedContactsFormattedValues(getMessageType());
        }

        Logger.d("DEBUG", "INTENTS communicationProperty" + communicationProperty);

        if (communicationProperty != null && !communicationProperty.equals("")) {
            final String[] contacts = communicationProperty.split(ABGroupMessageAdapter.getPropertySeparator(getMessageType()));
            if (contacts != null) {

                switch (getMessageType()) {
                    case EMAIL_MESSAGE:
                        // For email, the recipient list and the chosen recipient-field index go
                        // into the mail intent, and this screen closes once the mail app is
                        // started.
                        Intent intent = IntentsUtil.sendMail(phonesOrEmailes, null, getString(R.string.sent_via_welnonex), _selectedEmailFieldIndex);
                        Stats.longExternalActivityIsAboutToStart(); // external app is about to start
                        startActivity(intent);
                        finish();
                        break;
                    case TEXT_MESSAGE:

                        // With 11 or more recipients, GroupMessageUtil handles the send and this
                        // screen stays open. With up to 10, the numbers go into one SMS intent and
                        // the screen finishes.
                        if(getAdapter().selectedCount() > NUMBER_OF_RECIPIENT_FOR_WARNING) {
                            GroupMessageUtil.sendSmsGroupMessage(ABGroupMessageActivity.this, phonesOrEmailes);
                        } else {
                            Intent sendSMSIntent = IntentsUtil.sendSMS(phonesOrEmailes);
                            Stats.longExternalActivityIsAboutToStart(); // external app is about to start
                            startActivity(sendSMSIntent);
                            finish();
                        }
                        break;
                }
            }
        }
    }
}
