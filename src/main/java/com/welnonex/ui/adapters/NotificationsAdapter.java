package com.welnonex.ui.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.welnonex.communication.pojos.notifications.Notification;
import com.welnonex.library.R;
import com.welnonex.utils.DateTimeUtils;

/**
 * List adapter for the notifications screen; each row shows the notification's text and time,
 * in bold while it is unread.
 */
public class NotificationsAdapter extends BaseAdapter {

	private Context _context;
	/**
	 * May be null; it then counts as an empty list.
	 */
	private Notification[] _notifications;

	public NotificationsAdapter(Context context, Notification[] notifications) {
		_context = context;
		_notifications = notifications;
	}

	/**
	 * Takes a new snapshot from NotificationsManager.getNotifications and redraws the list.
	 */
	public void setData(Notification[] notifications) {
		_notifications = notifications;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null snapshot shows no rows instead of failing.
		return (_notifications != null) ? _notifications.length : 0;
	}

	@Override
	public Notification getItem(int position) {
		return _notifications[position];
	}

	@Override
	public long getItemId(int position) {
		// The row id is the notification's own id, not its position.
		return _notifications[position].id;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			// Inflated only when there is no recycled row. attachToRoot is false because the list
			// adds the row itself.
			view = inflater.inflate(R.layout.notification_item, parent, false);
		}

		Notification notification = _notifications[position];
		TextView textView = (TextView) view.findViewById(R.id.notification_text_view);
		TextView timeTextView = (TextView) view.findViewById(R.id.notification_time_text_view);

		textView.setText(notification.text);
		// Rows are recycled, so the typeface is set for read rows too.
		textView.setTypeface(null, notification.read ? Typeface.NORMAL : Typeface.BOLD);
		timeTextView.setText(DateTimeUtils.formatEventTimeWithTimeAlways(notification.time));

		return view;
	}
}
