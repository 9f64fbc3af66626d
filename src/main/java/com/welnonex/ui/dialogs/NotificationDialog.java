/*
 * A non-cancelable single-button message dialog with an icon, a title and a message, colored by
 * DialogTheme. The button's click is forwarded to the listener set through
 * setOnButtonClickListener. Because the click handler reads that field at click time, the listener
 * may be set or replaced after construction. With no listener, clicks do nothing, and since the
 * back button cannot cancel the dialog it then stays open.
 */
package com.welnonex.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.welnonex.library.R;

public class NotificationDialog extends Dialog {

    /**
     * Null until setOnButtonClickListener is called, and read again on every click.
     */
    private IOnButtonClickListener _onButtonClickListener;

    public NotificationDialog(Context context, int iconResId, String title, String msg, String buttonText, DialogTheme dialogTheme) {
        super(context, R.style.message_dialog_style);

        // Must come before setContentView. The transparent window background leaves the layout's
        // own background drawable as the visible frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        setCancelable(false);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.status_notification_dialog_layout, null, false);
        ((TextView)v.findViewById(R.id.button_text_view)).setText(buttonText);
        TextView titleTextView = ((TextView)v.findViewById(R.id.message_title_text_view));
        titleTextView.setText(title);
        TextView msgTextView = ((TextView)v.findViewById(R.id.message_text_view));
        msgTextView.setText(msg);
        ((ImageView) v.findViewById(R.id.message_icon_image_view)).setImageResource(iconResId);
        // The click is attached to the image view that acts as the button. The separate text view
        // only holds its label.
        v.findViewById(R.id.button_image_view).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                if (_onButtonClickListener != null) {
                    _onButtonClickListener.onButtonClick();
                }
            }
        });

        // A null theme throws NullPointerException here. Each case sets the background, the text
        // colors and the divider color together.
        switch (dialogTheme) {
            case DARK:
                v.findViewById(R.id.message_layout_container).setBackgroundResource(R.drawable.dialog_dark_background);
                titleTextView.setTextColor(Color.WHITE);
                msgTextView.setTextColor(Color.WHITE);
                v.findViewById(R.id.message_title_divider).setBackgroundResource(R.color.dialog_dark_divider);
                break;

            case LIGHT:
                v.findViewById(R.id.message_layout_container).setBackgroundResource(R.drawable.dialog_light_background);
                titleTextView.setTextColor(Color.BLACK);
                msgTextView.setTextColor(Color.BLACK);
                v.findViewById(R.id.message_title_divider).setBackgroundResource(R.color.dialog_light_divider);
                break;
        }

        setContentView(v);
    }

    public void setOnButtonClickListener(IOnButtonClickListener onButtonClickListener) {
        _onButtonClickListener = onButtonClickListener;
    }

}
