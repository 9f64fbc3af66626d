package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * POJO for a ring entry
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class RingEntry extends Pojo
{
	public int id;
	public int status;

	public long lastupdate;

	/**
	 * Maps the JSON key "recs" onto this field.
	 */
	@JsonProperty("recs")
	public RingEntryContact[] contacts;

	/**
	 * Initialize a new instance of RingEntry class,
	 */
	public RingEntry(RingEntryContact rec)
	{
		// Wraps a single contact in a one-element array; id, status and lastupdate stay 0.
		this.contacts = new RingEntryContact[] {rec};
	}

	public RingEntry()
	{
		// Empty constructor required by JSONMApper
	}
}
