/*
 * Turns the result of a synchronous request into one listener notification. A null response or a
 * JSON parse error becomes a general internal error. A connection error becomes CONNECTION_ERROR.
 * A known server error passes on the server's own ErrorData, and OK passes on the response pojo.
 * Any other response type notifies nobody.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.CommunicationManager;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.Request;

public abstract class SynchController extends Controller
{
	public void notifyListenerAboutResponseFromServer(Request.ResponseObjectToController response)
	{
		if(response == null)
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
		else if(response.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.CONNECTION_ERROR))
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.CONNECTION_ERROR));
		else if(response.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.JSON_RESPONSE_PARSE_ERROR))
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
		else if(response.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.KNOWN_ERROR_FROM_SERVER))
			notifyListenersOfErrorResponse(response.getErrorData());
		else if(response.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.OK))
		{
			notifyListenersOfInfoRecevied(response.getPojo());
		}
	}
}
