/*
 * Builds a ring update payload. Jackson omits every field left null, so only the values a caller
 * sets are sent.
 */
package com.welnonex.communication.pojos.ringupdate;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class UpdateRingToSend extends Pojo
{
	public String ringid;
	public String privatename;
	public String publicname;
	public String notes;
	public String status;
	public long[] removeUsers;
	public String ringSharePermission;
	public String ringEditPermission;
}
