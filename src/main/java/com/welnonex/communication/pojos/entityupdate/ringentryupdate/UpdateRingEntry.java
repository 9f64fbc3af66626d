/*
 * Ring-entry update operation: the constructor sets op to "U" and stores both the record id and
 * its RecOperation changes, unlike add and delete, which each fill only one of them.
 */
package com.welnonex.communication.pojos.entityupdate.ringentryupdate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.entityupdate.contactupdate.RecOperation;

public class UpdateRingEntry extends RingEntryOperation {
	
	@JsonProperty
	public RecOperation[] changes;
	
	public UpdateRingEntry(String recId, RecOperation[] recs){
		this.op = "U";
		this.changes = recs;
		this.id = recId;
	}
}
