/*
 * A single key/value string pair inside the config section of a change response; extra JSON keys
 * are skipped, and an absent key or value stays null.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAllConfigChangeResponseConfiguration extends Pojo {

	
	
	@JsonProperty
	public String key;
	
	@JsonProperty
	public String value;
	
	
}
