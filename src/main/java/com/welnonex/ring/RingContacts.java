/*
 * Wraps an array of ring entries and counts them; a null array counts as zero entries and zero
 * contacts.
 */
package com.welnonex.ring;

import com.welnonex.communication.pojos.RingEntry;

public class RingContacts
{
	private RingEntry[] entries;

	public RingContacts(RingEntry[] entries)
	{
		this.entries = entries;
	}

	public RingEntry[] getEntries()
	{
		return entries;
	}

	public int entriesCount()
	{
		return (entries != null) ? entries.length : 0;
	}

	public int contactsCount()
	{
		// Adds the lengths of the entries' contacts arrays, counting a null array as zero; entries
		// holding 2, null and 3 contacts give 5.
		int count = 0;
		if (entries != null)
		{
			for (RingEntry rec : entries)
			{
				if (rec.contacts != null)
				{
					count += rec.contacts.length;
				}
			}
		}
		return count;
	}
}
