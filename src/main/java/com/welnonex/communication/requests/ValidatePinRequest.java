/*
 * Validates a PIN with a POST to device/validatePin, sending the pin and email as extra
 * parameters. The reply is parsed as GetUserDetailsResponse, the same type GetUserDetailsRequest
 * uses. Both values are fixed at construction and read by getAdditionalGetParams.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ValidatePinRequest extends Request
{
	private final String METHOD_URL = "device/validatePin";

	private final String _pin;
	private final String _email;
	
	private static final String PIN_PARAM_NAME = "pin";
	private static final String EMAIL_PARAM_NAME = "email";
	
	public ValidatePinRequest(String pin, String email,String deviceId, String userId, String token)
	{
		super(deviceId, userId, token);
		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
		_pin = pin;
		_email = email;
		_classToParseJsonResponse = GetUserDetailsResponse.class;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		final List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();

		// The pin is added before the email; null values are added as pairs with null values
		// rather than skipped.
		additionalGetRingInfoParams.add(new BasicNameValuePair(PIN_PARAM_NAME, _pin));
		additionalGetRingInfoParams.add(new BasicNameValuePair(EMAIL_PARAM_NAME, _email));
		
		return additionalGetRingInfoParams;
	}
}
