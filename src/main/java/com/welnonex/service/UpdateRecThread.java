/*
 * Background task that updates one ring entry contact. doRun passes the old and updated records,
 * listener, objects cache and user to EntitiesUpdateController.sendUpdateRecRequest.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.EntitiesUpdateController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class UpdateRecThread extends WelnonexBackgroundTask 
{

	User _user;
	/**
	 * The old and new versions go to the controller as a pair in the same call.
	 */
	RingEntryContact _oldRec;
	RingEntryContact _updatedRec;
	final IOnDataObjectReady _listener;
	ObjectsCache _objectsCache;
	EntitiesUpdateController _recController;
	
	public UpdateRecThread(RingEntryContact oldRec, RingEntryContact updatedRec, IOnDataObjectReady listener, EntitiesUpdateController recController, ObjectsCache objectsCache,User user) {
		
		_user=user;
		_oldRec=oldRec;
		_updatedRec=updatedRec;
		_listener=listener;
		_objectsCache=objectsCache;
		_recController=recController;
		setThreadName("UpdateRecThread");
	}

	@Override
	public void doRun() {
		// With no controller, no request is sent and the listener is not called.
		if(_recController!=null){
			_recController.sendUpdateRecRequest(_oldRec, _updatedRec, _listener, _objectsCache,_user);
		}
		
	}
}
