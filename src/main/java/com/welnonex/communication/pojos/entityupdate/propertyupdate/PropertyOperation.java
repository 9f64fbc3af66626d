package com.welnonex.communication.pojos.entityupdate.propertyupdate;

import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The server property operation type.
 * (e.g. ADD, DELETE, UPDATE).
 */
public abstract class PropertyOperation extends RoleOrPropertyOperation {

    /** Operation type as add,delete,or modify. */
    @JsonProperty
    public String op;

    /** the entity  type. */
    @JsonProperty
    public String ent = "RECProperty";

    /** the property id. */
    @JsonProperty
    public String id;
}
