/*
 * Configures a POST to ring/deleteRing and parses the reply as ResultResponse. The ring id passed
 * to the constructor is stored and returned through getAdditionalGetParams as the ringid pair.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ringupdate.ResultResponse;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class DeleteRingRequest extends Request
{
	private final String METHOD_URL = "ring/deleteRing";
	private static final String RING_ID_KEY = "ringid";

	private String _ringId;

	public DeleteRingRequest( String devid, String uid, String token,
			String ringId )
	{
		super( devid, uid, token );
		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
		_ringId = ringId;
		_classToParseJsonResponse = ResultResponse.class;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();

		// Builds a fresh list on each call that holds only ringid; a null id is passed along
		// unchanged.
		additionalGetRingInfoParams.add( new BasicNameValuePair( RING_ID_KEY,
				_ringId ) );
		return additionalGetRingInfoParams;
	}

}
