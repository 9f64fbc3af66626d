/*
 * One change-request entry pairing an infotype string with a lastupdate value; the primitive
 * lastupdate is always written, as 0 when unset, while a null infotype is left out.
 */
package com.welnonex.communication.pojos.getmetadata;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class GetAllChangesToSendType extends Pojo {

	
	
	@JsonProperty
	public long lastupdate;
	
	@JsonProperty
	public String infotype;
	
	
}
