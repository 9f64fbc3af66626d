package com.welnonex.communication.pojos.entityupdate.propertyupdate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The communication data object for property changes.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class PropertyChange {

    /**
     * Property kind code, sent with the value.
     */
    @JsonProperty
    public int type;

    /** the value of the property. */
    @JsonProperty
    public String value;

    /**
     * The only constructor takes arguments, so Jackson can't build this class when reading it back
     * in.
     */
    public PropertyChange(int type, String value) {
        this.type = type;
        this.value = value;
    }
}
