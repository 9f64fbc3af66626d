/*
 * Builds the rows of a dropdown from an array of labels and an optional parallel array of icons,
 * highlighting one row as selected. Callers set the highlighted position and an optional text
 * size, which getView reads each time it binds a row. Because rows are recycled, each branch in
 * getView resets what another branch may have set on the same view.
 */
package com.welnonex.ui.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.XmlResourceParser;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;

import java.io.IOException;

import org.xmlpull.v1.XmlPullParserException;

public class SpinnerAdapter extends BaseAdapter {

	private Context _context;
	boolean isSelectedSave;
	/**
	 * Starts at 0, so the first row is highlighted until setSelectedPosition is called.
	 */
	private int _selectedRoleIndex;
	 /**
	  * Zero keeps the layout's text size; a positive value is applied in sp through
	  * TextView.setTextSize.
	  */
	 private int itemTextSize = 0;

	private Drawable[] _icons;

	public static final String NEW_LINE_SEPARATOR = "\n";
	public static final String NEW_LINE_SEPARATOR_WITH_HYPHEN = "-\n";
	
	String[] itemArray;
	
	public SpinnerAdapter(String[] item, Drawable[] icons, Context context) {
		itemArray = item;
		_context = context;
		_icons = icons;
	}

	@Override
	public int getCount() {
		return (itemArray != null) ? itemArray.length : 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public void setSelectedPosition(int selectedPosition) {
		_selectedRoleIndex = selectedPosition;
	}

	public void isSelectedPosition(boolean selectedPosition) {
		isSelectedSave = selectedPosition;
	}
	
	 public void setItemTextSize(int size){
		 itemTextSize = size;
	 }
	
	@SuppressLint("ResourceAsColor")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		if (convertView == null) {
			LayoutInflater infalInflater = (LayoutInflater) _context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = infalInflater.inflate(R.layout.spinner_list_view_item, null);
		}

		TextView itemList = (TextView) convertView.findViewById(R.id.item_name);
		if(itemTextSize > 0){
			itemList.setTextSize(itemTextSize);
		}
		LinearLayout itemListContainer = (LinearLayout) convertView.findViewById(R.id.item_name_container);
		
		ImageView itemImages = (ImageView) convertView.findViewById(R.id.image);
		String item = null;
		try {
			item = itemArray[position];
			// The hyphen form must go first: "Cus-\ntomer\nname" becomes "Customer\nname", then
			// "Customer name"; in the other order the first pass would leave "Cus- tomer name".
			item =  item.replace(NEW_LINE_SEPARATOR_WITH_HYPHEN,"");
			item =  item.replace(NEW_LINE_SEPARATOR," ");
		} catch (Exception e) {
			Logger.w(e, "Failed on build Spinner title field");
		}
		itemList.setText(item);

		if (_icons != null) {
			Drawable image = null;
			try {
				image = _icons[position];
			} catch (Exception e) {
				Logger.w(e, "Failed on build Spinner image field");
			}
			if (image != null) {
				itemImages.setVisibility(View.VISIBLE);
				itemImages.setPadding(10, 5, 0, 5);
				itemList.setGravity(Gravity.CENTER_VERTICAL);
				itemImages.setImageDrawable(image);
			} else {
				itemImages.setImageDrawable(null);
				itemImages.setVisibility(View.GONE);
			}
		}

		if (position == _selectedRoleIndex) {
			itemList.setTextColor(_context.getResources().getColor(R.color.welnonex_orange));
			itemListContainer.setBackgroundColor(_context.getResources().getColor(R.color.welnonex_list_selection_background));
		} else {
			XmlResourceParser parser = _context.getResources().getXml(R.drawable.dialog_list_item_text_color_selector);
			try {
				ColorStateList colors = ColorStateList.createFromXml(_context.getResources(), parser);
				itemList.setTextColor(colors);
			} catch(XmlPullParserException e) {
				Logger.e(e, "XmlPullParserException in set text color");
			} catch (IOException e) {
				Logger.e(e, "IOException in set text color");
			}
			itemListContainer.setBackgroundResource(R.drawable.dialog_list_item_selector);
		}

		return convertView;
	}
}
