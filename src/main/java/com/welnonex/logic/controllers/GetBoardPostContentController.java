/*
 * Downloads one post image on the calling thread using the current user's credentials, stores it
 * in the media repository under the item's key, then tells all board listeners to refresh. A null
 * item, missing user or failed download is only logged.
 */
package com.welnonex.logic.controllers;

import android.graphics.Bitmap;

import com.welnonex.board.media.item.MediaItem;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.GetBoardPostContentRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;

public class GetBoardPostContentController {
	private WelnonexService _welnonexService;
	
	public GetBoardPostContentController(WelnonexService welnonexService) {
		_welnonexService = welnonexService;
	}
	
	private WelnonexService getWelnonexService() {
		return _welnonexService;
	}

	public void getBoardPostImage(MediaItem media) {
		if (media == null) {
			Logger.log(Logger.LogLevel.ERROR, "Got no post");
		} else {
			final User user = getWelnonexService().getCurrentUser();
			if (user != null) {
				GetBoardPostContentRequest getBoardPostContentRequest = new GetBoardPostContentRequest();
				Bitmap imageBitmap = getBoardPostContentRequest.doRequest(user.devID, user.uid, user.devToken, media.key());
				if (imageBitmap != null) {
					getWelnonexService().mediaRepository().storeImage(media.key(), imageBitmap);
					// The bitmap is recycled right after storing, so storeImage must be done with
					// this Bitmap object by the time it returns.
					imageBitmap.recycle();
					getWelnonexService().boardsManager().notifyAllBoardsListeners();
				} else {
					Logger.log(Logger.LogLevel.ERROR, "Failed to get board post image for post Id:"+media.key());
				}				
			} else {
				Logger.log(Logger.LogLevel.ERROR, "Failed to get User");
			}
		}
	}


}
