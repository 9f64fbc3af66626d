/*
 * Background task that carries one ring-image request. The constructor stores the ring id, image
 * index, size, listener, image manager and user, and doRun hands them unchanged to the
 * controller's sendGetRingImageRequest. Results reach the caller only through the listener the
 * controller receives, since this task itself reports nothing.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.GetRingImageRequest;
import com.welnonex.logic.controllers.GetRingImageController;
import com.welnonex.managers.ImageResourcesManager;
import com.welnonex.service.callbacks.RingsRequestListener;

public class SendRingImageRequestThread extends WelnonexBackgroundTask {
	
	private final int _ringId;
	private final int _imageIndex;
	private final GetRingImageRequest.ImageSize _imageSize;
	/**
	 * This is the only field that is not final. A null controller makes doRun do nothing, so the
	 * listener is never called.
	 */
	private GetRingImageController _ringImageController;
	private final RingsRequestListener _listener;	
	private final ImageResourcesManager _imageResourcesManager;
	private final User _user;
	
	protected SendRingImageRequestThread(int ringId,int imageIndex,GetRingImageRequest.ImageSize imageSize,GetRingImageController ringImageController, RingsRequestListener listener 
			,ImageResourcesManager imageResourcesManager, User user) 
	{
		_ringId=ringId;
		_imageIndex=imageIndex;
		_imageSize=imageSize;
		_ringImageController=ringImageController;
		_listener=listener;
		_imageResourcesManager=imageResourcesManager;
		_user=user;
		setThreadName("SendRingImageRequestThread");
	}

	@Override
	public void doRun() {
		if(_ringImageController!=null)
		{
			_ringImageController.sendGetRingImageRequest(_ringId,_imageIndex,_imageSize,_listener,_imageResourcesManager, _user);
		}
		
	}

}
