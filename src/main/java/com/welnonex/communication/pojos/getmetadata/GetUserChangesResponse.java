/*
 * User section of a change response, pairing a lastupdate value with the full
 * GetUserDetailsResponse, which in turn nests the user's metadata; unknown properties are ignored.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;

@JsonIgnoreProperties(ignoreUnknown = true)
public class GetUserChangesResponse extends Pojo {
	
	
	@JsonProperty
	public long lastupdate;
	
	@JsonProperty
	public GetUserDetailsResponse user;

}
