/*
 * Background task that asks the controller to add a ring entry contact to a ring entry. The
 * arguments are stored at construction and passed unchanged to the controller when the task runs,
 * and the result reaches the caller through the listener.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class AddRecThread extends WelnonexBackgroundTask
{
	User							_user;
	String							_ringEntryId;
	RingEntryContact				_recToAdd;
	final IOnDataObjectReady		_listener;
	ObjectsCache					_objectsCache;
	EntitiesUpdateController		_recController;

	public AddRecThread(String ringEntryId, RingEntryContact recToAdd,
			IOnDataObjectReady listener, EntitiesUpdateController recController, ObjectsCache objectsCache, User user)
	{
		super();
		_user = user;
		_ringEntryId = ringEntryId;
		_recToAdd = recToAdd;
		_listener = listener;
		_objectsCache = objectsCache;
		_recController = recController;

		setThreadName("AddRecThread");
	}

	@Override
	public void doRun()
	{
		// With no controller the task does nothing, and the listener is never called.
		if (_recController != null)
		{
			_recController.sendAddRecToRingEntryRequest(_ringEntryId, _recToAdd, _listener, _objectsCache, _user);
		}
	}
}
