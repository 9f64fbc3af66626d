/*
 * Configures a POST of a GetBoardInfo payload to board/getBoardInfo, with the reply mapped to
 * GetBoardInfoResponse. As in the other PojoRequest subclasses, the method and URL are set after
 * super.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.board.GetBoardInfo;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;

public class GetBoardInfoRequest extends PojoRequest
{
	private final String METHOD_URL = "board/getBoardInfo";

	public GetBoardInfoRequest( GetBoardInfo pojo, String devid, String uid,
			String token )
	{
		super( devid, uid, token, pojo, GetBoardInfoResponse.class );
		_requestMethod = Request.RequestMethod.POST;
		_methodURL = METHOD_URL;
	}

}
