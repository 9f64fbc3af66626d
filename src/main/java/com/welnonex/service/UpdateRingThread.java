/*
 * Background task that updates a ring's public and private names, notes and status. doRun forwards
 * these strings, the object cache, the listener and the user to
 * RingUpdateController.sendUpdateRingRequest.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.RingUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class UpdateRingThread extends WelnonexBackgroundTask 
{
	private User _user;
	private String _ringId;
	private String _publicName;
	private String _privateName;
	private String _notes;
	private String _status;
	final IOnDataObjectReady _listener;
	private ObjectsCache _objectsCache;
	private RingUpdateController _ringUpdateController;
	
	/**
	 * The string arguments come in the order public name, private name, notes, status, and all
	 * four go to the controller as given, nulls included.
	 */
	public UpdateRingThread(String ringId, String publicName, String privateName, String notes, String status, RingUpdateController ringUpdateController, ObjectsCache objectsCache, IOnDataObjectReady listener,User user) 
	{
		_user=user;
		_ringId=ringId;
		_publicName=publicName;
		_privateName=privateName;
		_notes=notes;
		_status=status;
		_listener=listener;
		_objectsCache=objectsCache;
		_ringUpdateController=ringUpdateController;
		setThreadName("UpdateRingThread");
	}

	@Override
	public void doRun() 
	{
		// If the controller is null, the update is dropped and the listener never hears back.
		if(_ringUpdateController!=null)
		{
			_ringUpdateController.sendUpdateRingRequest(_ringId,  _publicName,  _privateName,  _notes,  _status,_objectsCache, _listener, _user);
		}	
	}
}
