/*
 * Background task that asks RingUpdateController to remove one user, given by a long id, from a
 * ring given by a string id, passing cache, listener and user along.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.RingUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class UpdateRingRemoveUserThread extends WelnonexBackgroundTask 
{
	private User _user;
	private String _ringId;
	private long _userToRemove;
	final IOnDataObjectReady _listener;
	private ObjectsCache _objectsCache;
	private RingUpdateController _ringUpdateController;
	
	public UpdateRingRemoveUserThread(String ringId, long userToRemove, RingUpdateController ringUpdateController, ObjectsCache objectsCache, IOnDataObjectReady listener,User user) 
	{
		_user=user;
		_ringId=ringId;
		_userToRemove = userToRemove;
		_listener=listener;
		_objectsCache=objectsCache;
		_ringUpdateController=ringUpdateController;
		// This task uses the same thread name as UpdateRingThread and UpdateRingSettingsThread.
		setThreadName("UpdateRingThread");
	}

	@Override
	public void doRun() 
	{
		// A null controller skips the request and leaves the listener uncalled.
		if(_ringUpdateController!=null)
		{
			_ringUpdateController.sendUpdateRingRemoveUserRequest(_ringId,  _userToRemove,_objectsCache, _listener, _user);
		}	
	}
}
