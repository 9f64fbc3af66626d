/*
 * Email operation carrying an op string and a value; the package-private fields are serialized
 * through @JsonProperty.
 */
package com.welnonex.communication.pojos.userupdate.email;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInformationEmailAddToSend extends UserInformationEmailToSend
{
	@JsonProperty
	String op;
	@JsonProperty
	String value;

	public UserInformationEmailAddToSend( String op, String value )
	{
		this.op = op;
		this.value = value;
	}
}
