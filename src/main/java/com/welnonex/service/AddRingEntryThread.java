/*
 * Background task that asks the controller to add an array of ring entries to a ring. The
 * arguments are stored at construction and passed unchanged to the controller when the task runs,
 * and the listener receives the outcome.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.RingEntry;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class AddRingEntryThread extends WelnonexBackgroundTask
{
	User							_user;
	String							_ringId;
	RingEntry[]						_ringEntriesToAdd;
	final IOnDataObjectReady		_listener;
	ObjectsCache					_objectsCache;
	EntitiesUpdateController		_recController;

	public AddRingEntryThread(String ringId, RingEntry[] ringEntriesToAdd,
			IOnDataObjectReady listener, EntitiesUpdateController recController, ObjectsCache objectsCache, User user)
	{
		super();
		_user = user;
		_ringId = ringId;
		_ringEntriesToAdd = ringEntriesToAdd;
		_listener = listener;
		_objectsCache = objectsCache;
		_recController = recController;

		setThreadName("AddRingEntryThread");
	}

	@Override
	public void doRun()
	{
		// With no controller the task does nothing, and the listener gets no response.
		if (_recController != null)
		{
			_recController.sendAddRingEntryRequest(_ringId, _ringEntriesToAdd, _listener, _objectsCache, _user);
		}
	}

}
