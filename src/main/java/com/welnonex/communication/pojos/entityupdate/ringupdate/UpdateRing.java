/*
 * Ring update that sets op to "U" and nests ring-entry operations under changes, so one message
 * can carry entry adds, updates and deletes for the ring whose id it holds.
 */
package com.welnonex.communication.pojos.entityupdate.ringupdate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.entityupdate.ringentryupdate.RingEntryOperation;

public class UpdateRing extends RingOperation {
	
	@JsonProperty
	public RingEntryOperation[] changes;
	
	public UpdateRing(String ringId, RingEntryOperation[] ops){
		this.op = "U";
		this.changes = ops;
		this.id = ringId;
	}
	

}
