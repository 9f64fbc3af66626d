package com.welnonex.communication.pojos.entityupdate.propertyupdate;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The communication data object to add a property operation.
 */
public class AddProperty extends PropertyOperation  {

    /** the value of the property. */
    @JsonProperty
    public PropertyChange changes;

    /**
     * No id is set, so with NON_NULL inclusion the id key is left out of the request.
     */
    public AddProperty( PropertyChange changesArr) {
        op = "A";
        changes = changesArr;
    }
}
