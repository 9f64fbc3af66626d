/*
 * Background task that saves a board's settings. doRun hands the board, the new settings, the
 * object cache, the callback and the user to UpdateBoardSettingsController.updateBoardSettings.
 */
package com.welnonex.service;

import com.welnonex.board.Board;
import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.BoardSettings;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.UpdateBoardSettingsController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class UpdateBoardSettingsThread extends WelnonexBackgroundTask 
{

	private Board _board;
	private BoardSettings _settings;
	User _user;
	UpdateBoardSettingsController _controller;
	IOnDataObjectReady _callback;
	/**
	 * This is handed to the controller together with the callback, and the task never reads or
	 * changes it.
	 */
	ObjectsCache _objectCache;
	
	public UpdateBoardSettingsThread(User user, Board board, BoardSettings settings, UpdateBoardSettingsController controller, ObjectsCache objectCache, IOnDataObjectReady callback) 
	{
		_board = board;
		_settings = settings;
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
			_controller.updateBoardSettings(_board, _settings,_objectCache,_callback, _user);
		}
		else
		{
			// A missing controller is reported to the callback as GOT_NULL_OBJECT_CODE. If there
			// is no callback either, the task ends silently.
			if (_callback!=null)
				_callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
		}
	}
}
