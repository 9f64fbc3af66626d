/*
 * Holds a target ring id and an array of ContactsFromRing entries for JSON output; a null array is
 * left out, but ringid, being a primitive int, is always written.
 */
package com.welnonex.communication.pojos.entityupdate.ringentryupdate;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.share.ContactsFromRing;

@JsonInclude(value = JsonInclude.Include.NON_NULL)
public class AddContactsFromOtherRings extends Pojo{
	public int ringid;
	public ContactsFromRing[] fromrings;
}
