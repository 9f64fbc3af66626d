/*
 * Background task that asks a GetBoardInfoController for one board's information, with the
 * controller reporting to the callback. Without a controller it sends a null-object error to the
 * callback, if one was given.
 */
package com.welnonex.service;

import com.welnonex.board.Board;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.GetBoardInfoController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class GetBoardInfoThread extends WelnonexBackgroundTask
{
	WelnonexService _welnonexService;
	User _user;
	GetBoardInfoController _controller;
	IOnDataObjectReady _callback;
	private Board _board;

	public GetBoardInfoThread(Board board, GetBoardInfoController controller, IOnDataObjectReady callback)
	{
		_board = board;
		_controller = controller;
		_callback = callback;
		setThreadName("GetBoardInfo");
	}

	@Override
	public void doRun()
	{
		if (_controller != null)
		{
			_controller.getBoardInfo(_board, _callback);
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
