package com.welnonex.communication.pojos.entityupdate.contactupdate;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

/**
 * The communication data object for contact operation.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public abstract class RecOperation  extends Pojo {

    /** Operation type as add,delete,or modify. */
    @JsonProperty
    public String op;

    /** the entity type. */
    @JsonProperty
    public String ent = "REC";

    /** the id of the contact of the user.  */
    @JsonProperty
    public String id;
}
