/*
 * Asks the server to send an email verification for the given address, with a single callback
 * registered. If there is no user, the request still goes out, carrying null device id, user id
 * and token.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.UserEmailVerificationRequest;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class UserEmailVerificationController extends AsynchController
{
	public void requestEmailVerification(String email, IOnDataObjectReady callback, User user)
	{
		// A new list replaces earlier callbacks, so each request notifies only its own callback.
		_callbacks = new ArrayList<IOnDataObjectReady>();
		synchronized (_callbacks)
		{
			_callbacks.add(callback);
		}

		if (user != null)
		{
				UserEmailVerificationRequest userEmailVerificationRequest = new UserEmailVerificationRequest(email, user.devID, user.uid, user.devToken);
				RequestsQueue.sendAsynchPojoRequest(userEmailVerificationRequest, null, this);
		}
		else

		{
			UserEmailVerificationRequest userEmailVerificationRequest = new UserEmailVerificationRequest(email, null, null, null);
			RequestsQueue.sendAsynchPojoRequest(userEmailVerificationRequest, null, this);
		}
	}

}
