/*
 * Background task that changes a ring's edit and share permissions. doRun passes the ring id, both
 * int permission values, cache, listener and user to
 * RingUpdateController.sendUpdateRingSettingsRequest.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.RingUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class UpdateRingSettingsThread extends WelnonexBackgroundTask 
{
	private User _user;
	private String _ringId;
	/**
	 * Both permission values are stored and forwarded as raw ints, with no range check here.
	 */
	private int _ringEditPermission; 
	private int _ringSharePermission; 
	final IOnDataObjectReady _listener;
	private ObjectsCache _objectsCache;
	private RingUpdateController _ringUpdateController;
	
	public UpdateRingSettingsThread(String ringId, int ringEditPermission, int ringSharePermission, RingUpdateController ringUpdateController, ObjectsCache objectsCache, IOnDataObjectReady listener,User user) 
	{
		_user=user;
		_ringId=ringId;
		_ringEditPermission = ringEditPermission;
		_ringSharePermission = ringSharePermission;
		_listener=listener;
		_objectsCache=objectsCache;
		_ringUpdateController=ringUpdateController;
		setThreadName("UpdateRingThread");
	}

	@Override
	public void doRun() 
	{
		// When the controller is null, nothing is sent and the listener is not called.
		if(_ringUpdateController!=null)
		{
			_ringUpdateController.sendUpdateRingSettingsRequest(_ringId,  _ringEditPermission,_ringSharePermission,_objectsCache, _listener, _user);
		}	
	}
}
