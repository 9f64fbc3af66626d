/*
 * Shows one phone entry as a property label and a number, with separate click targets for the icon
 * and for _propertyTextcontainer.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.library.R;

public class ViewContactsPropertyPhoneView extends LinearLayout{

	private TextView _phoneNumberTextView;
	private ImageView _iconImageView;
	private TextView _propertyTextView;
	private LinearLayout _propertyTextcontainer;
	
	public ViewContactsPropertyPhoneView(Context context) {
		super(context);
		
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE); 
        // Passing this as the root attaches the inflated views directly to this LinearLayout.
        View view = inflater.inflate(R.layout.view_contact_phone_property_layout, this);
        _iconImageView = ((ImageView)view.findViewById(R.id.view_contact_phone_layout_phone_icon_image_view));
        _phoneNumberTextView = ((TextView)view.findViewById(R.id.view_contact_phone_layout_phone_text_view));
        _propertyTextView = ((TextView)view.findViewById(R.id.view_contact_phone_layout_property_name_text_view));
        _propertyTextcontainer = ((LinearLayout) view.findViewById(R.id.view_contact_phone_layout_phone_container));
	}
	
	/**
	 * Each setter does nothing when findViewById returned null for its view, instead of throwing.
	 */
	public void setPhoneNumber(String phoneNumberTxt){
	    if(_phoneNumberTextView != null){
	    	_phoneNumberTextView.setText(phoneNumberTxt);
	    }
	}
	
	public void setPropertyName(String propertyName){
		if(_propertyTextView != null){
			_propertyTextView.setText(propertyName);
		}
	}
	
	public void setOnIconClickListener(View.OnClickListener clickListener){
        if(_iconImageView != null){
        	_iconImageView.setOnClickListener(clickListener);
        }
	}
	
	/**
	 * The listener goes on _propertyTextcontainer, not on the number's text view.
	 */
	public void setOnPhoneNumberClickListener(View.OnClickListener onClickListener) {
		if(_propertyTextcontainer != null){
			_propertyTextcontainer.setOnClickListener(onClickListener);
		}
	}
}
