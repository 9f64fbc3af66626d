/*
 * Background task that asks the controller to mail a ring's share link, passing the ring id,
 * object cache, callback and user through unchanged.
 */
package com.welnonex.service;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.SendShareLinkByMailController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class SendShareLinkByMailThread extends WelnonexBackgroundTask 
	{

		private int _ringId;
		User _user;
		SendShareLinkByMailController _controller;
		IOnDataObjectReady _callback;
		ObjectsCache _objectCache;
		
		public SendShareLinkByMailThread(User user, int ringId, SendShareLinkByMailController controller, ObjectsCache objectCache, IOnDataObjectReady callback) 
		{
			_ringId = ringId;
			_user = user;
			_controller = controller;
			_callback = callback;
			_objectCache = objectCache;
		}

		@Override
		public void doRun() 
		{
			if (_controller!=null)
			{
				_controller.sendShareLinkByMail(_ringId, _objectCache,_callback, _user);
			}
			else
			{
				// Without a controller the request cannot be made, so the callback, if there is
				// one, gets a GOT_NULL_OBJECT_CODE error instead of silence.
				if (_callback!=null)
					_callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
			}
		}
	}
