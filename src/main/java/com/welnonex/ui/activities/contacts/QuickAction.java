package com.welnonex.ui.activities.contacts;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Small popup shown next to an anchor view (the group message button of the phone contacts
 * screen). It wraps a PopupWindow: the caller sets a content layout, wires the views of
 * getRootView(), and shows it. A touch outside the popup dismisses it.
 */
public class QuickAction {

	/**
	 * Called once each time the popup goes away, whether by dismiss() or by a touch outside.
	 */
	public interface OnDismissListener {
		void onDismiss();
	}

	/**
	 * How the popup appears; each value names the window animation style used for it.
	 */
	public enum PopupAnimation {
		ANIM_GROW_FROM_RIGHT(android.R.style.Animation_Dialog);

		private final int _style;

		PopupAnimation(int style) {
			_style = style;
		}

		int getStyle() {
			return _style;
		}
	}

	private Context _context;
	private PopupWindow _window;
	private View _rootView;
	private OnDismissListener _onDismissListener;

	public QuickAction(Context context) {
		_context = context;
		_window = new PopupWindow(context);
		_window.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
		_window.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		// A background is needed for touches outside the popup to dismiss it; the content layout
		// draws its own.
		_window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		_window.setTouchable(true);
		// Being focusable lets the popup take the back key, which dismisses it.
		_window.setFocusable(true);
		_window.setOutsideTouchable(true);
		// PopupWindow calls this once per dismissal, so the listener may call dismiss() again
		// without being called twice.
		_window.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				if (_onDismissListener != null) {
					_onDismissListener.onDismiss();
				}
			}
		});
	}

	public void setOnDismissListener(OnDismissListener onDismissListener) {
		_onDismissListener = onDismissListener;
	}

	/**
	 * Inflates the layout as the popup's content; a later call replaces the earlier content.
	 */
	public void setPopupContent(int layoutRes) {
		// Inflated with no parent, so the root's layout_ attributes are not applied.
		_rootView = LayoutInflater.from(_context).inflate(layoutRes, null);
		_window.setContentView(_rootView);
	}

	/**
	 * The content inflated by setPopupContent, or null before it was called.
	 */
	public View getRootView() {
		return _rootView;
	}

	public void setAnimStyle(PopupAnimation animation) {
		_window.setAnimationStyle(animation.getStyle());
	}

	/**
	 * Shows the popup with its right edge at the anchor's right edge, below the anchor when it
	 * fits on the screen, above it otherwise.
	 */
	public void show(View anchor) {
		// With no content yet, or when already showing, this does nothing.
		if (_rootView == null || _window.isShowing()) {
			return;
		}

		int[] location = new int[2];
		anchor.getLocationOnScreen(location);

		// The content has not been laid out yet, so it is measured at its natural size to place
		// it.
		_rootView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
				View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		int popupWidth = _rootView.getMeasuredWidth();
		int popupHeight = _rootView.getMeasuredHeight();

		DisplayMetrics metrics = anchor.getResources().getDisplayMetrics();

		// Right-aligns with the anchor. With the anchor at x=600 and 100 wide, and the popup 300
		// wide, x=400; a popup wider than that is pinned to the left edge.
		int x = location[0] + anchor.getWidth() - popupWidth;
		if (x < 0) {
			x = 0;
		}

		int y = location[1] + anchor.getHeight();
		if (y + popupHeight > metrics.heightPixels) {
			// Goes above instead. With the screen 1920 high, the anchor at y=1800 and 100 high,
			// and the popup 400 high, 1900+400>1920, so y=1400, never below 0.
			y = Math.max(0, location[1] - popupHeight);
		}

		_window.showAtLocation(anchor, Gravity.NO_GRAVITY, x, y);
	}

	/**
	 * Closes the popup; does nothing when it is not showing, so calling it from the dismiss
	 * listener is safe.
	 */
	public void dismiss() {
		if (_window.isShowing()) {
			_window.dismiss();
		}
	}
}
