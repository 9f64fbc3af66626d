/*
 * One invitee, given by a name plus arrays of emails and phones. The full constructor stores the
 * array references as passed, without copying them.
 */
package com.welnonex.communication.pojos.share;

import com.welnonex.communication.pojos.Pojo;

public class ShareOtherInvitee extends Pojo
{
	public String name;
	public String[] emails;
	public String[] phones;

	public ShareOtherInvitee()
	{
		super();
	}

	public ShareOtherInvitee( String name, String[] emails, String[] phones )
	{
		super();
		this.name = name;
		this.emails = emails;
		this.phones = phones;
	}
}
