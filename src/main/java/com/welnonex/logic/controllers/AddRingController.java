/*
 * Sends a request to add a ring identified by a share key and reports the outcome to one listener.
 * addRing checks the link and the user, makes the listener the only callback, then queues an
 * AddRingRequest with this controller as completion handler. dataReady then inspects the reply and
 * forwards it through the inherited notification path.
 */
package com.welnonex.logic.controllers;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.AddRing;
import com.welnonex.communication.pojos.AddRingResponse;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.AddRingRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class AddRingController extends AsynchController
{

	private static final String OK_RESPONSE = "OK";

	@Override
	public void dataReady( final Pojo resultObject )
	{
		if( resultObject != null )
		{

			try
			{
				AddRingResponse resultResponse = (AddRingResponse)resultObject;

				// The comparison sits inside the try, so a reply of another type or a null result
				// field is caught and logged, and super.dataReady still notifies listeners.
				boolean res = resultResponse.result.equalsIgnoreCase( OK_RESPONSE );
			}
			catch( Exception e )
			{
				Logger.catchAll( e );
			}
		}

		super.dataReady( resultObject );
	}

	public void addRing( String ringLink, ObjectsCache objectsCache, IOnDataObjectReady leaf, User user )
	{
		_objectsCache = objectsCache;

		// A null or empty link reports GOT_NULL_OBJECT_CODE to the listener at once, and no
		// request is sent.
		if( ringLink == null || "".equals( ringLink ) )
		{
			if( leaf != null )
			{
				ErrorData errorData = new ErrorData( ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE );
				leaf.onErrorResponse( errorData );
			}
			return;
		}

		AddRing addRing = new AddRing();
		addRing.sharekey = ringLink;

		// Each call replaces the callback list, so only the latest listener hears about responses.
		_callbacks = new ArrayList<IOnDataObjectReady>();
		synchronized( _callbacks )
		{
			_callbacks.add( leaf );
		}

		if( user != null )
		{
			AddRingRequest addRingRequest = new AddRingRequest( addRing, user.devID, user.uid, user.devToken );
			RequestsQueue.sendAsynchPojoRequest( addRingRequest, this );
		}
		else
		{
			ErrorData errorData = new ErrorData( ErrorData.ErrorCode.NO_USER );
			leaf.onErrorResponse( errorData );
		}
	}
}
