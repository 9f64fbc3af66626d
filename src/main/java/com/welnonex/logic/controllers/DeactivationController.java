/*
 * Sends a deactivation request for a ring id and reports the reply to one listener. deactivate
 * stores the context, makes the listener the only callback and queues a DeactivateRequest. The
 * request carries the user's device id, uid and token, or nulls when no user is given. dataReady
 * forwards the reply through the inherited notification path.
 */
package com.welnonex.logic.controllers;

import android.content.Context;

import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.DeactivateRequest;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.io.IOException;
import java.util.ArrayList;

public class DeactivationController extends AsynchController
{

	private Context _context = null;

	public void deactivate( int ringId, Context context, User connectedUser, IOnDataObjectReady listener )
			throws IOException
	{

		_context = context;
		_callbacks = new ArrayList<IOnDataObjectReady>();
		synchronized( _callbacks )
		{
			_callbacks.add( listener );
		}

		if( connectedUser != null )
		{
			DeactivateRequest getBoardsRequest = new DeactivateRequest( connectedUser.devID, connectedUser.uid, connectedUser.devToken, ringId );
			RequestsQueue.sendAsynchPojoRequest( getBoardsRequest, null, this );
		}
		else
		{
			// Unlike the other controllers, a missing user raises no NO_USER error here; the
			// request is still sent, with null credentials.
			DeactivateRequest getBoardsRequest = new DeactivateRequest(null, null, null, ringId );
			RequestsQueue.sendAsynchPojoRequest( getBoardsRequest, null, this );
        }
	}
	
	@Override
	public void dataReady( Pojo resultObject )
	{
		if( resultObject != null )
		{
		    if( _context !=null )
			{
			}
		}

		super.dataReady( resultObject );
	}
}
