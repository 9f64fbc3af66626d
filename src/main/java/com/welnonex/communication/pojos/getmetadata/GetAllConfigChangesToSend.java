/*
 * Outgoing change-request body: an array of GetAllChangesToSendType entries plus timezone, locale,
 * OS version, client version and model strings. With NON_NULL inclusion, any of these left null,
 * including the array, is dropped from the JSON rather than written as null.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class GetAllConfigChangesToSend extends Pojo {
	@JsonProperty
    public GetAllChangesToSendType[] changerequest;
    @JsonProperty
    public String timezone;
    @JsonProperty
    public String locale;
    @JsonProperty
    public String osversion;
    @JsonProperty
    public String clientversion;
    @JsonProperty
    public String model;
	
	
}
