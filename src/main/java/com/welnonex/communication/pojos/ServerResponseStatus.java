/*
 * Holds a server reply's status string read from JSON.
 */
package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ServerResponseStatus extends Pojo {

    @JsonProperty
    public String status;
}
