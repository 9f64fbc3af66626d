/*
 * Configures a POST of a CreateChat payload to board/createChat. The reply is parsed as
 * GetBoardInfoResponse, the same type that board/getBoardInfo uses.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.CreateChat;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;

public class CreateChatRequest extends PojoRequest
{
	private final String METHOD_URL = "board/createChat";

	public CreateChatRequest( CreateChat pojo, String devid, String uid,
			String token )
	{
		super( devid, uid, token, pojo, GetBoardInfoResponse.class );
		_requestMethod = Request.RequestMethod.POST;
		_methodURL = METHOD_URL;
	}
}
