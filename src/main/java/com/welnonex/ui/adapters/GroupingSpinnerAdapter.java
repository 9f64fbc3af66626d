/*
 * Spinner adapter over a fixed array of grouping option labels. The closed spinner uses
 * action_bar_spinner and shows the chosen option together with the screen name last passed to
 * setScreenName. Each drop-down row shows only the option label. Both views reuse the recycled
 * view when one is passed in.
 */
package com.welnonex.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.welnonex.library.R;

public class GroupingSpinnerAdapter extends ArrayAdapter<String>{

	private String _screenName;
	private Context _context;

	public GroupingSpinnerAdapter(Context context, String[] grouping_options) {
		// The super call registers the collapsed layout and text id as defaults, but both views
		// are built by the overrides below.
		super(context, R.layout.action_bar_spinner,android.R.id.text1, grouping_options);
		this._context = context;
	}

	/**
	 * Takes effect on the next getView call; until this is called, the screen name text is null.
	 */
	public void setScreenName(String screenName){
		this._screenName = screenName;
	}

	@Override
	public View getDropDownView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_bar_spinner_item,null);
		}
		TextView itemTxv = ((TextView) view.findViewById(android.R.id.text1));
		itemTxv.setText(getItem(position));
		return view;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if (view == null) {
			LayoutInflater inflater = (LayoutInflater) _context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.action_bar_spinner,null);
		}
		TextView itemTxv = ((TextView) view.findViewById(android.R.id.text1));
		itemTxv.setText(getItem(position));

		TextView screenTxv = ((TextView) view.findViewById(R.id.action_bar_screen_name));
		screenTxv.setText(_screenName);

		return view;
	}
}
