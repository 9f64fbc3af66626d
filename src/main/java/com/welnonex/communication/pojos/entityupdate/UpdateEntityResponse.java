package com.welnonex.communication.pojos.entityupdate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingEntry;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UpdateEntityResponse extends Pojo {

    /**
     * Operation status as a string, checked by callers.
     */
    @JsonProperty
    public String status;

    /**
     * The ring entry contains the new ring values after modification.
     */
    @JsonProperty
    public RingEntry modent;

    /**
     * The ring entries contain the new ring values after modification.
     */
    @JsonProperty
    public RingEntry [] modents;

    /**
     * The users IDs which will be the users of the ring entry after update (if any).
     */
    @JsonProperty
    public int [] inviteents;

    /**
     * The permission to share the entity or not.
     */
    @JsonProperty
    public String canshare;
}
