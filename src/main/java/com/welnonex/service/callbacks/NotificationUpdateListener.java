/*
 * Abstract callback fired, with no data, when notifications change.
 */
package com.welnonex.service.callbacks;

public abstract class NotificationUpdateListener {
	public abstract void onNotificationsChanged();
}
