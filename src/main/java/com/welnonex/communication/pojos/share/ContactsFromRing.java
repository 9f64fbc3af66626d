/*
 * Pairs one integer ring id with recs, an int array of entries.
 */
package com.welnonex.communication.pojos.share;

import com.welnonex.communication.pojos.Pojo;

public class ContactsFromRing extends Pojo
{
	public int ringid;
	public int[] recs;
}
