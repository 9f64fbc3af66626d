/*
 * Background task that runs one deactivation action for a user through a DeactivationController,
 * which reports to the given callback. A missing controller sends a null-object error to the
 * callback, if there is one.
 */
package com.welnonex.service;

import android.content.Context;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.DeactivationController;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.io.IOException;

public class DeactivationThread extends WelnonexBackgroundTask
{
	User _user;
	DeactivationController _controller;
	IOnDataObjectReady _callback;
	int _action;
	private Context _context = null;

	public DeactivationThread(Context context, int action, User user, DeactivationController controller, IOnDataObjectReady callbacks)
	{
		_context = context;
		_user = user;
		_controller = controller;
		_callback = callbacks;
		_action = action;
		setThreadName("DeactivationThread");
	}

	@Override
	public void doRun()
	{
		if (_controller == null)
		{
			if (_callback != null)
			{
				_callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
			}
		}
		else
		{
			try
			{
				_controller.deactivate(_action, _context, _user, _callback);
			}
			catch (IOException e)
			{
				if (_callback != null)
				{
					_callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
				}
				Logger.catchAll(e);
			}
		}
	}
}
