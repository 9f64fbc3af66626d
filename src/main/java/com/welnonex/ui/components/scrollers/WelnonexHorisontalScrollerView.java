/*
 * Horizontal scroll view that passes each scroll change, as the new left offset, to one optional
 * listener set through setOnScrollChangedListener.
 */
package com.welnonex.ui.components.scrollers;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

public class WelnonexHorisontalScrollerView extends HorizontalScrollView {

	private IOnScrollChanged _onScrollChanged;

	public WelnonexHorisontalScrollerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {

		// The superclass handling runs first, so the listener sees the already updated scroll
		// state.
		super.onScrollChanged(l, t, oldl, oldt);

		if (_onScrollChanged != null)
			_onScrollChanged.onScrollChanged(l);
	}

	public void setOnScrollChangedListener(IOnScrollChanged onScrollChanged) {
		_onScrollChanged = onScrollChanged;
	}

}
