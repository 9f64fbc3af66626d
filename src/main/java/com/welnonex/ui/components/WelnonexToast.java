/*
 * Builds a vertical layout in code and shows it as a long toast in place of the default toast
 * view.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welnonex.library.R;
import com.welnonex.ui.dialogs.DialogTheme;

/**
 * A toast in the colours of the app's dialogs: an optional title and icon over the message.
 */
public class WelnonexToast {

	public static void show(Context context, String title, Drawable icon, String message, DialogTheme theme) {
		// DARK gives white text; any other theme, null included, gives black.
		int textColor = theme == DialogTheme.DARK ? Color.WHITE : Color.BLACK;

		LinearLayout layout = new LinearLayout(context);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_HORIZONTAL);
		// These paddings are raw pixels, not density-independent.
		layout.setPadding(30, 20, 30, 20);
		layout.setBackgroundResource(theme == DialogTheme.DARK ? R.drawable.dialog_dark_background : R.drawable.dialog_light_background);

		if (title != null) {
			TextView titleView = new TextView(context);
			titleView.setText(title);
			titleView.setTypeface(Typeface.DEFAULT_BOLD);
			titleView.setTextColor(textColor);
			// The icon appears only beside a title; with a null title it is not shown at all.
			titleView.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
			layout.addView(titleView);
		}
		TextView messageView = new TextView(context);
		messageView.setText(message);
		messageView.setTextColor(textColor);
		layout.addView(messageView);

		Toast toast = new Toast(context);
		toast.setView(layout);
		toast.setDuration(Toast.LENGTH_LONG);
		toast.show();
	}
}
