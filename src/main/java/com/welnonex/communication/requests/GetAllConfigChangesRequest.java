/*
 * Configures a POST of a GetAllConfigChangesToSend payload to user/getAllChanges, with the reply
 * mapped to GetAllChangesResponse. The payload and reply class go to PojoRequest, and the method
 * and URL are then set on its inherited fields.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.getmetadata.GetAllChangesResponse;
import com.welnonex.communication.pojos.getmetadata.GetAllConfigChangesToSend;

public class GetAllConfigChangesRequest extends PojoRequest
{
	private final String METHOD_URL = "user/getAllChanges";

	public GetAllConfigChangesRequest( String devid, String uid, String token,
			GetAllConfigChangesToSend getAllConfigChangesToSend )
	{
		super( devid, uid, token, getAllConfigChangesToSend,
				GetAllChangesResponse.class );
		_requestMethod = Request.RequestMethod.POST;
		_methodURL = METHOD_URL;

	}
}
