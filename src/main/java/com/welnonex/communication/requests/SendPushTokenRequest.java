/*
 * Registers the push token with a GET to device/pushToken and parses the reply as
 * sendPushTokenResponse. The token is stored at construction. getAdditionalGetParams adds it as
 * the single extra parameter, next to the base device, user and token values.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.sendPushToken.sendPushTokenResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class SendPushTokenRequest extends Request
{
	private static final String PUSH_TOKEN_PARAM_NAME = "pushtoken";
	
	private final String METHOD_URL = "device/pushToken";
	
	private final String _pushToken;
	
	public SendPushTokenRequest(String deviceId, String userId,
			String token, String pushToken)
	{
		super(deviceId, userId, token);
		_requestMethod = RequestMethod.GET;
		_methodURL = METHOD_URL;
		_pushToken = pushToken;
		_classToParseJsonResponse = sendPushTokenResponse.class;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		final List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();
		
		// A null push token is added as a pair with a null value.
		additionalGetRingInfoParams.add(new BasicNameValuePair(PUSH_TOKEN_PARAM_NAME, _pushToken));
		
		return additionalGetRingInfoParams;
	}
}
