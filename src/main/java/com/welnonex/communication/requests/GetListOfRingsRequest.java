/*
 * Fetches the list of rings, sending the last update timestamp as an extra parameter. doLorRequest
 * runs the request, retries while the result is a connection error, up to three attempts in total,
 * then parses an OK body into an LOR with Jackson. Parse failures, connection errors and known
 * server errors are reported to the optional listener, and each of those cases returns null.
 */
package com.welnonex.communication.requests;

import com.fasterxml.jackson.core.JsonParseException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnonex.communication.CommunicationManager;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.IOnRequestCompleted;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.LOR;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.logic.infrastructure.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class GetListOfRingsRequest extends Request
{
	/**
	 * Total attempts including the first call: one initial run plus at most two retries.
	 */
	protected static final int NUMBER_OF_ETTEMPTS_PER_REQUEST = 3;

	private final String METHOD_URL = "user/getListOfRings";

	private String _lorLastUpdate;
	private static final String TIMESTAMP_PARAM_NAME = "lastupdate";

	public GetListOfRingsRequest( String devid, String uid, String token,
			String lorLastUpdate )
	{
		super( devid, uid, token );
		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
		_lorLastUpdate = lorLastUpdate;
	}

	public Pojo doLorRequest( Pojo pojo )
	{
		// Same as the two-argument form with no listener, so failures show only as a null return,
		// plus a debug log on a connection error.
		return doLorRequest( pojo, null );
	}

	public Pojo doLorRequest( Pojo pojo, IOnRequestCompleted el )
	{
		LOR lor = null;
		CommunicationManager.ResponseObjectFromServer result = runRequest( pojo );

		// Counts the first call. With a limit of 3, a connection error on call 1 leads to call 2
		// and an error there to call 3, after which the loop stops whatever the third result was.
		int numberOfAttempts = 1;
		// retry the request on connection errors
		while ( result.getResponseType().equals(
				CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR )
				&& numberOfAttempts < NUMBER_OF_ETTEMPTS_PER_REQUEST )
		{
			result = runRequest( pojo );
			numberOfAttempts++;
		}

		if ( result.getResponseType().equals(
				CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.OK ) )
		{
			// An OK response with an empty body returns null without notifying the listener.
			if ( "".equals( result.getResultJson() ) )
			{
				lor = null;
			}
			else
			{
				final StringReader jsonReader = new StringReader(
						result.getResultJson() );
				ObjectMapper mapper = new ObjectMapper();
				try
				{
					// Malformed JSON, a shape that doesn't map onto LOR and other read errors all
					// report JSON_PARSING_ERROR and leave lor null. The two specific catches must
					// precede IOException, their superclass.
					lor = mapper.readValue( jsonReader, LOR.class );
				}
				catch ( JsonParseException e )
				{
					if ( el != null )
					{
						el.onErrorResponse( new ErrorData(
								ErrorData.ErrorCode.JSON_PARSING_ERROR ) );
					}
				}
				catch ( JsonMappingException e )
				{
					if ( el != null )
					{
						el.onErrorResponse( new ErrorData(
								ErrorData.ErrorCode.JSON_PARSING_ERROR ) );
					}
				}
				catch ( IOException e )
				{
					if ( el != null )
					{
						el.onErrorResponse( new ErrorData(
								ErrorData.ErrorCode.JSON_PARSING_ERROR ) );
					}
				}
			}
		}
		else
		{
			// Only connection errors and known server errors are reported; any other non-OK type
			// returns null with no callback.
			if ( result.getResponseType().equals(
					CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR ) )
			{
				Logger
						.log( Logger.LogLevel.DEBUG,
								"LorProblem: GetListOfRingsRequest: SendingLor: RESPONSE_TYPE.CONNECTION_ERROR" );
				if ( el != null )
				{
					el.onConnectionErrorResponse();
				}
			}
			else if ( result.getResponseType().equals(
					CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER ) )
			{
				if ( el != null )
				{
					el.onErrorResponse( result.getErrorData() );
				}
			}
		}

		return lor;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();

		additionalGetRingInfoParams.add( new BasicNameValuePair(
				TIMESTAMP_PARAM_NAME, getTimestamp() ) );
		return additionalGetRingInfoParams;
	}

	private String getTimestamp()
	{
		// Falls back to "0" when no last-update value was given, so the lastupdate parameter is
		// always present.
		return _lorLastUpdate != null ? _lorLastUpdate : "0";
	}
}
