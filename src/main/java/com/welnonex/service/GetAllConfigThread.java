/*
 * Background task that asks a GetAllChangesController to fetch the changes of the given change
 * types for a user and report them to the listener.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.GetAllChangesController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class GetAllConfigThread extends WelnonexBackgroundTask
{
	private GetAllChangesController _getAllChangesController;
	private final IOnDataObjectReady _listener;
	private WelnonexService.ChangeType[] _changeTypes;
	private User _user;

	/**
	 * Protected, so it is created from this package or a subclass; the thread name it sets differs
	 * from the class name.
	 */
	protected GetAllConfigThread(IOnDataObjectReady listener,
	                             GetAllChangesController getAllChangesController,
	                             User user,
	                             WelnonexService.ChangeType[] changeTypes)
	{
		_listener = listener;
		_getAllChangesController = getAllChangesController;
		_changeTypes = changeTypes;
		_user = user;
		setThreadName("GetAllChangesThread");
	}

	@Override
	public void doRun()
	{
		// No controller means no request is sent and the listener is not called.
		if (_getAllChangesController != null)
		{
			_getAllChangesController.sendGetAllChangesRequest(_listener, _user, _changeTypes);
		}
	}

}
