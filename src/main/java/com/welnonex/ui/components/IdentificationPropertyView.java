/*
 * A property row for identification fields. Both constructors hand the identification layout and
 * edit text id to the base, with button id 0, so no delete listener is wired. Each then tags the
 * row's view with this object, so callers can get the row back from the view.
 * setPropertyTypeContent sets the hint from the string resource named "id" plus the type code.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.EditText;

import com.welnonex.communication.pojos.Property;
import com.welnonex.library.R;

public class 	IdentificationPropertyView extends 	EditablePropertyView {	
	public IdentificationPropertyView(String propertyType,Context context, ViewGroup root, boolean setFocus, int position) {
		super(propertyType, context, root,  R.layout.identification_property_layout,  R.id.identification_property, 0, setFocus, position);
		_contentView.setTag(this);
	}
	
	public IdentificationPropertyView(Property property,Context context, ViewGroup root, int position) {
		super(property, context, root,  R.layout.identification_property_layout,  R.id.identification_property, 0, position);
		_contentView.setTag(this);
	}
	
	@Override
	protected 	void 	setPropertyTypeContent() {
		EditText et	=	(EditText) _contentView.findViewById(R.id.identification_property);
		et.setHint( _contentView.getContext().getResources().getIdentifier("id" + _property.type, STRING, _contentView.getContext().getPackageName()) );		
	}
}
