/*
 * Configures a POST to ring/updateContact, the same URL that ContactUpdateRequest uses, but parses
 * the reply as UpdateEntityResponse instead of a RingEntry.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.entityupdate.UpdateEntityResponse;

public class EntitiesUpdateRequest extends Request
{
	private final String METHOD_URL = "ring/updateContact";

	public EntitiesUpdateRequest( String devid, String uid, String token )
	{
		super( devid, uid, token );
		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
		_classToParseJsonResponse = UpdateEntityResponse.class;
	}
}
