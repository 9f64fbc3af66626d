/*
 * Before opening the SMS composer for a group message, shows a warning dialog until the user
 * continues past it once that day, tracked by a timestamp in shared preferences. Choosing OK saves
 * the current time, launches the SMS intent and finishes the calling activity. Learn more opens an
 * explanation page in the web view activity. When the warning is not due, the composer opens at
 * once.
 */
package com.welnonex.utils;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.welnonex.WelnonexApplication;
import com.welnonex.db.SharedPreffsManager;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.stats.Stats;
import com.welnonex.ui.activities.WelnonexWebViewActivity;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;

public class GroupMessageUtil {

	private static SharedPreffsManager _sp = new SharedPreffsManager(WelnonexApplication.getApplication());

	/**
	 * Returns true when the saved time and now fall on different days, meaning the warning is due.
	 * Both values are cut to whole days by integer division by 86,400,000, so "same day" means the
	 * same 24-hour block counted from the epoch, not the same local calendar day.
	 */
	public static boolean isSmsMessageShowToday() {
		long msgDay = DateTimeUtils.getCurrentDate().getTime() / 1000 / 60 / 60 / 24;
		long today = _sp.getCurrentSmsDate() / 1000 / 60 / 60 / 24;
		return msgDay != today;
	}

	public static void sendSmsGroupMessage(final Activity activity, final String cominucation) {

		if (isSmsMessageShowToday()) {

			ConfirmationDialog confirmationDialog = new ConfirmationDialog(activity, 0, activity.getResources().getString(R.string.group_text_message_warning_title), activity.getResources().getString(
					R.string.group_text_message_warning_message), activity.getResources().getString(R.string.ok), activity.getResources().getString(R.string.learn_more), DialogTheme.LIGHT);

			confirmationDialog.setOnLeftButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					// The time is saved only on this path, so leaving through learn more keeps the
					// warning due.
					_sp.saveCurrentSmsDate(DateTimeUtils.getCurrentDate().getTime());
					Intent send = IntentsUtil.sendSMS(cominucation);
					Stats.longExternalActivityIsAboutToStart();
					activity.startActivity(send);
					activity.finish();

				}
			});

			confirmationDialog.setOnRightButtonClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					WelnonexWebViewActivity.start(activity, ExternalURL.SMS_LIMITATION_EXPLANATION.getUrl(), activity.getResources().getString(R.string.group_text_message_warning_learn_more_title), null);

				}
			});
			confirmationDialog.show();
		} else {
			// Same launch sequence as the OK button, without saving the time.
			Intent send = IntentsUtil.sendSMS(cominucation);
			Stats.longExternalActivityIsAboutToStart();
			activity.startActivity(send);
			activity.finish();
		}

	}
}
