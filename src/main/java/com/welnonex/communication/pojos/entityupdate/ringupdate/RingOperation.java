/*
 * Ring-level operation holding an op code, a ring id and an ent tag that defaults to "Ring";
 * unlike RingEntryOperation it is not abstract, and null fields are omitted when it is serialized.
 */
package com.welnonex.communication.pojos.entityupdate.ringupdate;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class RingOperation extends Pojo {
	@JsonProperty
	public String op;
	@JsonProperty
	public String id;
	@JsonProperty
	public String ent = "Ring";
}
