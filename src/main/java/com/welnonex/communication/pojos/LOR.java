package com.welnonex.communication.pojos;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class LOR extends Pojo
{
	/**
	 * LORmodes mode constants
	 */
	public static final String FULL = "full";

	public String listmode;
	public long lastupdate;

	/**
	 * Initialize a new instance of LOR class,
	 */
	public LOR()
	{

	}

	/**
	 * @return the number of live rings int the LOR
	 */
	public int getLorLiveRingsNumber() {
		int sizeOfLiveRings = 0;
		// Throws a NullPointerException if no rings array was set. A null element inside the array
		// throws too.
		for (int i = 0; i < this.ringsMetadata.length; i++)
		{
			// status 0 marks a live ring
			if(this.ringsMetadata[i].status == 0){
				sizeOfLiveRings++;
			}
		}

		return sizeOfLiveRings;
	}

	public boolean fullMode()
	{
		// A null mode is treated as not full, and the check ignores case.
		return listmode != null && listmode.equalsIgnoreCase(LOR.FULL);
	}

	/**
	 * Maps the JSON key "rings" onto this field.
	 */
	@JsonProperty("rings")
	public RingMetadata[] ringsMetadata;
}
