/*
 * Builds a GET request to the user/requestRingifyInstructions endpoint and parses the reply as
 * RingifyUploadImageOrInstructionsResponse. The constructor fixes the method, the URL and the
 * stored e-mail address. getAdditionalGetParams then returns that address as the only extra
 * parameter.
 */
package com.welnonex.communication.requests.ringify;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ringify.RingifyUploadImageOrInstructionsResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Requests the Ringify instructions for the given e-mail address.
 */
public class RingifyInstructionsRequest extends PojoRequest {
	// ---- METHOD URL ----
	private final String METHOD_URL = "user/requestRingifyInstructions";
	
	// ---- REQUEST KEYS ----
	private static final String EMAIL_KEY="email"; 
	
	private String _email;

	public RingifyInstructionsRequest(String devid, String uid, String token, String email) {
		// No body object is handed to the base class, because the address travels as a parameter.
		super(devid, uid, token, null, RingifyUploadImageOrInstructionsResponse.class);
		
		_requestMethod = Request.RequestMethod.GET;
		
		_methodURL = METHOD_URL;
		
		_email = email;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams() {
		List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();
		
		additionalGetRingInfoParams.add(new BasicNameValuePair(EMAIL_KEY, _email));

		return additionalGetRingInfoParams;
	}
}
