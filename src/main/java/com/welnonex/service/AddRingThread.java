/*
 * Background task that asks the controller to add a ring identified by a link, passing the user,
 * object cache and callback through unchanged.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.AddRingController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class AddRingThread extends WelnonexBackgroundTask{
	
	private String _ringLink;
	User _user;
	AddRingController _controller;	
	IOnDataObjectReady _callback;
	ObjectsCache _objectCache;
	
	
	public AddRingThread(
			User user,
			String ringLink,
			AddRingController controller,
			ObjectsCache objectCache,
			IOnDataObjectReady callback){
		_ringLink = ringLink;
		_user = user;
		_controller = controller;
		_callback = callback;
		_objectCache = objectCache;
	}
	

	@Override
	public void doRun() {
		// A missing controller is reported to the callback, when there is one, as a null-object
		// error.
		if (_controller != null){
			_controller.addRing(_ringLink, _objectCache, _callback, _user);
		}
		else if (_callback != null){
			_callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));			
		}	
	}
}
