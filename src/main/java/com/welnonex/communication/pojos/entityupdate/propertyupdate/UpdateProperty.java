package com.welnonex.communication.pojos.entityupdate.propertyupdate;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The communication data object to update an existing property..
 */
public class UpdateProperty extends PropertyOperation {

    /** the value of the property. */
    @JsonProperty
    public PropertyChange changes;

    /**
     * Both id and changes are required for an update; a null one is left out of the request.
     */
    public UpdateProperty(String idParam, PropertyChange changesArr) {
        op = "U";
        id = idParam;
        changes = changesArr;
    }
}
