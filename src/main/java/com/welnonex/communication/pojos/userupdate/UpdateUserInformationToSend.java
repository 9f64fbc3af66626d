/*
 * Sends a first name, a last name and an array of email operations. Each entry is an add, update
 * or delete subtype, so one request can mix them.
 */
package com.welnonex.communication.pojos.userupdate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.userupdate.email.UserInformationEmailToSend;

public class UpdateUserInformationToSend extends Pojo
{
	@JsonProperty
	public String firstname;
	@JsonProperty
	public String lastname;
	@JsonProperty
	public UserInformationEmailToSend[] emails;

	public UpdateUserInformationToSend( String firstname, String lastname,
			UserInformationEmailToSend[] emails )
	{
		this.firstname = firstname;
		this.lastname = lastname;
		this.emails = emails;
	}
}
