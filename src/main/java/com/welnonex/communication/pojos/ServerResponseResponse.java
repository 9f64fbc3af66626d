/*
 * Holds a server reply's result string, read from JSON with unknown keys ignored.
 */
package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ServerResponseResponse extends Pojo {
    @JsonProperty
    public String result;
}
