/*
 * Abstract base for ring-entry operations; the add, update and delete subclasses set op to "A",
 * "U" and "D", ent defaults to "RingEntry", and null fields are dropped from JSON.
 */
package com.welnonex.communication.pojos.entityupdate.ringentryupdate;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.Pojo;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public abstract class RingEntryOperation extends Pojo {
	@JsonProperty
	public String op;
	@JsonProperty
	public String id;
	@JsonProperty
	public String ent = "RingEntry";
}
