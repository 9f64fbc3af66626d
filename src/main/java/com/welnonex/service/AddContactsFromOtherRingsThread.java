/*
 * Background task that asks the controller to add contacts taken from other rings into a ring. All
 * arguments are stored at construction and handed unchanged to the controller when the task runs,
 * and the controller's request reports back through the given listener.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.share.ContactsFromRings;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class AddContactsFromOtherRingsThread extends WelnonexBackgroundTask
{
	User							_user;
	String							_ringId;
	ContactsFromRings				_contactsToAdd;
	final IOnDataObjectReady		_listener;
	ObjectsCache					_objectsCache;
	EntitiesUpdateController		_recController;

	public AddContactsFromOtherRingsThread(String ringId, ContactsFromRings contactsToAdd,
			IOnDataObjectReady listener, EntitiesUpdateController recController, ObjectsCache objectsCache, User user)
	{
		super();
		_user = user;
		_ringId = ringId;
		_contactsToAdd = contactsToAdd;
		_listener = listener;
		_objectsCache = objectsCache;
		_recController = recController;

		setThreadName("AddRingEntryThread");
	}

	@Override
	public void doRun()
	{
		// With no controller the task does nothing, and the listener receives no response.
		if (_recController != null)
		{
			_recController.sendAddContactsFromOtherRingsRequest(_ringId, _contactsToAdd, _listener, _objectsCache, _user);
		}
	}
}
