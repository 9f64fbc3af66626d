/*
 * Lets the user tick several contacts in a searchable list and hands their ids back to the calling
 * activity. The caller may pass a title and Done label as extras; row clicks toggle selection in
 * ABContactsChooserAdapter and refresh the count line, and the search field passes its text to the
 * adapter as a filter. Done returns the ids under "contact_selector_selected_contacts_key" with
 * RESULT_OK; every other exit, pausing included, yields RESULT_CANCELED.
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
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

public class ABContactsChooser extends BaseSherlockActivity {

	ABContactsChooserAdapter _adapter;
	ListView _contactsView;
	TextView _selectedCountTextView;
	String _title = "Select Contacts";
	String _doneButtonLabel = "Done";

	boolean _pressedDone = false;
	private EditText _searchEditText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		// Keeps the keyboard down on entry even though the layout has a search field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String title = bundle
					.getString("contact_selector_prompt_key");
			if (title != null) {
				// This overload only stores the text, so it must run before the action bar title
				// is set from _title below.
				setTitle(title);
			}
			String doneButtonLabel = bundle
					.getString("contact_selector_button_key");
			if (doneButtonLabel != null) {
				// Read later by onCreateOptionsMenu, which puts it on the Done action view.
				setDoneButtonLabel(doneButtonLabel);
			}
		}

		getActionBarBackground();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setTitle(_title);

		setContentView(R.layout.ab_chooser_layout);
		View bottomLayoutView = findViewById(R.id.ab_bottom_include);

		_selectedCountTextView = (TextView) bottomLayoutView
				.findViewById(R.id.selected_contacts);

		_contactsView = (ListView) findViewById(R.id.contacts_list_view);
		_contactsView.setTextFilterEnabled(true);
		_adapter = new ABContactsChooserAdapter(this);
		_contactsView.setAdapter(_adapter);

		_contactsView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {

					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// Toggle, then recount, then redraw so the checkboxes match the new
						// selection.
						_adapter.clicked(position);
						updateSelectedCount();
						_adapter.notifyDataSetChanged();
					}

				});
		initSearchContacts();
		updateSelectedCount();
	}

	public void initSearchContacts() {
		_searchEditText = (EditText) ABContactsChooser.this
				.findViewById(R.id.search_edit_text);
		_searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				_adapter.setFilterString(s.toString());

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		findViewById(R.id.cancel_search_layout).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Clearing the field fires onTextChanged with an empty string, which
						// resets the adapter's filter.
						_searchEditText.setText("");
					}
				});
	}

	private void updateSelectedCount() {
		int count = _adapter.selectedCount();
		if (count == 0) {
			_selectedCountTextView.setText(R.string.no_contacts_selected);
		} else if (count == 1) {
			_selectedCountTextView.setText(R.string.selected_contacts_count_one);
		} else {
			// From two contacts up the count fills the format string; 0 and 1 have fixed strings.
			_selectedCountTextView.setText(String.format(getResources()
					.getString(R.string.contacts_selected), count));
		}
	}

	@Override
	public void finish() {
		if (!_pressedDone) {
			setResult(RESULT_CANCELED);
		}
		super.finish();
	}

	private void onDonePressed() {
		int[] contacts = _adapter.getSelected();
		// Must be set before whenDone, because whenDone calls finish, which would otherwise
		// replace RESULT_OK with RESULT_CANCELED; calling whenDone directly therefore still
		// reports a cancel.
		_pressedDone = true;
		whenDone(contacts);
	}

	public void whenDone(int[] contacts) {
		Intent data = new Intent();
		data.putExtra("contact_selector_selected_contacts_key", contacts);
		setResult(RESULT_OK, data);
		finish();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.ab_search_menu_item, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.done_item) {
				View menuDoneItemView = item.getActionView();
				TextView doneButton = (TextView) menuDoneItemView
						.findViewById(R.id.done_button_label);
				doneButton.setText(_doneButtonLabel);

				// The listener sits on the item's action view; with nothing ticked it shows an
				// error and keeps the screen open.
				menuDoneItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (_adapter.selectedCount() == 0) {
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

	protected void setDoneButtonLabel(String doneButtonLabel) {
		this._doneButtonLabel = doneButtonLabel;
	}

	protected void setTitle(String title) {
		this._title = title;
	}

	@Override
	protected void onPause() {
		// Any pause ends the chooser, dropping the selection and reporting a cancel.
		finish();
		super.onPause();
	}
}
