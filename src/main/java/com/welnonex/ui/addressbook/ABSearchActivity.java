/*
 * Shows a searchable list of contacts and opens the contact's own screen when an entry is tapped.
 * The search box lives in a custom action-bar view. Each text change is kept as the current term
 * and passed to a BaseABContactsAdapter as its filter. Leaving the screen reports the term length
 * and result count to Stats, then finishes the activity.
 */
package com.welnonex.ui.addressbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class ABSearchActivity extends BaseSherlockActivity {

    private EditText _searchEditText;
    private String _searchTerm;
    private ListView _listView;
    private BaseABContactsAdapter _adapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getActionBarBackground();
        getSupportActionBar().setDisplayShowHomeEnabled(false);
        getSupportActionBar().setDisplayShowTitleEnabled(false);
        initSearchContacts();

        setContentView(R.layout.ab_search_layout);
        _listView = (ListView) findViewById(R.id.contacts_list_view);

        // Setting class attributes
        _listView.setTextFilterEnabled(true);
        // SETTING THE ADAPTER
        _adapter = new BaseABContactsAdapter(this);
        _listView.setAdapter(_adapter);
        _listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                int id_contacts = _adapter.getContactId(position);
                // Builds a Contacts content URI ending in the row's contact id; ACTION_VIEW on it
                // opens that contact in whichever app handles contacts.
                Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id_contacts));
                intent.setData(uri);
                // Extra read by the contacts app, asking it to finish after an edit is saved
                // rather than stay on the contact.
                intent.putExtra("finishActivityOnSaveCompleted", true);
                StatsParams statsParams = new StatsParams();
                statsParams.put("RingId", 0);
                statsParams.put("From", "searchab");
                Stats.reportStatisticsEvent("View Contact", statsParams);
                startActivity(intent);
            }
        });
    }


    public void initSearchContacts() {

        View view = LayoutInflater.from(this).inflate(R.layout.search_input_layout, null);

        getSupportActionBar().setCustomView(view);
        getSupportActionBar().setDisplayShowCustomEnabled(true);

        _searchEditText = (EditText) findViewById(R.id.search_text);
        _searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The term is kept for the pause report; both it and the adapter filter get the
                // full current text.
                _searchTerm = s.toString();
                _adapter.setFilterString(s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.search_menu_item, menu);
        for (int i = 0; i < menu.size(); i++) {
            MenuItem item = menu.getItem(i);
            // Only the clear item's action view gets a listener. Setting empty text fires
            // onTextChanged, which resets both the term and the filter.
            if (item.getItemId() == R.id.search_clear_item) {
                View menuDoneItemView = item.getActionView();

                menuDoneItemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        _searchEditText.setText("");
                    }
                });
            }
        }
        return true;
    }

    @Override
    protected void onPause() {
        StatsParams statsParams = new StatsParams();
        if (_searchTerm != null) {
            statsParams.put("TermLength", _searchTerm.length());
        } else {
            statsParams.put("TermLength", 0);
        }
        statsParams.put("ResultsCount", _adapter.getCurrentSearchResultCount());
        Stats.reportStatisticsEvent("Search AB", statsParams);
        finish();
        super.onPause();
    }
}
