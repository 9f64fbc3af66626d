/*
 * Configures a POST to ring/updateRing that adds no parameters of its own beyond the device, user
 * and token given to Request, and parses the reply as ResultResponse.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ringupdate.ResultResponse;

public class UpdateRingRequest extends Request
{
	private final String METHOD_URL = "ring/updateRing";

	public UpdateRingRequest(String deviceId, String userId, String token)
	{
		super(deviceId, userId, token);

		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
		_classToParseJsonResponse = ResultResponse.class;
	}
}
