/*
 * Ring-entry delete operation carrying only the record id, op "D" and the inherited ent tag, with
 * no change list.
 */
package com.welnonex.communication.pojos.entityupdate.ringentryupdate;

public class DeleteRingEntry extends RingEntryOperation {

	public DeleteRingEntry(String recId) {
		this.id = recId;
		this.op = "D";
	}

}
