/*
 * Shows one contact property as a key label and a value. setValueViewHeight switches the row
 * between a fixed-height single-line form and a wrap-content multi-line form. Setters do nothing
 * when findViewById returned null for their view.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;

public class ViewContactsPropertyView extends LinearLayout{

	private TextView _valueTextView;
	private LinearLayout _valueContainer;
	private TextView _keyTextView;
	private LinearLayout _propertyContainer;
	
	public ViewContactsPropertyView(Context context) {
		super(context);
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        View view = inflater.inflate(R.layout.view_contact_property_layout, this);
        _valueContainer = (LinearLayout) view.findViewById(R.id.view_contact_property_value_container);
        _valueTextView = (TextView) view.findViewById(R.id.view_contact_property_value_text_view);
        _keyTextView = (TextView) view.findViewById(R.id.view_contact_property_key_container);
        _propertyContainer = (LinearLayout) view.findViewById(R.id.view_contact_property_layout_container);
	}
	
	public void setOnPropertyValue(String value){
	    if(_valueTextView != null){
	    	_valueTextView.setText(value);
	    }
	}
	
	/**
	 * In single-line mode, heigth fixes the row height and the key centers vertically. In
	 * multi-line mode, the row wraps its content, the value container gets padding above and
	 * below, and the key sits at the top with keyTopPadding. Single-line mode ignores padding and
	 * keyTopPadding, and multi-line mode ignores heigth.
	 */
	public void setValueViewHeight(boolean isSingleLine, int heigth, int padding, int keyTopPadding){
		
		try{
			if(isSingleLine) {
				LinearLayout.LayoutParams valueViewLayoutParams = (LinearLayout.LayoutParams)_propertyContainer.getLayoutParams();
				valueViewLayoutParams.height = heigth;
				_propertyContainer.setLayoutParams(valueViewLayoutParams);
				LinearLayout.LayoutParams keyViewLayoutParams = (LinearLayout.LayoutParams)_keyTextView.getLayoutParams();
				keyViewLayoutParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
				_keyTextView.setLayoutParams(keyViewLayoutParams);
				
			}else {
				LinearLayout.LayoutParams valueViewLayoutParams = (LinearLayout.LayoutParams)_propertyContainer.getLayoutParams();
				valueViewLayoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
				_propertyContainer.setLayoutParams(valueViewLayoutParams);
				_valueContainer.setPadding(0, padding, 0, padding);
			
				LinearLayout.LayoutParams keyViewLayoutParams = (LinearLayout.LayoutParams)_keyTextView.getLayoutParams();
				keyViewLayoutParams.gravity = Gravity.TOP;
				_keyTextView.setLayoutParams(keyViewLayoutParams);
				_keyTextView.setPadding(0, keyTopPadding, 0, 0);
			}
		}catch (Exception e) {
			Logger.w(e, "Failed on set view haight ");
		}
		
		if(_valueTextView != null) {
			_valueTextView.setSingleLine(isSingleLine);
			// The end ellipsis is set only in single-line mode, and multi-line mode leaves it
			// unchanged.
			if(isSingleLine){
				_valueTextView.setEllipsize(TextUtils.TruncateAt.END);
			}
		}
	}
	
	public void setPropertyName(String propertyName){
		if(_keyTextView != null){
			_keyTextView.setText(propertyName);
		}
	}
	
	
	public void setOnPropertyClickListener(View.OnClickListener onClickListener) {
		if(_valueContainer != null){
			_valueContainer.setOnClickListener(onClickListener);
		}
	}
}
