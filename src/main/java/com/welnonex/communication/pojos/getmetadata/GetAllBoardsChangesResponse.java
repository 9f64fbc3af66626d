/*
 * Boards section of a change response: a lastupdate value plus a list of short board entries;
 * unknown JSON keys are ignored, so extra fields in the JSON do not cause a parse failure.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetAllBoardsChangesResponse extends Pojo {
	
	
	@JsonProperty
	public long lastupdate;
	@JsonProperty
	public ShortBoardEntry[] boardsList;

}
