package com.welnonex.communication;

import com.fasterxml.jackson.core.JsonGenerationException;
import com.fasterxml.jackson.databind.JsonMappingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.welnonex.WelnonexApplication;
import com.welnonex.communication.CommunicationManager.ResponseObjectFromServer;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.logic.infrastructure.Logger;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.LinkedList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * Abstract class for requests. The flow of sending a request is the following:
 * 
 * 1) Some component passes the request to RequestsQueue
 * 2) Request forms the string output of the body json, and the connection string to the service
 * 3) CommunicationManager gets the response from the server
 * 4) Request forms an object from the string with the suited json pojo 
 * 5) RequestsQueue gets notified with the result 
 * 6) RequestsQueue returns the result to the specific component
 * 
 */
public abstract class Request 
{
	/**
	 * HTTP methods
	 */
	public static enum RequestMethod 
	{
		GET, 
		POST, 
		PUT
	};
	
	protected String _methodURL;
	protected RequestMethod _requestMethod;
	
	private static final String DEVICE_ID_PARAM_NAME = "devid";
	private static final String TOKEN_PARAM_NAME = "token";
	private static final String USER_ID_PARAM_NAME = "uid";

	/**
	 * The device id, token and userId of this request
	 */
	public String _devid = "", _token = "", _uid = "";

	protected Class<? extends Pojo> _classToParseJsonResponse;

	public Request()
	{

	}

	public Request(String devid, String uid, String token)
	{
		if(devid != null)
			this._devid = devid;

		if(uid != null)
			this._uid = uid;

		if(token != null)
			this._token = token;
	}

	/**
	 * Same serialisation and error mapping as PojoRequest.runRequest, but the pojo is given per
	 * call instead of stored on the instance.
	 */
	protected ResponseObjectFromServer runRequest(Pojo pojoToSendAsJason)
	{
		ResponseObjectFromServer result = new ResponseObjectFromServer();

		/********************************************************/
		/* ----------------- Json to be sent ------------------ */

		String jsonStringToSend = null;

		ObjectMapper mapper = new ObjectMapper();

		try
		{
			if(pojoToSendAsJason != null)
			{
				// Preparing json string
				StringWriter stringWriter = new StringWriter();

				mapper.writeValue(stringWriter, pojoToSendAsJason);

				jsonStringToSend = stringWriter.toString();
			}

			result = CommunicationManager.getResponse(jsonStringToSend, this);
		}
		catch(JsonGenerationException e)
		{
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

	/**
	 * This is a wrapper object that wraps the response from the server with an
	 * object that can be handled by the controllers.
	 * 
	 */
	public static class ResponseObjectToController extends ResponseObjectFromServer
	{
		protected Pojo _pojo;

		public ResponseObjectToController(ResponseObjectFromServer responseFromServer)
		{
			super(responseFromServer);
		}

		/**
		 * This method returns the pojo from the response, however, the type of the pojo need to be checked in some way in order to know how to interpret the pojo
		 * @return
		 */
		public Pojo getPojo()
		{
			return _pojo;
		}
	}

	/**
	 * Returns null when either argument is null. Otherwise the result always carries the server's
	 * response type. A pojo is parsed only for OK responses, and non-OK responses pass through
	 * with a null pojo.
	 */
	protected ResponseObjectToController formResponseObjectFromRequestResult(ResponseObjectFromServer result,
			Class<? extends Pojo> pojoClassToFillJason)
	{
		ResponseObjectToController result2Controller = null;

		if(result == null || pojoClassToFillJason == null)
			return null;

		// Transforming the result into a result for the controller
		result2Controller = new ResponseObjectToController(result);

		try
		{
			// In these cases the response is ok
			if(result.getResponseType().equals(ResponseObjectFromServer.RESPONSE_TYPE.OK))
			{
				// At this step we have response string with some jason string
				// in it. According to the request, the jason string should be
				// interpreted in some way.
				if(result.getResultJson() == null
					|| result.getResultJson().trim().length() == 0)
				{
					// There is no jason to parse. The server is not meant to
					// send a response in this case.
					result2Controller._responseType = ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR;
				}
				else
				{
					StringReader stringReader = new StringReader(result.getResultJson());
					ObjectMapper mapper = new ObjectMapper();

					// Jackson parse failures, such as unknown or mistyped fields, are caught below
					// and downgrade the response to JSON_RESPONSE_PARSE_ERROR.
					Pojo resultPojo = mapper.readValue(stringReader, pojoClassToFillJason);

					result2Controller._pojo = resultPojo;
				}
			}
		}
		catch(JsonGenerationException e)
		{
			Logger.catchAll(e);
			result2Controller._responseType = ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR;
		}
		catch(JsonMappingException e)
		{
			Logger.catchAll(e);
			result2Controller._responseType = ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR;
		}
		catch(IOException e)
		{
			Logger.catchAll(e);
			result2Controller._responseType = ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR;
		}

		return result2Controller;
	}

	/**
	 * Unlike PojoRequest.doRequest, nothing is sent when no response class is set.
	 */
	protected ResponseObjectToController doRequest(Pojo pojoToSendAsJason)
	{
		ResponseObjectToController result = null;

		if(_classToParseJsonResponse == null)
		{
			// There is no pojo to receive the json, it is still OK, probably the server returned OK only
			result = null;
		}
		else
		{
			// Running the request
			ResponseObjectFromServer resultFromServer = this.runRequest(pojoToSendAsJason);

			result = formResponseObjectFromRequestResult(resultFromServer, this._classToParseJsonResponse);
		}

		return result;
	}

	protected String getHost()
	{
		return WelnonexApplication.getApplication().getServer();
	}

	protected String getMethodName()
	{
		return _methodURL;
	}

	protected RequestMethod getRequestMethod()
	{
		return _requestMethod;
	}

	/**
	 * Every request carries devid, uid and token in this order. Subclasses add more through
	 * getAdditionalGetParams.
	 */
	protected List<BasicNameValuePair> getBasicGetParams()
	{
		List<BasicNameValuePair> basicParameters = new LinkedList<BasicNameValuePair>();
		basicParameters.add(new BasicNameValuePair(DEVICE_ID_PARAM_NAME, this._devid));
		basicParameters.add(new BasicNameValuePair(USER_ID_PARAM_NAME, this._uid));
		basicParameters.add(new BasicNameValuePair(TOKEN_PARAM_NAME, this._token));

		return basicParameters;
	}

	/**
	 * Returns null rather than an empty list, so callers have to check for null before iterating.
	 */
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		return null; // no additional params beyond the basic ones by default
	}

}
