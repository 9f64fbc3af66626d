/*
 * Configures a POST to ring/shareAsCURJson that hands the ShareCUR object to PojoRequest and
 * parses the reply as ShareCURResponse; it sets only the URL and method.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.share.ShareCUR;
import com.welnonex.communication.pojos.share.ShareCURResponse;

public class ShareCURRequest extends PojoRequest
{
	private final String METHOD_URL = "ring/shareAsCURJson";

	public ShareCURRequest(ShareCUR _request, String deviceId, String userId, String token)
	{
		super(deviceId, userId, token, _request, ShareCURResponse.class);

		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
	}
}
