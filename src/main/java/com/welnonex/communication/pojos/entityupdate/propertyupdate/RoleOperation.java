package com.welnonex.communication.pojos.entityupdate.propertyupdate;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The role update operation.
 */
public class RoleOperation extends RoleOrPropertyOperation {

    /** update role */
    @JsonProperty
    public String op;

    /** the type of the changed attribute. */
    @JsonProperty
    public String type = "roleInRing";

    /** the value of the role. */
    @JsonProperty
    public String value;

    /**
     * The op is always "U"; the role can only be changed, not added or removed, through this type.
     */
    public RoleOperation(String value) {
        this.value = value;
        op = "U";
    }
}
