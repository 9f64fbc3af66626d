package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * The response for verifying a user on the server.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class UserEmailVerificationResponse extends Pojo {

    /** the operation's status (ok/error). */
    @JsonProperty
    public String ok;
}
