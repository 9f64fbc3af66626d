/*
 * Parses a push-token reply down to its ok string; fields not declared here are ignored instead of
 * failing the parse.
 */
package com.welnonex.communication.pojos.sendPushToken;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties( ignoreUnknown = true )
public class sendPushTokenResponse extends Pojo
{
	@JsonProperty
	public String ok;
}
