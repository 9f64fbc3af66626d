/*
 * Sets up a POST of an add-contacts-from-rings payload to ring/copyFromRings, with the reply
 * parsed as UpdateEntityResponse. The payload and reply class go to PojoRequest, and the method
 * and URL are assigned to its fields after super returns.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.entityupdate.UpdateEntityResponse;
import com.welnonex.communication.pojos.entityupdate.ringentryupdate.AddContactsFromOtherRings;

public class AddContactsFromOtherRingsRequest extends PojoRequest
{
	private final String METHOD_URL = "ring/copyFromRings";

	public AddContactsFromOtherRingsRequest( String devid, String uid,
			String token, AddContactsFromOtherRings addContactsFromOtherRings )
	{
		super( devid, uid, token, addContactsFromOtherRings,
				UpdateEntityResponse.class );
		_requestMethod = Request.RequestMethod.POST;
		_methodURL = METHOD_URL;
	}
}
