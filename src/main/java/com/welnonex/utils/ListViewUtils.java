/*
 * Gives a ListView an empty-state view, either a message TextView or an inflated LinearLayout. The
 * view is added to the list's parent, which must be a ViewGroup, and registered with setEmptyView.
 * Each setter first removes the previously registered empty view from the parent, so repeated
 * calls do not pile up views.
 */
package com.welnonex.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.welnonex.library.R;

public class ListViewUtils {

	public static void setEmptyView(ListView listView, String message) {
		removeEmptyView(listView);

		TextView emptyView = new TextView(listView.getContext());
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setTextColor(listView.getContext().getResources().getColor(R.color.black));
		emptyView.setText(message);
		emptyView.setTextSize(20);
		// Starts hidden; the ListView itself switches it to visible while its adapter is empty.
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER);
		((ViewGroup) listView.getParent()).addView(emptyView);

		listView.setEmptyView(emptyView);
	}

	public static void removeEmptyView(ListView listView) {
		View emptyView = listView.getEmptyView();
		// Removes the view only from the parent; the list keeps its reference until the next
		// setEmptyView replaces it.
		if (emptyView != null) {
			((ViewGroup) listView.getParent()).removeView(emptyView);
		}
	}

	public static void setEmptyView(ListView listView, int id) {
		removeEmptyView(listView);

		// The layout's root must be a LinearLayout or the cast fails. Inflating with a null parent
		// drops the root's XML layout params, so they are set in code.
		LinearLayout emptyView = (LinearLayout) ((LayoutInflater) listView.getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(id, null);
		emptyView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setVisibility(View.GONE);
		emptyView.setGravity(Gravity.CENTER_VERTICAL);
		((ViewGroup) listView.getParent()).addView(emptyView);

		listView.setEmptyView(emptyView);
	}

}
