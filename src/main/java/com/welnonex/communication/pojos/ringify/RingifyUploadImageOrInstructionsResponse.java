/*
 * Receives a single result string from an upload reply; unknown JSON fields are ignored during
 * parsing.
 */
package com.welnonex.communication.pojos.ringify;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties( ignoreUnknown = true )
public class RingifyUploadImageOrInstructionsResponse extends Pojo
{
	public String result;
}
