package com.welnonex.logic.infrastructure;

import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;

import com.welnonex.WelnonexApplication;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsConsts;
import com.welnonex.utils.WelnonexIntentExtrasKeys;

/**
 * Push messages: registration, delivery and the notifications they show.
 */
public class GCMIntentService {

	public static void clearAllNotifications() {
		NotificationManager notificationManager = (NotificationManager) WelnonexApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.cancelAll();
	}

	/**
	 * Reports an opening from a notification and clears the notifications. Extras may be null.
	 */
	public static void doWhateverNeededWhenOpenedUponNotificationIfApplicable(Bundle extras) {
		if (extras == null || !StatsConsts.NOTIFICATION.equals(extras.getString(WelnonexIntentExtrasKeys.ACTIVITY_OPENED_FROM))) {
			return;
		}
		Stats.reportStatisticsEvent(StatsConsts.OPEN_UPON_NOTIFICATION_EVENT, StatsConsts.OPEN_UPON_NOTIFICATION_TYPE_KEY,
				extras.getString(WelnonexIntentExtrasKeys.ACTIVITY_OPENED_FROM_NOTIFICATION_TYPE));
		clearAllNotifications();
	}
}
