/*
 * Compact board record in the boards list, holding a lastupdate value, a ring id and an integer
 * type. Because the fields are primitives, keys absent from the JSON parse as 0 rather than null.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ShortBoardEntry extends Pojo {
	
	
	@JsonProperty
	public long lastupdate;
	
	@JsonProperty
	public long ringId;
	
	@JsonProperty
	public int type;
	
	
	
	



}
