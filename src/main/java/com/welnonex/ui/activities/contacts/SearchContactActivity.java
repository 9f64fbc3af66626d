package com.welnonex.ui.activities.contacts;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingIdentification;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.controllers.SearchController;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.ui.adapters.SearchContantsAdapter;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;
import com.welnonex.utils.ListViewUtils;

import java.util.HashMap;
import java.util.List;

/**
 * Searches the members of all the user's rings, opened from the ring list's menu and from the
 * drawer. Results are grouped by ring; a result opens ViewContactActivity.
 */
public class SearchContactActivity extends BaseSherlockActivity {

	/**
	 * No ring is put first in the results: the search is over all rings.
	 */
	private static final int NO_RING = -1;

	private EditText _searchEditText;
	/**
	 * Never null, since onPause reads its length. Text typed before the service binds waits here
	 * for the first search.
	 */
	private String _searchTerm = "";
	private ExpandableListView _expandableListView;
	private SearchContantsAdapter _adapter;
	private SharedPreffsManager _sp;
	/**
	 * Identifies the latest search; results of an older one that still arrive are dropped.
	 */
	private long _lastSearchIdentifier = 0;
	/**
	 * Total contacts over all rings of the last results shown, or 0 when they were null. It is
	 * only used for the report in onPause.
	 */
	private int _resultsCount = 0;

	private final SearchController.OnSearchReady _onSearchReady = new SearchController.OnSearchReady() {
		@Override
		public void onSearchReady(final HashMap<RingIdentification, List<RingEntryContact>> ringEntryContacts,
				final long searchIdentifier) {
			// Arrives on the service's search thread.
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Checked here, after the hop to the UI thread, so a search started while this
					// runnable waited also makes these results stale.
					if (searchIdentifier == _lastSearchIdentifier) {
						showResults(ringEntryContacts);
					}
				}
			});
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		connectToService();
		// Keeps the keyboard hidden until the user taps the search field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		getActionBarBackground();
		getSupportActionBar().setDisplayShowHomeEnabled(false);
		getSupportActionBar().setDisplayShowTitleEnabled(false);
		// The search field sits in the action bar's custom view, so it can be found before
		// setContentView. Typing searches only once the service is bound.
		initSearchContacts();

		setContentView(R.layout.search_contact_layout);

		_sp = WelnonexApplication.getPreferneces();

		_expandableListView = (ExpandableListView) findViewById(R.id.search_contacts_expandable_list_view);
		_expandableListView.setGroupIndicator(null);
		ListViewUtils.setEmptyView(_expandableListView, getString(R.string.search_contacts_no_results));
		// There is no data until the first results arrive; setData replaces the whole map each
		// time.
		_adapter = new SearchContantsAdapter(this, null, NO_RING);
		_expandableListView.setAdapter(_adapter);

		_expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				RingIdentification ring = (RingIdentification) _adapter.getGroup(groupPosition);
				RingEntryContact contact = (RingEntryContact) _adapter.getChild(groupPosition, childPosition);
				// Either may be missing; the tap is then still consumed and nothing opens.
				if (ring != null && contact != null) {
					// Coming back from the contact, the results are searched again (onServiceReady),
					// since the contact may have been edited there.
					_sp.saveIfWasInSearch(true);

					Intent intent = new Intent(SearchContactActivity.this, ViewContactActivity.class);
					// ViewContactActivity reads the contact id as a String.
					intent.putExtra("contactID", String.valueOf(contact.id));
					intent.putExtra("ringID", ring.id);
					intent.putExtra("contact_name_key", contact.title);
					intent.putExtra("opened_from", "searchlor");
					intent.putExtra("sharingStatus", ring.sharingstatus);
					startActivity(intent);
				}
				return true;
			}
		});
	}

	/**
	 * Puts the search field into the action bar and searches again, with the whole field text, on
	 * every change.
	 */
	public void initSearchContacts() {

		View view = LayoutInflater.from(this).inflate(R.layout.search_input_layout, null);

		getSupportActionBar().setCustomView(view);
		getSupportActionBar().setDisplayShowCustomEnabled(true);

		_searchEditText = (EditText) findViewById(R.id.search_text);
		_searchEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				_searchTerm = s.toString();
				search();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
	}

	/**
	 * Searches for the current term. A newer search interrupts one still running in the service.
	 */
	private void search() {
		// While unbound, the term is only kept; onServiceReady searches with it, since the
		// identifier is still 0.
		if (isBoundToWelnonexService()) {
			// Incremented before the request so only this call's callback matches. The first
			// search gets 1, which is why 0 in onServiceReady means no search has run yet.
			_lastSearchIdentifier++;
			getWelnonexService().getContactsBySearch(_searchTerm, _onSearchReady, _lastSearchIdentifier);
		}
	}

	private void showResults(HashMap<RingIdentification, List<RingEntryContact>> ringEntryContacts) {
		// Recounted from zero each time; for example, rings of 2 and 3 members give 5.
		_resultsCount = 0;
		if (ringEntryContacts != null) {
			for (List<RingEntryContact> contacts : ringEntryContacts.values()) {
				_resultsCount += contacts.size();
			}
		}
		_adapter.setFilterString(_searchTerm);
		_adapter.setData(ringEntryContacts, NO_RING);
		_adapter.notifyDataSetChanged();
	}

	@Override
	protected void onServiceReady() {
		// The first search, with an empty term, lists every ring's members. This also runs again
		// from onRestart, where the results are searched again only after a contact was opened.
		if (_lastSearchIdentifier == 0 || _sp.getIfWasInSearch()) {
			// Cleared before searching, so a later restart without opening a contact keeps the
			// current results.
			_sp.saveIfWasInSearch(false);
			search();
		}
		super.onServiceReady();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.search_menu_item, menu);
		for (int i = 0; i < menu.size(); i++) {
			MenuItem item = menu.getItem(i);
			if (item.getItemId() == R.id.search_clear_item) {
				View menuClearItemView = item.getActionView();

				menuClearItemView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Clearing the field triggers onTextChanged with "", which searches again.
						_searchEditText.setText("");
					}
				});
			}
		}
		return true;
	}

	@Override
	protected void onPause() {
		// Reported once, when the screen is left for good, with the last term and its results.
		if (isFinishing()) {
			StatsParams statsParams = new StatsParams();
			// Only the term's length is reported, not the text.
			statsParams.put("TermLength", _searchTerm.length());
			statsParams.put("ResultsCount", _resultsCount);
			Stats.reportStatisticsEvent("Search LOR", statsParams);
		}
		super.onPause();
	}
}
