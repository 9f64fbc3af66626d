/*
 * Email operation with an op string and an integer id; unlike the add and update forms, it sends
 * no value.
 */
package com.welnonex.communication.pojos.userupdate.email;

import com.fasterxml.jackson.annotation.JsonProperty;

public class UserInformationEmailDeleteToSend extends
		UserInformationEmailToSend
{
	@JsonProperty
	String op;
	@JsonProperty
	int id;

	public UserInformationEmailDeleteToSend( String op, int id )
	{
		this.op = op;
		this.id = id;
	}
}
