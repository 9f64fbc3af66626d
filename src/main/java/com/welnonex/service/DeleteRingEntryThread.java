/*
 * Background task that passes one ring entry's delete request, with listener, object cache and
 * user, to an EntitiesUpdateController.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class DeleteRingEntryThread extends WelnonexBackgroundTask
{

	String _ringEntryId;
	ObjectsCache _objectsCache;
	EntitiesUpdateController _entitiesUpdateController;
	final IOnDataObjectReady _listener;
	User _user;

	public DeleteRingEntryThread(String ringEntryId,
	                             IOnDataObjectReady listener,
	                             EntitiesUpdateController entitiesUpdateController,
	                             ObjectsCache objectsCache,
	                             User user)
	{
		_user = user;
		_ringEntryId = ringEntryId;
		_listener = listener;
		_objectsCache = objectsCache;
		_entitiesUpdateController = entitiesUpdateController;
		setThreadName("DeleteRingEntryThread");
	}

	@Override
	public void doRun()
	{
		// A null controller makes the run a no-op; no error reaches the listener, unlike the tasks
		// that report a null-object error.
		if (_entitiesUpdateController != null)
		{
			_entitiesUpdateController.sendDeleteRingEntryRequest(_ringEntryId,
					_listener, _objectsCache, _user);
		}
	}

}
