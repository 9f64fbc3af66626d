/*
 * Parses a user-update reply into its status string; unknown JSON fields are ignored.
 */
package com.welnonex.communication.pojos.userupdate;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.welnonex.communication.pojos.Pojo;

@JsonIgnoreProperties( ignoreUnknown = true )
public class UpdateUserInformationResponse extends Pojo
{
	public String status;
}
