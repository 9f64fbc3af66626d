/*
 * Shows a small overlay view pinned to the right edge of the screen, above the activity's own
 * views, while a list is scrolled. onCreate inflates the layout, adds it to the window manager and
 * keeps its inner container hidden. Showing and hiding toggle the container's visibility, while
 * the window itself stays attached until onDestroy removes it. RemoveWindow is a Runnable that
 * hides the overlay and marks the next scroll as a first event, and _letterPopupHandler is
 * available to post it. mReady is true from onCreate or onResume until onPause or onDestroy.
 */
package com.welnonex.ui.infrastructure;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;

/**
 * pop up a view when scrolling over lists
 * 
 */
public class LetterPopupBaseActivity extends BaseSherlockActivity {

	// message being displayed
	protected TextView _letterPopupTextView;
	protected LinearLayout _listPositionContainer;

	protected LinearLayout _letterDialogLayout;
	protected WindowManager _windowManager;
	protected boolean _letterDialogShowing;
	protected boolean _isFirstScrollEvent;
	protected char _prevLetter = Character.MIN_VALUE;

	protected RemoveWindow _letterPopupRemoveWindow = new RemoveWindow();
	protected Handler _letterPopupHandler = new Handler();

	protected boolean mReady;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The theme is set before super.onCreate so that it applies to the views built from here
		// on; the flag comes from the base class.
		if (!_dontSetTheme)
			setTheme(R.style.WelnonexTheme);
		super.onCreate(savedInstanceState);
		_windowManager = (WindowManager) this.getSystemService(WINDOW_SERVICE);
		LayoutInflater inflate = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// A null root is used because the layout is attached to the window manager below, not to a
		// parent view.
		_letterDialogLayout = (LinearLayout) inflate.inflate(R.layout.list_position, null);
		_letterPopupTextView = (TextView) _letterDialogLayout.findViewById(R.id.list_position_text_view);
		_listPositionContainer = (LinearLayout) _letterDialogLayout.findViewById(R.id.list_position_container);
		// It starts hidden, so the overlay shows nothing until a scroll makes it visible.
		_listPositionContainer.setVisibility(View.INVISIBLE);

		mReady = true;

		// The not-focusable and not-touchable flags let key and touch input pass through to the
		// list underneath.
		LayoutParams lp = new LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, PixelFormat.TRANSLUCENT);
		lp.gravity = Gravity.RIGHT;
		_windowManager.addView(_letterDialogLayout, lp);
	}

	private void removeWindow() {
		// The guard makes repeated calls no-ops once the popup is hidden.
		if (_letterDialogShowing) {
			_letterDialogShowing = false;
			_listPositionContainer.setVisibility(View.INVISIBLE);
		}
	}

	private final class RemoveWindow implements Runnable {
		public void run() {
			removeWindow();
			_isFirstScrollEvent = true;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		removeWindow();
		mReady = false;
	}

	@Override
	protected void onResume() {
		super.onResume();
		mReady = true;
	}

	@Override
	protected void onDestroy() {
		// This pairs with addView in onCreate, and the view must be detached before the activity
		// is gone.
		_windowManager.removeView(_letterDialogLayout);
		mReady = false;
		super.onDestroy();
	}

	public void showLetterView(LinearLayout letterContainer) {
		letterContainer.setVisibility(View.VISIBLE);
	}

	public void hideLetterView(LinearLayout letterContainer) {
		letterContainer.setVisibility(View.INVISIBLE);
	}
}
