/*
 * Background task that sends one ring's delete request through a RingUpdateController, along with
 * the object cache, listener and user.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.RingUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class DeleteRingThread extends WelnonexBackgroundTask
{

	String _ringId;
	ObjectsCache _objectsCache;
	RingUpdateController _ringUpdateController;
	final IOnDataObjectReady _listener;
	User _user;

	public DeleteRingThread(String ringId,
	                        IOnDataObjectReady listener,
	                        RingUpdateController ringUpdateController,
	                        ObjectsCache objectsCache,
	                        User user)
	{
		_user = user;
		_ringId = ringId;
		_listener = listener;
		_objectsCache = objectsCache;
		_ringUpdateController = ringUpdateController;
		setThreadName("DeleteRingThread");
	}

	@Override
	public void doRun()
	{
		if (_ringUpdateController != null)
		{
			// This call takes the cache before the listener, the reverse of the constructor's
			// order; with no controller nothing runs.
			_ringUpdateController.sendDeleteRingRequest(_ringId, _objectsCache,
					_listener, _user);
		}
	}

}
