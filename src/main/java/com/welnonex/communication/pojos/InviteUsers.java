/*
 * Invitation request whose only payload is the inviteother array of ShareOtherInvitee.
 */
package com.welnonex.communication.pojos;

import com.welnonex.communication.pojos.share.ShareOtherInvitee;

public class InviteUsers extends Pojo
{
	public InviteUsers()
	{
		
	}

	public ShareOtherInvitee[] inviteother;
}
