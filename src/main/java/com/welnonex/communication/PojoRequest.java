/*
 * Serializes a Pojo with Jackson into the JSON body, sends it through CommunicationManager and
 * parses the reply into the configured response class. doRequest runs runRequest and then hands
 * the server result to formResponseObjectFromRequestResult, inherited from Request.
 */
package com.welnonex.communication;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnonex.communication.CommunicationManager.ResponseObjectFromServer;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.logic.infrastructure.Logger;

import java.io.IOException;
import java.io.StringWriter;

public abstract class PojoRequest extends Request
{
	private Pojo _pojoToSendToPostBody;

	public PojoRequest(String devid, String uid, String token, Pojo pojoToSendToPostBody, Class<? extends Pojo> classToParseJsonResponse)
	{
		super(devid, uid, token);

		this._pojoToSendToPostBody = pojoToSendToPostBody;
		this._classToParseJsonResponse = classToParseJsonResponse;
	}

	protected ResponseObjectFromServer runRequest()
	{
		ResponseObjectFromServer result = new ResponseObjectFromServer();
		String jsonStringToSend = null;

		ObjectMapper mapper = new ObjectMapper();

		// Both Jackson exceptions extend IOException, so their catches must stay ahead of the
		// IOException catch for this to compile.
		try
		{
			// A null pojo is allowed; the request is then sent with a null JSON string.
			if(this._pojoToSendToPostBody != null)
			{
				// Preparing json string
				StringWriter stringWriter = new StringWriter();

				mapper.writeValue(stringWriter, this._pojoToSendToPostBody);

				jsonStringToSend = stringWriter.toString();
			}

			result = CommunicationManager.getResponse(jsonStringToSend, this);
		}
		catch(JsonGenerationException e)
		{
			// The result returned here is the fresh object built above, with only its type set to
			// a parse error.
			result._responseType = ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR;
			Logger.catchAll(e);
		}
		catch(JsonMappingException e)
		{
			result._responseType = ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR;
			Logger.catchAll(e);
		}
		catch(IOException e)
		{
			result._responseType = ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR;
			Logger.catchAll(e);
		}

		return result;
	}

	protected ResponseObjectToController doRequest()
	{
		ResponseObjectToController result = null;

		// Running the request
		ResponseObjectFromServer resultFromServer = this.runRequest();

		// The request is sent before this check, so with a null response class the server is still
		// called and only the parsed result is dropped.
		if(_classToParseJsonResponse == null)
		{
			// There is no pojo to receive the json, it is still OK,
			// probably the server returned OK only
			result = null;
		}
		else
		{
			result = formResponseObjectFromRequestResult(resultFromServer, this._classToParseJsonResponse);
		}
		return result;
	}
}
