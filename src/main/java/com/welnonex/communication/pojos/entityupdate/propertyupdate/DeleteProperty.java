package com.welnonex.communication.pojos.entityupdate.propertyupdate;

/**
 * The the communication data object for delete property operation
 */
public class DeleteProperty extends PropertyOperation  {

    /**
     * Sends only op, ent and id, with no changes field.
     */
    public DeleteProperty(String idParam) {
        op = "D";
        id = idParam;
    }
}
