/*
 * Background task that hands one record's delete request, with the ring entry containing it, the
 * listener, object cache and user, to an EntitiesUpdateController, which does the work and informs
 * the listener.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class DeleteRecThread extends WelnonexBackgroundTask
{

	String _recId;
	ObjectsCache _objectsCache;
	EntitiesUpdateController _recController;
	RingEntry _containingRingEntry;
	final IOnDataObjectReady _listener;
	User _user;

	public DeleteRecThread(String recId,
	                       RingEntry containingRingEntry,
	                       IOnDataObjectReady listener,
	                       EntitiesUpdateController recController,
	                       ObjectsCache objectsCache,
	                       User user)
	{
		_user = user;
		_recId = recId;
		_containingRingEntry = containingRingEntry;
		_listener = listener;
		_objectsCache = objectsCache;
		_recController = recController;
		setThreadName("DeleteRecThread");
	}

	@Override
	public void doRun()
	{
		// With no controller the task does nothing, and the listener is not called.
		if (_recController != null)
		{
			_recController.sendDeleteRecRequest(_recId,
					_containingRingEntry, _listener, _objectsCache, _user);
		}
	}

}
