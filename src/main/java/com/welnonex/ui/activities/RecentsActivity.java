package com.welnonex.ui.activities;

import android.os.Bundle;
import android.widget.ListView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.GCMIntentService;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsConsts;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.recents.RecentsUpdateListener;
import com.welnonex.ui.activities.recents.RecentsAdapter;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * Recents screen (drawer): calls, messages, chats and boards, newest first. Each row handles its
 * own click through RecentsAdapter; the list is refreshed whenever the recents change.
 */
public class RecentsActivity extends BaseSherlockActivity {

	private ListView _recentsListView;
	private RecentsAdapter _recentsAdapter;
	private RecentsUpdateListener _recentsListener;
	/**
	 * "notification" when opened from the missed-call notification; null from the drawer.
	 */
	private String _from;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationDrawer(R.layout.recents_layout);
		connectToService();
		getSupportActionBar().setTitle(R.string.recents);

		_recentsListView = (ListView) findViewById(R.id.recents_list_view);
		_recentsListView.setEmptyView(findViewById(R.id.recents_empty_text_view));

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Read once here, so every onResume of this instance reports the same origin.
			_from = extras.getString("opened_from");
		}
		// Takes null extras, as from the drawer.
		GCMIntentService.doWhateverNeededWhenOpenedUponNotificationIfApplicable(extras);
	}

	@Override
	protected void onResume() {
		// Reported on every resume; the origin key is left out when there is none.
		StatsParams params = new StatsParams();
		if (_from != null) {
			params.put(StatsConsts.RECENTS_FROM_KEY, _from);
		}
		Stats.reportStatisticsEvent(StatsConsts.RECENTS_EVENT, params);
		super.onResume();
	}

	/**
	 * Also runs again on restart while bound, so the adapter and the listener are made only once
	 * and later calls just refresh the list.
	 */
	@Override
	protected void onServiceReady() {
		if (_recentsAdapter == null) {
			_recentsAdapter = new RecentsAdapter(this, getWelnonexService().recentsManager());
			_recentsListView.setAdapter(_recentsAdapter);
		} else {
			// A later bind keeps the adapter and its rows and only refreshes them.
			_recentsAdapter.refresh();
		}

		if (_recentsListener == null) {
			// Called on the thread that changed the recents, so the refresh is posted to the UI
			// thread.
			_recentsListener = new RecentsUpdateListener() {
				@Override
				public void onRecentsUpdated() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// The adapter is only ever set, never cleared, in this class, so a
							// posted refresh finds it.
							if (_recentsAdapter != null) {
								_recentsAdapter.refresh();
							}
						}
					});
				}
			};
			getWelnonexService().recentsManager().addRecentsUpdateListener(_recentsListener);
		}
	}

	@Override
	protected void beforeServiceDetached() {
		if (_recentsListener != null) {
			// Unregistered first, so no new refresh is posted once the cursor is closed below.
			getWelnonexService().recentsManager().removeRecentsUpdateListener(_recentsListener);
			// Cleared so the next onServiceReady registers a new listener.
			_recentsListener = null;
		}
		// The adapter owns the manager's cursor; changeCursor closes it.
		if (_recentsAdapter != null) {
			_recentsAdapter.changeCursor(null);
		}
	}
}
