package com.welnonex.ui.activities.settings;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board;
import com.welnonex.board.BoardUpdateListener;
import com.welnonex.communication.pojos.RingInfo;
import com.welnonex.library.R;
import com.welnonex.ring.Ring;
import com.welnonex.ui.components.TabControl;
import com.welnonex.ui.components.settings.BoardSettingsEditor;
import com.welnonex.ui.components.settings.RingSettingsEditor;
import com.welnonex.ui.infrastructure.BaseSherlockFragmentActivity;
import com.welnonex.utils.WelnonexIntentExtrasKeys;

/**
 * A ring's details and settings in two tabs. The details tab is RingDetailsFragment; the settings
 * tab holds the ring's permissions (for those allowed to change them) and the settings of the
 * ring's board. Opened from the settings menu of a ring board, with the ring (a RingInfo) and the
 * tab to show first.
 */
public class RingSettingsTabActivity extends BaseSherlockFragmentActivity {

	/**
	 * The tabs, in the order they are shown.
	 */
	public enum SettingsScreenFragments {
		DETAILS, SETTINGS
	}

	private RingInfo _ringInfo;
	private Ring _ring;
	private Board _ringBoard;
	private TabControl _tabControl;
	private View _detailsContainer;
	private ViewGroup _settingsView;
	private RingDetailsFragment _detailsFragment;
	private RingSettingsEditor _ringSettingsEditor;
	private BoardSettingsEditor _boardSettingsEditor;
	private BoardUpdateListener _boardUpdateListener;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ring_settings_tab_layout);
		getActionBarBackground();
		connectToService();

		// Stays null unless the extras or the saved preference supply a tab.
		SettingsScreenFragments firstTab = null;
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			_ringInfo = bundle.getParcelable(WelnonexIntentExtrasKeys.RING_EXTRA_KEY);
			firstTab = (SettingsScreenFragments) bundle.getSerializable(WelnonexIntentExtrasKeys.RING_SETTINGS_TAB);
		}
		// Without a tab in the extras, the tab last chosen here is shown.
		if (firstTab == null) {
			// The index is the one onTabSelected stores, so tab positions and
			// SettingsScreenFragments share one order. Reordering the enum changes which tab a
			// stored index opens.
			firstTab = SettingsScreenFragments.values()[WelnonexApplication.getPreferneces().getTabIndex()];
		}
		getSupportActionBar().setTitle(_ringInfo.getTitleForUser());

		_detailsContainer = findViewById(R.id.ring_details_fragment_container);
		_settingsView = (ViewGroup) findViewById(R.id.ring_settings_scroll_view);

		// After a re-creation the fragment manager has already restored the fragment.
		_detailsFragment = (RingDetailsFragment) getSupportFragmentManager().findFragmentById(R.id.ring_details_fragment_container);
		if (_detailsFragment == null) {
			_detailsFragment = RingDetailsFragment.newInstance(_ringInfo);
			getSupportFragmentManager().beginTransaction().add(R.id.ring_details_fragment_container, _detailsFragment).commit();
		}

		_tabControl = (TabControl) findViewById(R.id.ring_settings_tabs);
		// Titles go in the enum's order, since a tab position indexes
		// SettingsScreenFragments.values().
		_tabControl.createTabs(new String[] { getString(R.string.ring_settings_tab_details), getString(R.string.ring_settings_tab_settings) });
		_tabControl.setOnTabSelectedListener(new TabControl.OnTabSelectedListener() {
			@Override
			public void onTabSelected(int tabPosition) {
				WelnonexApplication.getPreferneces().saveTabIndex(tabPosition);
				showTab(SettingsScreenFragments.values()[tabPosition]);
			}
		});
		_tabControl.setSelectedTab(firstTab.ordinal());
		// Called directly, so the containers' visibility is set here whether or not setSelectedTab
		// reaches the listener.
		showTab(firstTab);
	}

	private void showTab(SettingsScreenFragments tab) {
		// Exactly one of the two containers is visible at a time.
		_detailsContainer.setVisibility(tab == SettingsScreenFragments.DETAILS ? View.VISIBLE : View.GONE);
		_settingsView.setVisibility(tab == SettingsScreenFragments.SETTINGS ? View.VISIBLE : View.GONE);
	}

	@Override
	protected void onServiceReady() {
		// The ring is taken from the rings manager, whose RingInfo the service updates after each
		// change; the one in the extras is a copy.
		_ring = getWelnonexService().ringsManager().getRing(_ringInfo.id);
		// Set again from the manager's RingInfo, which can differ from the copy in the extras the
		// title was first set from.
		getSupportActionBar().setTitle(_ring.ringInfo().getTitleForUser());

		// Also called again on restart, so the settings are built only once.
		if (_boardSettingsEditor == null) {
			// _boardSettingsEditor marks the first pass because every first pass creates it, while
			// _ringSettingsEditor exists only for users allowed to change settings.
			boolean canChangeSettings = _ring.canChangeSettings();
			if (canChangeSettings) {
				_ringSettingsEditor = new RingSettingsEditor(this, _ring.ringInfo());
				_ringSettingsEditor.createSettings(_settingsView);
			}

			_ringBoard = getWelnonexService().boardsManager().getBoard(Board.BoardType.RING, _ringInfo.id);
			// The board editor gets the same permission as the ring's settings.
			_boardSettingsEditor = new BoardSettingsEditor(this, _ringBoard, canChangeSettings);
			_boardSettingsEditor.createSettings(_settingsView);

			// Board settings that arrive from the server with the board's posts are shown at once.
			_boardUpdateListener = new BoardUpdateListener() {
				@Override
				public void onBoardChanged() {
					_boardSettingsEditor.updateSettingsOnScreen();
				}
			};
			_ringBoard.addBoardListener(_boardUpdateListener);
		} else {
			// Null when the user could not change settings on the first pass.
			if (_ringSettingsEditor != null) {
				_ringSettingsEditor.updateSettingsOnScreen();
			}
			_boardSettingsEditor.updateSettingsOnScreen();
		}

		// Forwarded on every call, first pass and restarts alike.
		_detailsFragment.onServiceReady();
	}

	@Override
	protected void beforeServiceDetached() {
		// Both are null if the service detaches before onServiceReady has run. Removing the
		// listener stops the board from calling into this activity afterwards.
		if (_ringBoard != null && _boardUpdateListener != null) {
			_ringBoard.removeBoardListener(_boardUpdateListener);
		}
	}
}
