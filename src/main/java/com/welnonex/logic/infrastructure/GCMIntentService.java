/*
 * Receives push registrations and messages from the GCM library. A new registration id goes to
 * WelnonexService. Each message first starts a WelnonexService update that matches its type. Then,
 * if the user allows notifications, it posts a notification whose tap opens BoardActivity or
 * LorActivity, with extras marking the opening as coming from a notification. An activity opened
 * this way can pass its extras to doWhateverNeededWhenOpenedUponNotificationIfApplicable, which
 * reports the opening and clears the notifications.
 */
package com.welnonex.logic.infrastructure;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;
import com.welnonex.WelnonexApplication;
import com.welnonex.board.Board;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.logic.infrastructure.stats.StatsConsts;
import com.welnonex.service.WelnonexService;
import com.welnonex.ui.activities.LorActivity;
import com.welnonex.ui.activities.board.BoardActivity;
import com.welnonex.utils.WelnonexIntentExtrasKeys;

/**
 * Push messages: the registration id goes to the server, and a message makes the service fetch
 * what changed and shows a notification that opens the board, chat or ring list it is about.
 * A message carries "type" (board, chat, ring or anything else), "id" (the board or chat id) and
 * "message" (the notification's text).
 */
public class GCMIntentService extends GCMBaseIntentService {

	public static final String SENDER_ID = "welnonex-gcm-sender";

	public static final String MESSAGE_TYPE = "type";
	public static final String MESSAGE_ID = "id";
	public static final String MESSAGE_TEXT = "message";
	public static final String TYPE_BOARD = "board";
	public static final String TYPE_CHAT = "chat";
	public static final String TYPE_RING = "ring";

	/**
	 * Every notification is posted under this one id, so a new message replaces the one still
	 * shown instead of adding another.
	 */
	private static final int NOTIFICATION_ID = 1;

	public GCMIntentService() {
		super(SENDER_ID);
	}

	@Override
	protected void onRegistered(Context context, String registrationId) {
		Logger.log(Logger.LogLevel.DEBUG, "GCM registered");
		WelnonexService.startServiceForPushRegistration(context, registrationId);
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		String type = intent.getStringExtra(MESSAGE_TYPE);
		// Stays 0 when the id extra is missing or not a number, because Long.parseLong throws
		// NumberFormatException for null as well.
		long id = 0;
		try {
			id = Long.parseLong(intent.getStringExtra(MESSAGE_ID));
		} catch (NumberFormatException e) {
			// Messages about the ring list carry no id
		}
		// Reported for every message, before the notifications setting is checked.
		Stats.reportStatisticsEvent(StatsConsts.NOTIFICATION_RECEIVED_EVENT, StatsConsts.NOTIFICATION_RECEIVED_TYPE_KEY, type);

		Intent open;
		String sound = "default";
		if (TYPE_BOARD.equals(type) || TYPE_CHAT.equals(type)) {
			// A "board" message maps to BoardType.RING and a "chat" message to CHAT. The board
			// type decides which update the service runs and travels in the opening intent.
			Board.BoardType boardType = TYPE_BOARD.equals(type) ? Board.BoardType.RING : Board.BoardType.CHAT;
			if (boardType == Board.BoardType.RING) {
				WelnonexService.startServiceForBoardUpdate(context, id);
			} else {
				WelnonexService.startServiceForChatUpdate(context, id);
			}
			open = new Intent(context, BoardActivity.class);
			open.putExtra("board_id", id);
			open.putExtra("board_type", boardType);
			// Board and chat messages use this sound file; other messages keep the "default" name
			// passed to the sounds manager.
			sound = "i.mp3";
		} else {
			if (TYPE_RING.equals(type)) {
				WelnonexService.startServiceForRecievingARing(context);
			} else {
				WelnonexService.startServiceForGenericNotification(context);
			}
			open = new Intent(context, LorActivity.class);
		}

		// The service update above has already started even when notifications are off; only the
		// notification is skipped.
		if (!WelnonexApplication.getPreferneces().getNotificationsEnabledSetting()) {
			return;
		}
		open.putExtra(WelnonexIntentExtrasKeys.ACTIVITY_OPENED_FROM, StatsConsts.NOTIFICATION);
		open.putExtra(WelnonexIntentExtrasKeys.ACTIVITY_OPENED_FROM_NOTIFICATION_TYPE, type);
		// The activity is started from a service context, not from an activity, so it needs a new
		// task.
		open.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		String text = intent.getStringExtra(MESSAGE_TEXT);
		// Request code 0 with FLAG_UPDATE_CURRENT makes every message reuse one PendingIntent, and
		// the newest message's extras replace the old ones. This matches the single notification
		// id.
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSmallIcon(R.drawable.notification_icon)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(text)
				.setTicker(text)
				.setAutoCancel(true)
				.setSound(WelnonexApplication.getSoundsManager().getSoundUri(sound))
				.setContentIntent(PendingIntent.getActivity(context, 0, open, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		notificationManager.notify(NOTIFICATION_ID, builder.getNotification());
	}

	public static void clearAllNotifications() {
		NotificationManager notificationManager = (NotificationManager) WelnonexApplication.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
		// cancelAll removes every notification this app posted, whatever its id.
		notificationManager.cancelAll();
	}

	/**
	 * Reports an opening from a notification and clears the notifications. Extras may be null.
	 */
	public static void doWhateverNeededWhenOpenedUponNotificationIfApplicable(Bundle extras) {
		// An opening with no extras, or without the notification marker, is left alone: nothing is
		// reported and no notification is cleared.
		if (extras == null || !StatsConsts.NOTIFICATION.equals(extras.getString(WelnonexIntentExtrasKeys.ACTIVITY_OPENED_FROM))) {
			return;
		}
		Stats.reportStatisticsEvent(StatsConsts.OPEN_UPON_NOTIFICATION_EVENT, StatsConsts.OPEN_UPON_NOTIFICATION_TYPE_KEY,
				extras.getString(WelnonexIntentExtrasKeys.ACTIVITY_OPENED_FROM_NOTIFICATION_TYPE));
		clearAllNotifications();
	}
}
