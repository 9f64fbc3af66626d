/*
 * Creates a chat between two user ids and feeds the server's board info back into the service.
 * create checks the initiator id, makes the screen the only callback, builds a type-1 CreateChat
 * with one ChatMember, and queues it using the current user's credentials. dataReady casts the
 * reply, updates board posts through the service's boards manager, then notifies listeners.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.ChatMember;
import com.welnonex.communication.pojos.CreateChat;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.requests.CreateChatRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class CreateChatController extends AsynchController
{

	/**
	 * The service has to be non-null, because create and processResponse call getWelnonexService
	 * without a check.
	 */
	public CreateChatController( WelnonexService welnonexService )
	{
		setWelnonexService( welnonexService );
	}

	@Override
	public void dataReady( Pojo resultObject )
	{
		if( resultObject != null )
		{
			try
			{
				// A reply of another type fails this cast. The exception is logged, and listeners
				// are still notified with the unprocessed result.
				GetBoardInfoResponse resultResponse = (GetBoardInfoResponse)resultObject;

				processResponse( resultResponse );
			}
			catch( Exception e )
			{
				Logger.catchAll( e );
			}
		}

		super.dataReady( resultObject );
	}

	private void processResponse( GetBoardInfoResponse resultResponse )
	{

		getWelnonexService().boardsManager().updateBoardPostsFromServer( resultResponse );
	}

	public void create( int chatInitiatorId, int chatMateId, IOnDataObjectReady boardScreen )
	{
		// Zero counts as no initiator, so the screen gets GOT_NULL_OBJECT_CODE and nothing is
		// sent. chatMateId is not checked.
		if( chatInitiatorId == 0 )
		{
			if( null != boardScreen )
			{
				ErrorData errorData = new ErrorData( ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE );
				boardScreen.onErrorResponse( errorData );
			}
			return;
		}


		CreateChat param = new CreateChat();
		param.type = 1;
		param.members = new ArrayList<ChatMember>();
		ChatMember cm = new ChatMember();
		cm.recId = chatMateId;
		cm.userId = chatInitiatorId;
		param.members.add( cm );

		_callbacks = new ArrayList<IOnDataObjectReady>();
		synchronized( _callbacks )
		{
			_callbacks.add( boardScreen );
		}

		User connectedUser = getWelnonexService().getCurrentUser();
		if( connectedUser != null )
		{
			CreateChatRequest getBoardsRequest = new CreateChatRequest( param, connectedUser.devID, connectedUser.uid, connectedUser.devToken);
			RequestsQueue.sendAsynchPojoRequest( getBoardsRequest, this );
		}
		else
		{
			ErrorData errorData = new ErrorData( ErrorData.ErrorCode.NO_USER );
			boardScreen.onErrorResponse( errorData );
		}
	}

}
