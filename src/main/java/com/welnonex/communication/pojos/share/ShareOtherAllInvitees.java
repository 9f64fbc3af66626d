/*
 * Wraps an array of outside invitees. count returns its length, or 0 while the array is still
 * null.
 */
package com.welnonex.communication.pojos.share;

import com.welnonex.communication.pojos.Pojo;

public class ShareOtherAllInvitees extends Pojo
{
	public ShareOtherInvitee[] all;

	public ShareOtherInvitee[] getAll()
	{
		return all;
	}

	public int count()
	{
		return getAll() != null ? getAll().length : 0;
	}

	public void setAll( ShareOtherInvitee[] all )
	{
		this.all = all;
	}
}
