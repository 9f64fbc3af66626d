/*
 * Background task that asks a GetUserDetailsController to fetch a user's details, giving it the
 * offline data manager and the listener for the result.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.controllers.GetUserDetailsController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class GetUserDetailsThread extends WelnonexBackgroundTask
{
	private final IOnDataObjectReady _listener;
	private GetUserDetailsController _getUserDetailsController;
	private OfflineDataManager _offlineDataManager;
	User _user;

	protected GetUserDetailsThread(IOnDataObjectReady listener,
	                               GetUserDetailsController getUserDetailsController,
	                               OfflineDataManager offlineDataManager,
	                               User user)
	{
		_getUserDetailsController = getUserDetailsController;
		_listener = listener;
		_offlineDataManager = offlineDataManager;
		_user = user;
		setThreadName("GetUserDetailsThread");
	}

	@Override
	public void doRun()
	{
		// Without a controller no request is sent and the listener is never called.
		if (_getUserDetailsController != null)
		{
			_getUserDetailsController.sendGetUserDetailsRequest(_offlineDataManager, _listener, _user);
		}
	}
}
