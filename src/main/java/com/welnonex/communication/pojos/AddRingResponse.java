package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * AddRing response JSON POJO
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddRingResponse extends Pojo
{
	/**
	 * Initialize a new instance of AddRingResponse class,
	 */
	public AddRingResponse()
	{

	}

	/**
	 * Filled from the server reply to AddRing; any field may stay null when the reply leaves it
	 * out.
	 */
	@JsonProperty
	public String result;
	@JsonProperty
	public Long ringid;
	@JsonProperty
	public Boolean newring;
	@JsonProperty
	public String title;
}
