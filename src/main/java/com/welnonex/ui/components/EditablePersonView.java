/*
 * Builds an editable form for one contact inside a given parent view and turns the user's edits
 * back into a RingEntryContact. The constructor inflates the layout, copies the contact and then
 * lays out its properties: identification fields go to one container, four communication groups go
 * to their own layouts, and everything else goes to the group 6 layout. Every field view is
 * tracked in one list, which getContact, isChanged and checkValidation all walk. Hierarchy
 * listeners on the group layouts keep that list, the per-group order lists and the list of fields
 * the user may still add in step when the user removes a field view. Role and delete actions
 * change the contact directly.
 */
package com.welnonex.ui.components;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welnonex.WelnonexApplication;
import com.welnonex.communication.pojos.Property;
import com.welnonex.communication.pojos.PropertyTypes;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.library.R;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.ui.dialogs.ConfirmationDialog;
import com.welnonex.ui.dialogs.DialogTheme;
import com.welnonex.utils.RoleType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

public class EditablePersonView {

    private static final String STRING = "string";
    /**
     * Default field type for each communication group, indexed 0 to 3 in the same order as
     * _viewGroupIDs and _buttonsIDs.
     */
    static final String[] _communicationPropertiesDefaultFields = PropertyTypes.getDefaultCommunicationProperties();

    protected RingEntryContact _contact = null;
    protected View _contentView = null;
    protected View _builderTitleView = null;
    protected ViewGroup _root = null;
    /**
     * Property types offered by the "new field" picker. Non-repeatable types are dropped once
     * shown and come back when their view is removed.
     */
    private List<String> _possibleFieldsToAdd = new ArrayList<String>();
    /**
     * Every field view currently on the form. getContact, isChanged and checkValidation read only
     * this list, so a view missing from it is neither saved nor validated.
     */
    private List<EditablePropertyView> _editPropertyViews = new ArrayList<EditablePropertyView>();
    /**
     * Index i holds the layout for communication group i + 2, so group "2" uses index 0 and group
     * "5" uses index 3.
     */
    private int[] _viewGroupIDs = {R.id.group_2_Layout, R.id.group_3_Layout, R.id.group_4_Layout, R.id.group_5_Layout};
    private int[] _buttonsIDs = {R.id.person_groupe2_button, R.id.person_groupe3_button, R.id.person_groupe4_button, R.id.person_groupe5_button};
    private boolean _fieldsAddedOrRemoved = false;
    private boolean _roleChanged = false;
    private ArrayList<String> _defaultIndeficationProperties = PropertyTypes.getDefaultFirstGroupProperties();
    private ArrayList<String> _defaultAdditionalProperties = PropertyTypes.getDefaultPropertiesOther();
    private Context _context;
    /**
     * Types in the identification container, kept in the same order as its child views, so an
     * index here is the insert position for the next view.
     */
    private ArrayList<String> _existingGroup1PropertiesOrder = new ArrayList<String>();
    /**
     * Types in the group 6 layout, kept in the same order as its child views, as with the
     * identification list above.
     */
    private ArrayList<String> _existingGroup6PropertiesOrder = new ArrayList<String>();
    private int _originalPropertyViewsCount;

    public EditablePersonView(Context context, ViewGroup root, RingEntryContact contact, int ringStatusShare, boolean withDeleteBtn) {

        if (context == null || root == null) {
            // With no context or root, nothing is inflated and no listeners are set, so the object
            // is left without a content view.
            return;
        }

        _root = root;
        _context = context;
        _contentView = LayoutInflater.from(context).inflate(R.layout.person_view_layout, null);
        _root.addView(_contentView);

        if (!withDeleteBtn) {
            _contentView.findViewById(R.id.person_delete_button).setVisibility(View.GONE);
        } else {
            _contentView.findViewById(R.id.person_delete_button).setVisibility(View.VISIBLE);
        }

        // The editor always works on its own RingEntryContact: a fresh one with a current
        // timestamp when none is given, or the result of RingEntryContact.copy otherwise.
        _contact = new RingEntryContact();

        if (contact == null) {
            _contact.lastupdate = (new Date()).getTime();
            _contact.properties = null;
            _contact.title = null;
            _contact.roleInRing = null;
        } else {
            _contact = RingEntryContact.copy(contact);
        }

        _possibleFieldsToAdd.addAll(Arrays.asList(PropertyTypes.getGroup("1")));
        _possibleFieldsToAdd.addAll(Arrays.asList(PropertyTypes.getGroup("6")));
        _possibleFieldsToAdd.addAll(Arrays.asList(PropertyTypes.getGroup("7")));

        // Adds this type only if the three groups did not already supply it, so the picker never
        // lists it twice.
        addToListOfPossibleFieldsToAddIfNecessary("81010");

        // Properties must be laid out before the listeners are set up, because the steps that
        // follow read the lists that this step trims.
        addProperties();
        addFieldButtonClick();
        addChooseRole();
        addDeleteButton(ringStatusShare);

    }

    /**
     * Finds the first index whose type sorts after the new one and falls back to the end of the
     * list. For example, with ["10","30"] and new type "20", "30" is greater, so the position is
     * 1. The comparison is on strings, so "9" sorts after "10".
     */
    private int calcWhereToPutNewField(String newPropertyType, ArrayList<String> existingProperties) {

        int position = -1;
        for (int i = 0; position == -1 && i < existingProperties.size(); i++) {
            if (existingProperties.get(i).compareTo(newPropertyType) > 0) {
                position = i;
            }
        }

        if (position == -1) {
            position = existingProperties.size();
        }

        return position;
    }

    private void removeFromListOfPossibleFieldsToAddIfNecessary(String propertyType) {
        // Repeatable types stay in the picker so the user can add them any number of times.
        if (!PropertyTypes.isRepeatableProperty((propertyType))) {
            _possibleFieldsToAdd.remove(propertyType);
        }
    }

    private void addToListOfPossibleFieldsToAddIfNecessary(String propertyType) {
        if (!_possibleFieldsToAdd.contains(propertyType)) {
            _possibleFieldsToAdd.add(propertyType);
        }
    }

    /**
     * Existing properties go first. While they are placed, they remove their types from the
     * default lists, so the defaults added afterwards never repeat a type the contact already has.
     */
    private void addProperties() {

        if (_contact.properties != null) {
            for (Property property : _contact.properties) {
                addExistingPropertyWhereItBelongs(property);
            }
        }

        for (int i = 0; i < _viewGroupIDs.length; i++) {
            LinearLayout root = (LinearLayout) _contentView.findViewById(_viewGroupIDs[i]);

            // A communication group with no existing property gets one empty default field. That
            // call also wires up the group's add button, which otherwise comes from
            // addComunicationProperty.
            if (root.getChildCount() == 0) {
                addDefaultCommunicationProperty(_communicationPropertiesDefaultFields[i], i);
            }
        }

        for (int i = 0; i < _defaultIndeficationProperties.size(); i++) {
            String propertType = _defaultIndeficationProperties.get(i);
            addIdentificationProperty(propertType);
        }

        for (int i = 0; i < _defaultAdditionalProperties.size(); i++) {
            String propertType = _defaultAdditionalProperties.get(i);
            addAdditionalProperty(propertType);
        }

    }

    /**
     * Creates an empty identification field for the type, inserted at its sorted position. The
     * same index is then recorded in the order list so the list keeps matching the container's
     * children.
     */
    public EditablePropertyView addIdentificationProperty(String propertyType) {
        int position = calcWhereToPutNewField(propertyType, _existingGroup1PropertiesOrder);

        LinearLayout identificationPropertiesContainer = (LinearLayout) _contentView.findViewById(R.id.identification_properties_container);
        IdentificationPropertyView propertyView = new IdentificationPropertyView(propertyType, _contentView.getContext(), identificationPropertiesContainer, false, position);
        propertyView.setPropertyTypeContent();
        _editPropertyViews.add(propertyView);

        _existingGroup1PropertiesOrder.add(position, propertyType);

        return propertyView;
    }

    /**
     * Same as the type-based overload, but fills the view from an existing property.
     */
    public EditablePropertyView addIdentificationProperty(final Property property) {

        int position = calcWhereToPutNewField(property.type, _existingGroup1PropertiesOrder);

        LinearLayout identificationPropertiesContainer = (LinearLayout) _contentView.findViewById(R.id.identification_properties_container);
        IdentificationPropertyView propertyView = new IdentificationPropertyView(property, _contentView.getContext(), identificationPropertiesContainer, position);
        propertyView.setPropertyTypeContent();
        _editPropertyViews.add(propertyView);

        _existingGroup1PropertiesOrder.add(position, property.type);

        return propertyView;
    }

    /**
     * The group string from PropertyTypes decides the container: "1" is identification, "2" to "5"
     * are the four communication layouts, and any other group goes to group 6.
     */
    public void addExistingPropertyWhereItBelongs(Property property) {

        String group = PropertyTypes.propertyGroup(property);

        if (group.equals("1")) {
            addIdentificationProperty(property);

            // The type is dropped from the defaults so addProperties does not add an empty
            // duplicate after this filled field.
            if (_defaultIndeficationProperties != null && _defaultIndeficationProperties.contains(property.type)) {
                _defaultIndeficationProperties.remove(property.type);
            }

            removeFromListOfPossibleFieldsToAddIfNecessary(property.type);

        } else if (group.equals("2")) {
            addComunicationProperty(property, _communicationPropertiesDefaultFields[0], 0);
        } else if (group.equals("3")) {
            addComunicationProperty(property, _communicationPropertiesDefaultFields[1], 1);
        } else if (group.equals("4")) {
            addComunicationProperty(property, _communicationPropertiesDefaultFields[2], 2);
        } else if (group.equals("5")) {
            addComunicationProperty(property, _communicationPropertiesDefaultFields[3], 3);
        } else {
            addAdditionalProperty(property);

            if (_defaultAdditionalProperties != null && _defaultAdditionalProperties.contains(property.type)) {
                _defaultAdditionalProperties.remove(property.type);
            }

            removeFromListOfPossibleFieldsToAddIfNecessary(property.type);
        }

    }

    /**
     * Adds a filled field to the group 6 layout at its sorted position.
     */
    private EditablePropertyView addAdditionalProperty(final Property property) {
        final LinearLayout root6 = (LinearLayout) _contentView.findViewById(R.id.group_6_Layout);

        int position = calcWhereToPutNewField(property.type, _existingGroup6PropertiesOrder);

        final AdditionalPropertyView propertyView = new AdditionalPropertyView(property, _contentView.getContext(), root6, position);
        propertyView.setPropertyTypeContent();
        _editPropertyViews.add(propertyView);
        _originalPropertyViewsCount++;

        _existingGroup6PropertiesOrder.add(position, property.type);

        // A ViewGroup holds a single hierarchy listener, so each call replaces the previous one
        // with an identical listener.
        root6.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                // Children without a tag are ignored. For tagged ones, the type goes back to the
                // picker and the view is dropped from both lists.
                EditablePropertyView propertyView = (EditablePropertyView) child.getTag();

                if (propertyView != null) {
                    addToListOfPossibleFieldsToAddIfNecessary(propertyView.getPropertyType());
                    _editPropertyViews.remove(propertyView);
                    _existingGroup6PropertiesOrder.remove(propertyView.getPropertyType());
                    _fieldsAddedOrRemoved = true;
                }
            }
        });

        return propertyView;
    }

    /**
     * Empty-field counterpart of the overload above. It is used for default additional properties
     * and for types picked with the new field button, including group 7 types, which also land in
     * the group 6 layout.
     */
    private EditablePropertyView addAdditionalProperty(final String propertyType) {
        final LinearLayout root6 = (LinearLayout) _contentView.findViewById(R.id.group_6_Layout);

        int position = calcWhereToPutNewField(propertyType, _existingGroup6PropertiesOrder);

        final AdditionalPropertyView propertyView = new AdditionalPropertyView(propertyType, _contentView.getContext(), root6, false, position);
        propertyView.setPropertyTypeContent();
        _editPropertyViews.add(propertyView);

        _existingGroup6PropertiesOrder.add(position, propertyType);
        _originalPropertyViewsCount++;

        root6.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {
            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                EditablePropertyView propertyView = (EditablePropertyView) child.getTag();

                if (propertyView != null) {

                    // List.remove(Object) drops only the first matching type, which is enough
                    // because each view contributes one entry.
                    _existingGroup6PropertiesOrder.remove(propertyView.getPropertyType());
                    addToListOfPossibleFieldsToAddIfNecessary(propertyView.getPropertyType());
                    _editPropertyViews.remove(propertyView);
                    _fieldsAddedOrRemoved = true;
                }
            }
        });

        return propertyView;
    }

    /**
     * Adds an empty field of the group's default type and wires the group's add button. Each click
     * on that button appends one more field of that same type to the group's layout.
     */
    private EditablePropertyView addDefaultCommunicationProperty(final String type, int index) {

        final LinearLayout root = (LinearLayout) _contentView.findViewById(_viewGroupIDs[index]);

        final CommunicationPropertyView communicationPropertyView = new CommunicationPropertyView(type, _contentView.getContext(), root, false);
        communicationPropertyView.setPropertyTypeContent();
        _editPropertyViews.add(communicationPropertyView);
        // The tag is what the removal listener below passes to _editPropertyViews.remove.
        communicationPropertyView._contentView.setTag(communicationPropertyView);
        _originalPropertyViewsCount++;


        // This listener drops the view tagged on the child that was actually removed.
        root.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {

            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                _editPropertyViews.remove(child.getTag());
                _fieldsAddedOrRemoved = true;
            }
        });
        TextView addButton = (TextView) _contentView.findViewById(_buttonsIDs[index]);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Views created by the add button are tracked in the list, so they are saved and
                // validated like the first one.
                final CommunicationPropertyView propertyView = new CommunicationPropertyView(type, _contentView.getContext(), root, true);
                propertyView._contentView.setTag(propertyView);
                propertyView.setPropertyTypeContent();
                _editPropertyViews.add(propertyView);
            }
        });

        return communicationPropertyView;
    }

    /**
     * Places an existing communication property in group slot index. The add button is wired to
     * create defaultType fields, not fields of the property's own type.
     */
    private EditablePropertyView addComunicationProperty(final Property property, final String defaultType, int index) {

        final LinearLayout root = (LinearLayout) _contentView.findViewById(_viewGroupIDs[index]);

        final CommunicationPropertyView communicationPropertyView = new CommunicationPropertyView(property, _contentView.getContext(), root);
        communicationPropertyView.setPropertyTypeContent();
        _editPropertyViews.add(communicationPropertyView);
        communicationPropertyView._contentView.setTag(communicationPropertyView);
        _originalPropertyViewsCount++;


        root.setOnHierarchyChangeListener(new ViewGroup.OnHierarchyChangeListener() {
            @Override
            public void onChildViewAdded(View parent, View child) {

            }

            @Override
            public void onChildViewRemoved(View parent, View child) {
                try {
                    // The cast fails for a child tagged with something else. That case is only
                    // logged, and the lists and flag are left unchanged.
                    CommunicationPropertyView propertyView = (CommunicationPropertyView) child.getTag();
                    _editPropertyViews.remove(propertyView);
                    _fieldsAddedOrRemoved = true;
                } catch (Exception e) {
                    Logger.w(e, "Failed on remove CommunicationPropertyView");
                }
            }
        });
        TextView addButton = (TextView) _contentView.findViewById(_buttonsIDs[index]);
        addButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final CommunicationPropertyView propertyView = new CommunicationPropertyView(defaultType, _contentView.getContext(), root, true);
                propertyView._contentView.setTag(propertyView);
                propertyView.setPropertyTypeContent();
                _editPropertyViews.add(propertyView);
            }
        });

        return communicationPropertyView;
    }

    private void addChooseRole() {

        final Button roleButton = (Button) _contentView.findViewById(R.id.person_role_button);

        // In the contact-box build the role button is hidden and no listener is set, so the role
        // can't change.
        if (WelnonexApplication.isContactBox()) {
            roleButton.setVisibility(View.GONE);
            return;
        }

        if (_contact.roleInRing != null && !_contact.roleInRing.equals("")) {
            roleButton.setText(RoleType.getRoleName(_contact.roleInRing));
        }

        roleButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The picker opens on the index of the current role, as computed by
                // RoleType.getRoleIdx.
                final Spinner spinner = new Spinner(_context, v.getResources().getString(R.string.choose_role),
                        RoleType.getRolesDisplayNames(), null, RoleType.getRoleIdx(_contact.roleInRing), new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        RoleType selected = RoleType.getRoleByIdx(position);

                        if (selected == RoleType.none) {
                            // Choosing "none" stores an empty string rather than null, and the
                            // button falls back to its prompt text.
                            _contact.roleInRing = "";
                            roleButton.setText(R.string.choose_role);
                        } else {
                            roleButton.setText(selected.getDisplayName());
                            _contact.roleInRing = selected.name();
                        }

                        // Set on every selection, even when the same role is picked again, so
                        // isChanged reports a change.
                        _roleChanged = true;
                    }
                }, null);

                spinner.show();
            }
        });
    }

    private void addFieldButtonClick() {

        final Button addField = (Button) _contentView.findViewById(R.id.person_new_field_button);

        final List<String> fieldNames = new ArrayList<String>();

        addField.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The names are rebuilt on every click, so they always match the current contents
                // of _possibleFieldsToAdd.
                fieldNames.clear();

                for (String field : _possibleFieldsToAdd) {
                    // Each type needs a string resource named "id" followed by the type, for
                    // example "id" + "81010" for type "81010".
                    String toAdd = _contentView.getContext().getResources().getString(
                            _contentView.getContext().getResources().getIdentifier("id" + field, STRING, _contentView.getContext().getPackageName()));
                    fieldNames.add(toAdd);
                }

                final Spinner spinner = new Spinner(_context, v.getResources().getString(R.string.choose_field_to_add),
                        fieldNames.toArray(new String[fieldNames.size()]), null, -1, new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                        // The position maps straight back to a type because the names were built
                        // from _possibleFieldsToAdd in its own order.
                        String propertyType = _possibleFieldsToAdd.get(position);

                        EditablePropertyView propertyView;

                        if (PropertyTypes.propertyGroup(propertyType).equals("1")) {
                            propertyView = addIdentificationProperty(propertyType);
                            removeFromListOfPossibleFieldsToAddIfNecessary(propertyType);
                        } else {
                            propertyView = addAdditionalProperty(propertyType);
                            removeFromListOfPossibleFieldsToAddIfNecessary(propertyType);
                        }

                        // Focus moves to the newly added field so the user can type into it at
                        // once.
                        propertyView.setFocus();

                        _fieldsAddedOrRemoved = true;
                    }
                }, null);

                spinner.show();
            }
        });
    }

    private void addDeleteButton(int ringStatusShare) {

        Button deleteButton = (Button) _contentView.findViewById(R.id.person_delete_button);

        String contactName;

        // A saved contact (id above zero) with a non-empty title shows its own name. Any other
        // contact shows the generic default name.
        if (_contact.id > 0 && _contact.title != null && !_contact.title.equals("")) {
            contactName = _contact.title;
        } else {
            contactName = _contentView.getResources().getString(R.string.contact_default_name);
        }

        deleteButton.setText(String.format(_contentView.getResources().getString(R.string.delete_contact_button), contactName));

        // The name is fixed when the form is built, so later edits to the title don't change the
        // button or the dialog text.
        final String dialogTitle = String.format(_contentView.getResources().getString(R.string.delete_contact_confirmation), contactName);

        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                initDeleteDialog(dialogTitle);
            }
        });

    }

    /**
     * Collects each view's property, skipping null properties and those with a null value. The
     * contact's title and subtitle are then recomputed from that result.
     */
    public RingEntryContact getContact() {

        RingEntryContact contact = null;

        List<Property> properties = new ArrayList<Property>();

        for (EditablePropertyView propertyView : _editPropertyViews) {
            Property savedProperty = propertyView.getProperty();

            if (savedProperty != null && savedProperty.value != null) {
                properties.add(savedProperty);
            }
        }

        if (properties.size() > 0) {
            _contact.properties = properties.toArray(new Property[]{});
        } else {
            if (isNewCreated()) {
                // A new contact with no filled fields yields null, meaning there is nothing to
                // save.
                return contact;
            }

            // A saved contact whose fields are all empty keeps its id but ends up with no
            // properties.
            _contact.properties = null;
        }

        String[] titleAndSubtitle = PropertyTypes.calcContactTitles(_contact);
        _contact.title = titleAndSubtitle[0];
        _contact.subtitle = titleAndSubtitle[1];

        // Returns the editor's own instance, so later edits on the form also show up in the
        // returned object.
        contact = _contact;

        return contact;
    }

    public boolean isNewCreated() {
        return _contact.id == 0;
    }

    public String getContactID() {
        return String.valueOf(_contact.id);
    }

    /**
     * Returns true on a role change or an added or removed field, and otherwise on the first view
     * that reports its own change.
     */
    public boolean isChanged() {

        if (_roleChanged || _fieldsAddedOrRemoved) {
            return true;
        }

        boolean changed = true;

        for (EditablePropertyView view : _editPropertyViews) {
            if (view.isChanged()) {
                return changed;
            }
        }

        return false;
    }


    private void initDeleteDialog(String title) {

        final ConfirmationDialog confirmationDialog = new ConfirmationDialog(_contentView.getContext(), 0,
                _contentView.getContext().getResources().getString(R.string.delete_contact),
                title, _contentView.getContext().getResources().getString(R.string.cancel),
                _contentView.getContext().getResources().getString(R.string.ok), DialogTheme.DARK);

        confirmationDialog.setOnLeftButtonClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
            }
        });

        confirmationDialog.setOnRightButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmationDialog.dismiss();
                // On confirm, the contact's properties are cleared. The content view is tagged
                // with this editor before it is removed from the root, so code that reacts to the
                // removal can reach this object through the tag.
                _contact.properties = null;
                _contentView.setTag(EditablePersonView.this);
                _contentView.setVisibility(View.GONE);
                _root.removeView(_contentView);
            }
        });

        confirmationDialog.show();
    }

    /**
     * Stops at the first view that fails. A form with no field views passes.
     */
    public boolean checkValidation() {

        for (EditablePropertyView propertyView : _editPropertyViews) {
            if (!propertyView.checkValidation()) {
                return false;
            }
        }

        return true;
    }
}
