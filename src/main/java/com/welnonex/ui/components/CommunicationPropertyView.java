/*
 * Shows a communication property row whose type can be switched among the types of the same group.
 * setPropertyTypeContent maps the first character of the property type to a group of type codes
 * and to a parallel array of labels. It shows the current type's label and wires a click to
 * selectPropertyType, which opens a picker and writes the chosen type back into the property.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.PropertyTypes;
import com.welnonex.library.R;

public class CommunicationPropertyView extends EditablePropertyView {
	private TextView propertyTypeView;
    /**
     * Type codes and their labels are parallel arrays matched by index; both stay null when no
     * labels array exists for the group.
     */
    private String[] group;
    private String[] groupString;
    /**
     * Stays -1 while the current type has not been found in its group.
     */
    private int _selectedIndex = -1;

	/**
	 * Constructor for saved user communication property
	 * @param property
	 * @param context
	 * @param root
	 */
	public CommunicationPropertyView(Property property, Context context, ViewGroup root) {
		super(property, context, root, R.layout.communication_property_layout, R.id.comm_property_text, R.id.comm_property_button, POSITION_DONT_CARE);
	}
	
	/**
	 * Constructor for new user communication property
	 * @param type
	 * @param context
	 * @param root
	 * @param setFocuse
	 */
	public CommunicationPropertyView(String type, Context context, ViewGroup root, boolean setFocuse) {
		super(type, context, root, R.layout.communication_property_layout, R.id.comm_property_text, R.id.comm_property_button, setFocuse, POSITION_DONT_CARE);
	}

	@Override
	protected void setPropertyTypeContent() {
		int id = _contentView.getContext().getResources().getIdentifier("group" + _property.type.charAt(0), ARRAY, _contentView.getContext().getPackageName());
		// getIdentifier returns 0 when no array named "group" plus the first type character
		// exists; the label is then left unset and no click handler is added.
		if (id > 0)
		{
			propertyTypeView = (TextView) _contentView.findViewById(R.id.comm_property_spinner);
			//get the types of the current group
			group = PropertyTypes.getGroup(String.valueOf(_property.type.charAt(0)));
	        
	        groupString = _contentView.getContext().getResources().getStringArray(id);

	        //search the group for the current type, so we will know which item
	        //in the group to select
	        for (int i=0; i<group.length; i++){
	            // If the type matches group[2], for example, groupString[2] is shown and index 2
	            // is preselected in the picker.
	            if (_property.type.equals(group[i])) {
	                propertyTypeView.setText(groupString[i]);
	                _selectedIndex = i;
	                break;
	            }
	        }
	        
	        propertyTypeView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
	                selectPropertyType();					
				}
			});
		}
	}

    private void selectPropertyType(){
        Spinner groupSpinner = new Spinner(_contentView.getContext(), _contentView.getContext().getResources().getString(R.string.choose_detail_to_add), groupString, null, _selectedIndex,  new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int pos,
                                    long arg3) {
            	// The bounds check covers a labels array longer than the type group. Choosing the
            	// current type again changes nothing and leaves _isChanged as it was.
            	if (group != null && group.length > pos)
        		{
                //change the type and its label
	            	if (!_property.type.equals(group[pos])){
	            		_property.type = group[pos];
	            		_selectedIndex = pos;
	                	propertyTypeView.setText(groupString[pos]);
	                	_isChanged = true;
	            	}
        		}
            }
        }, null);
        groupSpinner.show();
        
    }

}
