/*
 * Background task that has a CreateChatController create a chat with another user, given by user
 * ID and rec ID, and leaves reporting the result to the controller through the given callback.
 * With no controller it sends a null-object error to the callback instead, if there is one.
 */
package com.welnonex.service;

import com.welnonex.communication.ErrorData;
import com.welnonex.logic.controllers.CreateChatController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class CreateChatThread extends WelnonexBackgroundTask
{
	CreateChatController _controller;
	IOnDataObjectReady _callback;
	private int _otherUserRecId = 0;

	private int _otherUserId = 0;

	public CreateChatThread(int otherUserId, int otherUserRecId, CreateChatController controller, IOnDataObjectReady callback)
	{
		_otherUserId = otherUserId;
		_otherUserRecId = otherUserRecId;
		_controller = controller;
		_callback = callback;
		setThreadName("Create Chat");
	}

	@Override
	public void doRun()
	{
		if (_controller != null)
		{
			_controller.create(_otherUserId, _otherUserRecId, _callback);
		}
		else
		{
			if (_callback != null)
			{
				_callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
			}
		}
	}
}
