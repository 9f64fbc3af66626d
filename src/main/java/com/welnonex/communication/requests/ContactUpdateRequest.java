/*
 * Configures a POST to ring/updateContact with the reply parsed as a RingEntry; unlike the
 * PojoRequest classes, no payload is passed in.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.RingEntry;

public class ContactUpdateRequest extends Request
{
	private final String METHOD_URL = "ring/updateContact";

	public ContactUpdateRequest( String devid, String uid, String token )
	{
		super( devid, uid, token );
		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
		_classToParseJsonResponse = RingEntry.class;
	}
}
