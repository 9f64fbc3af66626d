package com.welnonex.utils;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.View;

/**
 * Spans for texts that read as links.
 */
public class TextUtil {

	public static SpannableString getUnderlineText(String text) {
		SpannableString underlined = new SpannableString(text);
		// The span covers the whole text. SPAN_EXCLUSIVE_EXCLUSIVE keeps text later inserted at
		// either edge un-underlined.
		underlined.setSpan(new UnderlineSpan(), 0, underlined.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return underlined;
	}

	/**
	 * Keeps the spans the text already has. The TextView needs a LinkMovementMethod for the click to
	 * arrive.
	 */
	public static SpannableString makeLinkSpan(CharSequence text, final View.OnClickListener listener) {
		SpannableString link = new SpannableString(text);
		link.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// The listener must not be null, as it is only called on a click.
				listener.onClick(widget);
			}
		}, 0, link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		return link;
	}
}
