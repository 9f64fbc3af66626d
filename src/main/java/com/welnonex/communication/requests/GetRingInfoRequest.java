/*
 * Fetches ring information with a POST to ring/getRingInfo and parses the JSON result into a
 * RingInfo. The constructor stores the ring id and last-update stamp, and getAdditionalGetParams
 * adds them to the request parameters. doGetRingInfoRequest runs the request through runRequest
 * from Request and retries on connection errors. It then returns the parsed object, or reports the
 * failure to an optional listener and returns null.
 */
package com.welnonex.communication.requests;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnonex.communication.CommunicationManager;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.IOnRequestCompleted;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingInfo;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetRingInfoRequest extends Request
{
	/**
	 * Total attempts, counting the first one: a connection error that persists leads to three
	 * runRequest calls.
	 */
	protected static final int NUMBER_OF_ETTEMPTS_PER_REQUEST = 3;

	private Integer _ringId;
	private long _lastupdate;

	private static final String METHOD_URL = "ring/getRingInfo";
	private static final String RING_ID_KEY = "ringid";
	private static final String LASTUPDATE_KEY = "lastupdate";

	public GetRingInfoRequest(Integer ringId, long lastupdate, String deviceId, String userId, String token)
	{
		super(deviceId, userId, token);

		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;

		_ringId = ringId;
		_lastupdate = lastupdate;
	}

	/**
	 * No listener is passed, so every failure here is silent and shows only as a null return.
	 */
	public Pojo doGetRingInfoRequest(Pojo arg)
	{
		return (RingInfo) doGetRingInfoRequest(arg, null);
	}

	protected Pojo doGetRingInfoRequest(Pojo arg, IOnRequestCompleted listener)
	{
		Pojo res = null;

		//Perform the request
		final CommunicationManager.ResponseObjectFromServer responseFromServer = runRequest(arg);

		//Retries to performs the request in case of connection error.
		CommunicationManager.ResponseObjectFromServer responseObject = responseFromServer;

		// The loop continues only while the latest result is CONNECTION_ERROR. With the limit 3, i
		// takes the values 1 and 2, which gives the first try plus up to two retries. Any other
		// response type stops the retries at once.
		for (int i = 1; i < NUMBER_OF_ETTEMPTS_PER_REQUEST && responseObject.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR); ++i)
		{
			responseObject = runRequest(arg);
		}

		if (responseObject.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.OK))
		{
			final StringReader reader = new StringReader(responseObject.getResultJson());
			final ObjectMapper org = new ObjectMapper();

			try
			{
				// All three kinds of parsing failure below are reported the same way, as
				// JSON_PARSING_ERROR, and res stays null.
				res = org.readValue(reader, RingInfo.class);
			}
			catch (JsonParseException jpe)
			{
				if (listener != null)
				{
					listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.JSON_PARSING_ERROR));
				}
			}
			catch (JsonMappingException jme)
			{
				if (listener != null)
				{
					listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.JSON_PARSING_ERROR));
				}
			}
			catch (IOException e)
			{
				if (listener != null)
				{
					listener.onErrorResponse(new ErrorData(ErrorData.ErrorCode.JSON_PARSING_ERROR));
				}
			}
		}
		else if (responseObject.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR))
		{
			if (listener != null)
			{
				listener.onConnectionErrorResponse();
			}
		}
		else if (responseObject.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER))
		{
			if (listener != null)
			{
				listener.onErrorResponse(responseObject.getErrorData());
			}
		}

		return res;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		final List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();

		// Because _ringId is an Integer, String.valueOf of a null ring id sends the text "null".
		additionalGetRingInfoParams.add(new BasicNameValuePair(RING_ID_KEY, String.valueOf(_ringId)));
		additionalGetRingInfoParams.add(new BasicNameValuePair(LASTUPDATE_KEY, String.valueOf(_lastupdate)));

		return additionalGetRingInfoParams;
	}
}
