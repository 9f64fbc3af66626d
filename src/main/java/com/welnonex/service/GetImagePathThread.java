/*
 * Background task that asks a GetRingImageController for the path of one ring image, chosen by
 * ring ID, image index and size, passing the listener and image resources manager along. It
 * mirrors GetRingImageThread but calls getImagePath instead of getCachedImage.
 */
package com.welnonex.service;

import com.welnonex.communication.requests.GetRingImageRequest;
import com.welnonex.logic.controllers.GetRingImageController;
import com.welnonex.managers.ImageResourcesManager;
import com.welnonex.service.callbacks.RingsRequestListener;

public class GetImagePathThread extends WelnonexBackgroundTask
{

	private final int _ringId;
	private final int _imageIndex;
	private final GetRingImageRequest.ImageSize _imageSize;
	private GetRingImageController _ringImageController;
	private final RingsRequestListener _listener;
	private final ImageResourcesManager _imageResourcesManager;

	protected GetImagePathThread(int ringId, int imageIndex,
	                             GetRingImageRequest.ImageSize imageSize,
	                             GetRingImageController ringImageController,
	                             RingsRequestListener listener,
	                             ImageResourcesManager imageResourcesManager)
	{
		_ringId = ringId;
		_imageIndex = imageIndex;
		_imageSize = imageSize;
		_ringImageController = ringImageController;
		_listener = listener;
		_imageResourcesManager = imageResourcesManager;
		setThreadName("GetImagePathThread");
	}

	@Override
	public void doRun()
	{
		// With no controller the run does nothing and the listener is not called.
		if (_ringImageController != null)
		{
			_ringImageController.getImagePath(_ringId, _imageIndex, _imageSize, _listener, _imageResourcesManager);
		}
	}

}
