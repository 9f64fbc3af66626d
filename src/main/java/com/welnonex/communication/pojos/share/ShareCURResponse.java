/*
 * Receives the status and share link strings of a share reply, both marked for Jackson; unknown
 * fields are skipped.
 */
package com.welnonex.communication.pojos.share;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties( ignoreUnknown = true )
public class ShareCURResponse extends Pojo
{
	@JsonProperty
	public String status;
	@JsonProperty
	public String sharelink;
}
