/*
 * Sets up a POST of an AddRing payload to ring/addRing, with the reply read as AddRingResponse.
 * Here the payload comes first, before the device, user and token.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.AddRing;
import com.welnonex.communication.pojos.AddRingResponse;

public class AddRingRequest extends PojoRequest
{
	private final String METHOD_URL = "ring/addRing";

	public AddRingRequest( AddRing pojo, String devid, String uid, String token )
	{
		super( devid, uid, token, pojo, AddRingResponse.class );
		_requestMethod = Request.RequestMethod.POST;
		_methodURL = METHOD_URL;
	}

}
