/*
 * Shows a modal two-button dialog built from a custom layout, with an optional title and icon and
 * a dark or light color scheme. The constructor fills every view once. Callers then attach
 * handlers with setOnLeftButtonClickListener and setOnRightButtonClickListener and show the
 * dialog. Because the dialog is not cancelable, back presses and outside taps do not close it, so
 * closing it is left to code such as those button handlers.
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

public class ConfirmationDialog extends Dialog {

    /**
     * Kept as fields because their click listeners are attached after construction. The text views
     * next to them only carry the labels.
     */
    private ImageView _leftButtonImageView;
    private ImageView _rightButtonImageView;

    public ConfirmationDialog(Context context,
                              int iconResId,
                              String title,
                              String msg,
                              String leftButtonText,
                              String rightButtonText,
                              DialogTheme dialogTheme) {
        super(context, R.style.message_dialog_style);

        // Window features must be requested before setContentView. The transparent window
        // background leaves the layout's own background drawable as the visible frame.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View v = inflater.inflate(R.layout.confirmation_dialog_layout, null, false);

        setCancelable(false);

        TextView titleTextView = (TextView) v.findViewById(R.id.message_title_text_view);
        // A null title hides both the title text and its divider. With a title, an icon resource
        // of 0 hides the icon instead of loading it.
        if (title != null) {
            titleTextView.setText(title);
            if (iconResId != 0)
                ((ImageView) v.findViewById(R.id.message_icon_image_view)).setImageResource(iconResId);
            else
                ((ImageView) v.findViewById(R.id.message_icon_image_view)).setVisibility(View.GONE);
        } else {
            titleTextView.setVisibility(View.GONE);
            v.findViewById(R.id.message_title_divider).setVisibility(View.GONE);
        }

        TextView msgTextView = (TextView) v.findViewById(R.id.message_text_view);
        msgTextView.setText(msg);

        TextView leftButtonTextView = (TextView) v.findViewById(R.id.left_button_text_view);
        leftButtonTextView.setText(leftButtonText);
        TextView rightButtonTextView = (TextView) v.findViewById(R.id.right_button_text_view);
        rightButtonTextView.setText(rightButtonText);

        _leftButtonImageView = (ImageView) v.findViewById(R.id.left_button_image_view);
        _rightButtonImageView = (ImageView) v.findViewById(R.id.right_button_image_view);

        // Recolors the container, title, message and divider for each theme. A null theme throws
        // NullPointerException at this switch, because switching on an enum calls ordinal().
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

    /**
     * The null check only covers an image view missing from the layout. Each call replaces any
     * earlier listener.
     */
    public void setOnLeftButtonClickListener(View.OnClickListener clickListener) {
        if (_leftButtonImageView != null) {
            _leftButtonImageView.setOnClickListener(clickListener);
        }
    }

    public void setOnRightButtonClickListener(View.OnClickListener clickListener){
        if (_rightButtonImageView != null) {
            _rightButtonImageView.setOnClickListener(clickListener);
        }
    }
}
