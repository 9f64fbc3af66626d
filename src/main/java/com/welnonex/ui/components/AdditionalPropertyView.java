package com.welnonex.ui.components;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welnonex.communication.pojos.Property;
import com.welnonex.library.R;

/**
 * Editable view for an additional property, whose label text comes from a string resource named
 * after the property type.
 */
public class AdditionalPropertyView extends EditablePropertyView {

	/**
	 * Constructor for addtional property
	 * @param type
	 * @param context
	 * @param root
	 * @param isFocused
	 * @param position
	 */
	public AdditionalPropertyView(String type, Context context, ViewGroup root, boolean isFocused, int position) {
		super(type, context, root, R.layout.additional_property_layout, R.id.additional_property_text, R.id.additional_property_button, isFocused, position);
		_contentView.setTag(this);
	}
	
	/**
	 * Constructor for saved additional property
	 * @param property
	 * @param context
	 * @param root
	 * @param position
	 */
	public AdditionalPropertyView(Property property, Context context, ViewGroup root, int position) {
		super(property, context, root, R.layout.additional_property_layout, R.id.additional_property_text, R.id.additional_property_button, position);
		// The view is stored as the tag so code holding only the inflated layout can get back to
		// this object.
		_contentView.setTag(this);
	}

	@Override
	protected void setPropertyTypeContent() {
		TextView label = (TextView)_contentView.findViewById(R.id.additional_property_label);
		// Looks up a string resource named "id" followed by the type; with no such resource
		// getIdentifier returns 0, which is passed to setText as a resource id.
		label.setText(_contentView.getContext().getResources().getIdentifier("id" + _property.type, "string", _contentView.getContext().getPackageName()));
	}

}
