/*
 * Parses the reply to a share-by-mail request into its result string, ignoring any other JSON
 * fields.
 */
package com.welnonex.communication.pojos.share;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties( ignoreUnknown = true )
public class SendShareLinkByMailResponse extends Pojo
{
	@JsonProperty
	public String result;
}
