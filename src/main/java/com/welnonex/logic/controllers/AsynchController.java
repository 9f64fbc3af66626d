/*
 * Turns request-completion events into listener notifications. Successful results go to
 * notifyListenersOfInfoRecevied, and each failure kind becomes an ErrorData passed to
 * notifyListenersOfErrorResponse, both delivered on background threads by Controller.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.ControllerRequestData;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.IOnRequestCompleted;
import com.welnonex.communication.pojos.Pojo;

public abstract class AsynchController extends Controller implements IOnRequestCompleted
{

	@Override
	public void dataReady( Pojo resultObject )
	{
		notifyListenersOfInfoRecevied( resultObject );
	}

	/**
	 * The sent request data is ignored, so both dataReady overloads notify in the same way.
	 */
	@Override
	public void dataReady( Pojo resultObject, ControllerRequestData requestDataSend )
	{
		notifyListenersOfInfoRecevied( resultObject );
	}

	@Override
	public void onErrorResponse( ErrorData errorType )
	{
		notifyListenersOfErrorResponse( errorType );
	}

	@Override
	public void onErrorParsingTheResultJson()
	{
		notifyListenersOfErrorResponse( new ErrorData( ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR ) );
	}

	@Override
	public void onConnectionErrorResponse()
	{
		notifyListenersOfErrorResponse( new ErrorData( ErrorData.ErrorCode.CONNECTION_ERROR ) );
	}
}
