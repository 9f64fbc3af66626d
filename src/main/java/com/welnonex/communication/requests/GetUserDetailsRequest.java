/*
 * Configures a POST to user/getUserDetails that adds no parameters beyond the device, user and
 * token given to Request, and parses the reply as GetUserDetailsResponse.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;

public class GetUserDetailsRequest extends Request
{
	private final String METHOD_URL  = "user/getUserDetails";


	public GetUserDetailsRequest(String deviceId, String userId, String token)
	{
		super(deviceId, userId, token);

		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
		_classToParseJsonResponse = GetUserDetailsResponse.class;
	}
}
