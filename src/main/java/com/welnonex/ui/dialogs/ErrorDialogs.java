/*
 * Static helpers that post a dark, single-button notification dialog to the activity's UI thread,
 * so they can be called from background threads. Each dialog dismisses itself when its button is
 * clicked. Any failure while building or showing a dialog is logged as a warning instead of
 * propagating.
 */
package com.welnonex.ui.dialogs;

import android.app.Activity;

import com.welnonex.communication.ErrorData;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;

public class ErrorDialogs {

    public static void showProperErrorMessage(final Activity context, ErrorData errorData) {
        showInternetConnectionError(context);
    }

    public static void showInternetConnectionError(final Activity context) {
        // runOnUiThread runs the block at once when already on the UI thread and otherwise queues
        // it. Dialogs must be created and shown on that thread.
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // An icon resource of 0 leaves the dialog with no icon image. Showing can
                    // throw if the activity's window is already gone, and the catch turns that
                    // into a log entry.
                    final NotificationDialog notificationDialog = new NotificationDialog(
                            context,
                            0,
                            context.getString(R.string.no_internet_connection_title),
                            context.getString(R.string.no_internet_connection_msg),
                            context.getString(R.string.close),
                            DialogTheme.DARK);
                    notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

                        @Override
                        public void onButtonClick() {
                            // The listener captures the final dialog reference so that the button
                            // can dismiss its own dialog.
                            notificationDialog.dismiss();
                        }
                    });
                    notificationDialog.show();
                } catch (Exception e) {
                    Logger.w(e, "Failed on show intenet connection error");
                }
            }
        });
    }

    public static void showUnknownError(final Activity context) {
        context.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Follows the same flow as the connection dialog, but uses fixed English text
                    // instead of string resources.
                    final NotificationDialog notificationDialog = new NotificationDialog(
                            context,
                            0,
                            "OOPS, Sorry",
                            "Something unexpected happenned. Please contact Welnonex support : support@example.com",
                            context.getString(R.string.close),
                            DialogTheme.DARK);
                    notificationDialog.setOnButtonClickListener(new IOnButtonClickListener() {

                        @Override
                        public void onButtonClick() {
                            notificationDialog.dismiss();
                        }
                    });
                    notificationDialog.show();
                } catch (Exception e) {
                    Logger.w(e, "Failed on show unknownerror");
                }
            }
        });
    }
}
