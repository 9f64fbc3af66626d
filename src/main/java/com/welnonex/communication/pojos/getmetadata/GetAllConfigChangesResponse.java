/*
 * Config section of a change response: a lastupdate value and an array of key/value entries, each
 * parsed as GetAllConfigChangeResponseConfiguration; unknown properties are ignored during
 * parsing.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAllConfigChangesResponse extends Pojo {

	
	
	@JsonProperty
	public long lastupdate;
	
	@JsonProperty
	public GetAllConfigChangeResponseConfiguration[] config;
	

	}
