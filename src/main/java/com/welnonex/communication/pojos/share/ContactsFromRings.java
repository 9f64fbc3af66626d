/*
 * Wraps an array of ring-and-recs groups. count adds up the recs lengths across all groups and
 * returns 0 while the array is null.
 */
package com.welnonex.communication.pojos.share;

import com.welnonex.communication.pojos.Pojo;

public class ContactsFromRings extends Pojo
{
	public ContactsFromRing[] all;

	public void SetSingleRing( int ringId, int[] contacts )
	{
		ContactsFromRing inviteesFromRing = new ContactsFromRing();
		inviteesFromRing.ringid = ringId;
		// Cloned, so later changes to the caller's array don't alter the payload; a null array
		// throws here.
		inviteesFromRing.recs = contacts.clone();

		setAll( new ContactsFromRing[] { inviteesFromRing } );
	}

	public int count()
	{
		int c = 0;
		if ( getAll() != null )
		{
			for ( ContactsFromRing inviteesFromRing : getAll() )
			{
				c += inviteesFromRing.recs.length;
			}
		}
		return c;
	}

	public ContactsFromRing[] getAll()
	{
		return all;
	}

	public void setAll( ContactsFromRing[] all )
	{
		this.all = all;
	}

}
