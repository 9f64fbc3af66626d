/*
 * Share payload. Null invitee arrays and strings are left out of the JSON, while the int ringid is
 * always written.
 */
package com.welnonex.communication.pojos.share;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class ShareCUR extends Pojo
{
	public String inviteall;
	
	
	public ShareOtherInvitee[] inviteother;
	public ContactsFromRing[] invitefromrings;
	public int ringid;
	public String withlink;
	public String publictitle;
}
