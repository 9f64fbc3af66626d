package com.welnonex.ui.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.RingMetadata;
import com.welnonex.communication.pojos.notifications.Notification;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsConsts;
import com.welnonex.logic.infrastructure.stats.StatsParams;
import com.welnonex.service.NotificationsManager;
import com.welnonex.service.callbacks.NotificationUpdateListener;
import com.welnonex.ui.activities.contacts.RingContactsActivity;
import com.welnonex.ui.activities.contacts.ViewContactActivity;
import com.welnonex.ui.adapters.NotificationsAdapter;
import com.welnonex.ui.infrastructure.BaseSherlockActivity;

/**
 * Notifications screen (drawer): the notification feed, newest first. Tapping a notification marks
 * it read and opens the contact or the ring it points to; leaving the screen marks all of them
 * read.
 */
public class NotificationActivity extends BaseSherlockActivity {

	private ListView _notificationsListView;
	private NotificationsAdapter _notificationsAdapter;
	private NotificationUpdateListener _notificationsListener;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so it applies to every view created.
		setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		setContentViewWithNavigationDrawer(R.layout.notifications_layout);
		connectToService();
		getSupportActionBar().setTitle(R.string.notifications_feed_title);

		_notificationsListView = (ListView) findViewById(R.id.notifications_list_view);
		_notificationsListView.setEmptyView(findViewById(R.id.notifications_empty_text_view));
		_notificationsListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The adapter is set only once the service is ready; there are no rows to tap
				// before that.
				openNotification(_notificationsAdapter.getItem(position));
			}
		});
	}

	/**
	 * Also runs again on restart while bound, so the adapter and the listener are made only once
	 * and later calls just take a new snapshot.
	 */
	@Override
	protected void onServiceReady() {
		final NotificationsManager notificationsManager = getWelnonexService().notificationsManager();
		if (_notificationsAdapter == null) {
			_notificationsAdapter = new NotificationsAdapter(this, notificationsManager.getNotifications());
			_notificationsListView.setAdapter(_notificationsAdapter);
		} else {
			_notificationsAdapter.setData(notificationsManager.getNotifications());
		}

		if (_notificationsListener == null) {
			// Called on the thread that changed the notifications, so the list is updated on the
			// UI thread.
			_notificationsListener = new NotificationUpdateListener() {
				@Override
				public void onNotificationsChanged() {
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							_notificationsAdapter.setData(notificationsManager.getNotifications());
						}
					});
				}
			};
			notificationsManager.addListener(_notificationsListener);
		}

		StatsParams params = new StatsParams();
		// The unread count is taken here, before leaving the screen marks everything read.
		params.put(StatsConsts.NOTIFICATIONS_VIEW_UNREADNUM_KEY, String.valueOf(notificationsManager.getUnreadCount()));
		Stats.reportStatisticsEvent(StatsConsts.NOTIFICATIONS_VIEW_EVENT, params);
	}

	@Override
	protected void beforeServiceDetached() {
		NotificationsManager notificationsManager = getWelnonexService().notificationsManager();
		// Removed first, so the change made below reaches no listener of this screen.
		if (_notificationsListener != null) {
			notificationsManager.removeListener(_notificationsListener);
			// Cleared so the next onServiceReady registers a new listener.
			_notificationsListener = null;
		}
		// The user has seen the feed, so the drawer's unread count is cleared.
		notificationsManager.markAllAsRead();
	}

	/**
	 * Marks the notification read, then opens the contact (recid) if it is stored here, otherwise
	 * the ring (ringid) if it is in the user's list of rings. Otherwise it only marks it read.
	 */
	private void openNotification(Notification notification) {
		// Marked read before anything opens, also when neither the contact nor the ring is found.
		getWelnonexService().notificationsManager().markAsRead(notification.id);

		RingMetadata ring = findRing(notification.ringid);
		RingEntryContact contact = null;
		// A recid of 0 or less means the notification points to no contact.
		if (notification.recid > 0) {
			contact = getWelnonexService().getContactById(notification.recid);
		}

		if (contact != null) {
			Intent intent = new Intent(this, ViewContactActivity.class);
			// The contact id is passed as a string.
			intent.putExtra("contactID", String.valueOf(contact.id));
			intent.putExtra("ringID", notification.ringid);
			intent.putExtra("contact_name_key", contact.title);
			intent.putExtra("opened_from", StatsConsts.VIEW_CONTACT_FROM_NOTIFICATIONS_VALUE);
			// 0 when the ring is not in the user's list of rings.
			intent.putExtra("sharingStatus", ring != null ? ring.sharingstatus : 0);
			startActivity(intent);
		} else if (ring != null) {
			// The same extras LorActivity gives when a ring is tapped.
			Intent intent = new Intent(this, RingContactsActivity.class);
			intent.putExtra("ringName", ring.getTitleForUser());
			intent.putExtra("ring_extra_key", ring);
			intent.putExtra("sharingStatus", ring.sharingstatus);
			startActivity(intent);
		}
	}

	/**
	 * Looks the ring up in the list of rings without adding anything to it (RingsManager.getRing
	 * would cache an empty ring for an unknown id).
	 */
	private RingMetadata findRing(int ringId) {
		RingMetadata[] rings = getWelnonexService().ringsManager().getLor().ringsMetadata;
		if (rings != null) {
			for (RingMetadata ring : rings) {
				// Null entries are skipped and the first ring with the id wins.
				if (ring != null && ring.id == ringId) {
					return ring;
				}
			}
		}
		return null;
	}
}
