/*
 * Asks for the posts of one board that are newer than its local last-update time, using the board
 * id, type number and that timestamp, and hands the response to the service's boards manager.
 * getBoardInfo sends asynchronously and reports through the callback set on this controller, while
 * getBoardInfoSync blocks the calling thread and processes the reply itself.
 */
package com.welnonex.logic.controllers;

import com.welnonex.board.Board;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.board.GetBoardInfo;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.requests.GetBoardInfoRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class GetBoardInfoController extends AsynchController {

	@Override
	public void dataReady(Pojo dataObj) {
		if (dataObj != null) {
			try {
				GetBoardInfoResponse resultResponse =  (GetBoardInfoResponse)dataObj;
				processResponse(resultResponse);
			} catch (Exception e) {
				Logger.catchAll(e);
			}
		}
		super.dataReady(dataObj);
	}

	private void processResponse(GetBoardInfoResponse resultResponse) {
		getWelnonexService().boardsManager().updateBoardPostsFromServer(resultResponse);
	}
	
	public GetBoardInfoController(WelnonexService welnonexService) {
		setWelnonexService(welnonexService);
	}

	/**
	 * A null board or a missing current user goes straight to the callback as an error, and no
	 * request is sent. _callbacks is replaced on each call, so only the latest caller's callback
	 * receives the response.
	 */
	public void getBoardInfo(Board board, IOnDataObjectReady callback) {
		if (board == null) {
			if (callback != null) {
				callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
			}
		} else {
			final GetBoardInfo getBoardInfo = new GetBoardInfo();
			getBoardInfo.lastupdate = board.getLastUpdateLocal();
			getBoardInfo.ringId = board.getBoardId();
			getBoardInfo.type = board.getBoardType().asNumber();
			
			_callbacks = new ArrayList<IOnDataObjectReady>();
			
			synchronized (_callbacks) {
				if (callback != null) {
					_callbacks.add(callback);
				}
			}
			
			User user = getWelnonexService().getCurrentUser();
			
			if (user != null) {
				final GetBoardInfoRequest request = new GetBoardInfoRequest(getBoardInfo, user.devID, user.uid, user.devToken);

				RequestsQueue.sendAsynchPojoRequest(request, this);
			} else {
				if (callback != null) {
					callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.NO_USER));
				}
			}
		}
	}
	
	/**
	 * Blocks until the request returns. board and the current user are dereferenced without
	 * checks, so both must be non-null. A null response pojo skips processing, and no callback is
	 * notified on either outcome.
	 */
	public void getBoardInfoSync(Board board) {
    	Logger.log(Logger.LogLevel.DEBUG, "Started getBoardInfoSync for board "+board.getBoardUniqueId()+
    	" server TS:"+board.getLastUpdateServer()+ "Client TS:"+board.getLastUpdateLocal());
    	final GetBoardInfo getBoardInfo = new GetBoardInfo();
		getBoardInfo.lastupdate = board.getLastUpdateLocal();
		getBoardInfo.ringId = board.getBoardId();
		getBoardInfo.type = board.getBoardType().asNumber();
		
		_callbacks = new ArrayList<IOnDataObjectReady>();
		
		User user = getWelnonexService().getCurrentUser();
		
		final GetBoardInfoRequest getBoardInfoRequest = new GetBoardInfoRequest(getBoardInfo, user.devID, user.uid, user.devToken);

		GetBoardInfoResponse getBoardInfoResponse = (GetBoardInfoResponse)RequestsQueue.sendSynchPojoRequest(getBoardInfoRequest).getPojo();

		if (getBoardInfoResponse != null) {
			processResponse(getBoardInfoResponse);
		}
		
		Logger.log(Logger.LogLevel.DEBUG, "Ended getBoardInfoSync for board "+board.getBoardUniqueId());
    	
	}
}
