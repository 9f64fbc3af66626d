package com.welnonex.utils;

import android.view.View;
import android.view.ViewTreeObserver;

public class ViewUtil {

	/**
	 * Runs the runnable once, after the view's first layout, when its measured sizes are known.
	 */
	public static void whatToRunJustAfterViewIsDrawn(final View view, final Runnable runnable) {
		view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				// Removed before running, so a layout the runnable causes does not run it again.
				// removeOnGlobalLayoutListener needs API 16.
				view.getViewTreeObserver().removeOnGlobalLayoutListener(this);
				runnable.run();
			}
		});
	}
}
