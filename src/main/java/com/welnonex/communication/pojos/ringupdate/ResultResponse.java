/*
 * Parses a reply down to its status string, which is marked for Jackson; any other JSON fields are
 * skipped.
 */
package com.welnonex.communication.pojos.ringupdate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ResultResponse extends Pojo
{
	@JsonProperty
	public String status;
}
