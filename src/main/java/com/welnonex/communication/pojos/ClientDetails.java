package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Client details JSON POJO
 */

@JsonIgnoreProperties(ignoreUnknown = true)
public class ClientDetails extends Pojo
{
	/**
	 * Initialize a new instance of ClientDetails class,
	 */
	public ClientDetails()
	{

	}

	/**
	 * Unknown JSON fields are ignored when reading, so a reply with extra keys still maps onto
	 * these three.
	 */
	public String devid;
	public String uid;
	public String token;
}
