package com.welnonex.ui.components;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.welnonex.ui.adapters.SpinnerAdapter;

/**
 * A list picker dialog: a click hands the position to the listener and closes the dialog.
 */
public class Spinner extends Dialog {

	private SpinnerAdapter _adapter;

	/**
	 * @param selectedIndex the row shown as selected, -1 for none.
	 * @param onCancelListener may be null.
	 */
	public Spinner(Context context, String title, String[] items, Drawable[] icons, int selectedIndex,
			final AdapterView.OnItemClickListener onItemClickListener, DialogInterface.OnCancelListener onCancelListener) {
		super(context);
		setTitle(title);
		_adapter = new SpinnerAdapter(items, icons, context);
		_adapter.setSelectedPosition(selectedIndex);

		ListView listView = new ListView(context);
		listView.setAdapter(_adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The listener runs before dismiss, while the dialog is still showing. It must not
				// be null.
				onItemClickListener.onItemClick(parent, view, position, id);
				dismiss();
			}
		});
		setContentView(listView);
		// Only a cancel (back or outside touch) reaches this listener. The dismiss after a click
		// does not.
		setOnCancelListener(onCancelListener);
	}

	public void setItemTextSize(int size) {
		_adapter.setItemTextSize(size);
	}
}
