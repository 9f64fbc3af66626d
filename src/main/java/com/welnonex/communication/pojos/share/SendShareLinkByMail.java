/*
 * Sends one integer ring id; because it is a primitive, it is always written despite NON_NULL.
 */
package com.welnonex.communication.pojos.share;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude( JsonInclude.Include.NON_NULL )
public class SendShareLinkByMail extends Pojo
{
	public int ringid;

	
}
