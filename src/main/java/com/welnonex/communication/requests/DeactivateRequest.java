/*
 * Builds a GET for one of two deactivate endpoints chosen by index, with the reply parsed as
 * ServerResponseResponse.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ServerResponseResponse;

import java.io.IOException;

public class DeactivateRequest extends Request
{
	/**
	 * Indexes into _actions below; keep both in the same order.
	 */
	public static final int DEACTIVATE_DEVICE = 0;
	public static final int DEACTIVATE_USER = 1;

	private static final String[] _actions = { "user/deactivateDevice",
			"user/deactivateUser" };

	public DeactivateRequest( String devid, String uid, String token,
			int action ) throws IOException
	{
		super( devid, uid, token );
		_requestMethod = RequestMethod.GET;
		// The index must be 0 or 1; for example, 2 throws IOException before any URL is set.
		if ( action < 0 || action >= _actions.length )
		{
			throw new IOException( " DeactivateRequest : illegal action. " );
		}
		_methodURL = _actions[action];
		_classToParseJsonResponse = ServerResponseResponse.class;
	}
}
