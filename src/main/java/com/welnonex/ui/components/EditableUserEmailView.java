/*
 * Inflates the additional-property layout, appends it to the given parent and labels it with the
 * email title string. removeView detaches it again.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.utils.OnRemoveViewListener;

public class 	EditableUserEmailView {
	private View		_contentView	=	null;
	private ViewGroup	_root;
			
			
	public EditableUserEmailView(Context context, ViewGroup root, String value) {
		_contentView 	=	LayoutInflater.from(context).inflate(R.layout.additional_property_layout, null);
		_root			=	root;
		_root.addView(_contentView);
		setContent(value);
	}
	
	public void setOnRemoveViewListener(OnRemoveViewListener listener) {
		
	}
	
	/**
	 * Removes the row from the same parent it was added to at construction.
	 */
	public void	removeView() {
		_root.removeView(_contentView);
	}
	
	private void setContent(String label) {
		TextView title	=	(TextView) _contentView.findViewById(R.id.additional_property_label);
		title.setText(R.string.email_title);		
	}
	
}
