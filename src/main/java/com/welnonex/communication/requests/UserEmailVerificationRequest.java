/*
 * Issues a GET to user/requestEmailVerification with the given email as its one extra parameter
 * and parses the reply as ResultResponse. The email is stored at construction.
 * getAdditionalGetParams adds it next to the base device, user and token values.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ringupdate.ResultResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserEmailVerificationRequest extends Request
{
	private final String METHOD_URL = "user/requestEmailVerification";

	private final String _email;

	private static final String EMAIL_PARAM_NAME = "email";

	public UserEmailVerificationRequest(String email, String deviceId, String userId, String token)
	{
		super(deviceId, userId, token);
		_email = email;
		_requestMethod = RequestMethod.GET;
		_methodURL = METHOD_URL;
		_classToParseJsonResponse = ResultResponse.class;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		final List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();

		// A null email is added as a pair with a null value rather than skipped.
		additionalGetRingInfoParams.add(new BasicNameValuePair(EMAIL_PARAM_NAME, _email));

		return additionalGetRingInfoParams;
	}
}
