/*
 * Email operation that sends an op string, an integer id and a new value; the fields are
 * package-private but serialized through @JsonProperty.
 */
package com.welnonex.communication.pojos.userupdate.email;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInformationEmailUpdateToSend extends
		UserInformationEmailToSend
{
	@JsonProperty
	String op;
	@JsonProperty
	int id;
	@JsonProperty
	String value;

	public UserInformationEmailUpdateToSend( String op, int id, String value )
	{
		this.op = op;
		this.id = id;
		this.value = value;
	}
}
