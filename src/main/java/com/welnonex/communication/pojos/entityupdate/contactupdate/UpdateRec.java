package com.welnonex.communication.pojos.entityupdate.contactupdate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.entityupdate.propertyupdate.RoleOrPropertyOperation;

/**
 * The communication data object for modify contact operation.
 */
public class UpdateRec extends RecOperation {

    /** the email/contact changes. */
    @JsonProperty
    public RoleOrPropertyOperation [] changes;

    /**
     * Null fields are left out on serialization because of the NON_NULL rule on RecOperation, so a
     * null changes array is simply omitted.
     */
    public UpdateRec(String idParam, RoleOrPropertyOperation [] changesArr) {
        id = idParam;
        op = "U";
        changes = changesArr;
    }
}
