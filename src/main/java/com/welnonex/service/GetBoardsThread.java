/*
 * Background task that refreshes a list of boards in order, each through a synchronous controller
 * call, using a GetBoardInfoController built from the service on each run.
 */
package com.welnonex.service;

import com.welnonex.board.Board;
import com.welnonex.logic.controllers.GetBoardInfoController;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class GetBoardsThread extends WelnonexBackgroundTask
{
	private WelnonexService _welnonexService;
	private ArrayList<Board> _boardsToUpdate;

	/**
	 * Ctor
	 */
	public GetBoardsThread(WelnonexService welnonexService, ArrayList<Board> boards, IOnDataObjectReady listener)
	{
		_welnonexService = welnonexService;
		_boardsToUpdate = boards;
		setThreadName("Get Boards");
	}

	/**
	 * Lets a caller skip starting the task for an empty list; a null list throws
	 * NullPointerException.
	 */
	public boolean hasSomethingToDo()
	{
		return _boardsToUpdate.size() > 0;
	}

	@Override
	public void doRun()
	{
		Logger.log(Logger.LogLevel.DEBUG, "Started GetBoardsThread - " + "" + _boardsToUpdate.size() + " boards to update");
		GetBoardInfoController controller = new GetBoardInfoController(_welnonexService);
		for (Board board : _boardsToUpdate)
		{
			// Each board finishes before the next starts, so the run lasts as long as all the
			// requests together.
			controller.getBoardInfoSync(board);
		}
		Logger.log(Logger.LogLevel.DEBUG, "Ended GetBoardsThread - " + "" + _boardsToUpdate.size() + " boards to update");
	}
}
