package com.welnonex.communication.pojos.entityupdate.contactupdate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.RoleOrPropertyOperation;

/**
 * The communication data object for add REC operation.
 */
public class AddRec  extends RecOperation {

    /** the email/contact changes. */
    @JsonProperty
    public RoleOrPropertyOperation [] changes;

    /**
     * The array is stored as given, not copied, so later changes to it alter what is sent.
     */
    public AddRec(RoleOrPropertyOperation [] changesArr) {
        op = "A";
        changes = changesArr;
    }
}
