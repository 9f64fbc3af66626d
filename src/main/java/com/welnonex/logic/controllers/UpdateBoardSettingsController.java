/*
 * Sends new settings for a board asynchronously. The payload holds the board's id, its board type
 * as a number and a clone of the given settings. A null board is rejected with
 * GOT_NULL_OBJECT_CODE, and a missing user is reported with NO_USER. dataReady only checks the
 * response type and then hands the response to the base class.
 */
package com.welnonex.logic.controllers;

import com.welnonex.board.Board;
import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.BoardSettings;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.board.UpdateBoardSettings;
import com.welnonex.communication.pojos.board.UpdateBoardSettingsResponse;
import com.welnonex.communication.requests.UpdateBoardSettingsRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class UpdateBoardSettingsController extends AsynchController
{
	@Override
	public void dataReady(Pojo pojo)
	{
		if (pojo != null)
		{
			try
			{
				// A response of another type throws ClassCastException, which is logged, and
				// super.dataReady still runs.
				UpdateBoardSettingsResponse response = (UpdateBoardSettingsResponse) pojo;
			}
			catch (Exception e)
			{
				Logger.catchAll(e);
			}
		}
		super.dataReady(pojo);
	}

	public void updateBoardSettings(Board board, BoardSettings settings, ObjectsCache objectCache, IOnDataObjectReady callback, User user)
	{
		// The cache is stored even when the board is null and nothing is sent.
		_objectsCache = objectCache;
		if (board == null)
		{
			if (callback != null)
				callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
		}
		else
		{
			UpdateBoardSettings ubs = new UpdateBoardSettings();
			
			ubs.ringId = board.getBoardId();
			ubs.type = board.getBoardType().asNumber();
			ubs.boardSettings = settings.clone();
			// A new list replaces earlier callbacks, so only this call's callback is registered.
			_callbacks = new ArrayList<IOnDataObjectReady>();
			synchronized (_callbacks)
			{
				_callbacks.add(callback);
			}
			if (user != null)
			{
				UpdateBoardSettingsRequest request = new UpdateBoardSettingsRequest(ubs, user.devID, user.uid, user.devToken);
				RequestsQueue.sendAsynchPojoRequest(request, this);
			}
			else
			{
				callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.NO_USER));
			}

		}
	}
}
