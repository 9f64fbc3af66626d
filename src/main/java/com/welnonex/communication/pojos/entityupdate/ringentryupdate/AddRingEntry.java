/*
 * Ring-entry add operation: the constructor fixes op to "A" and carries the record changes, while
 * the inherited id is never set and stays null.
 */
package com.welnonex.communication.pojos.entityupdate.ringentryupdate;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.welnonex.communication.pojos.entityupdate.contactupdate.RecOperation;

public class AddRingEntry extends RingEntryOperation {
	
	@JsonProperty
	public RecOperation[] changes;
	
	public AddRingEntry(RecOperation[] recs){
		this.op = "A";
		this.changes = recs;
	}
}
