/*
 * Uploads a post's media to a board asynchronously. sendPostMedia stores the caller's callback,
 * then queues an upload request built from the current user's credentials, the board, the post and
 * the service's media repository. dataReady applies a GetBoardInfoResponse reply to the boards
 * manager, then lets the base class forward the result.
 */
package com.welnonex.logic.controllers;

import com.welnonex.board.Board;
import com.welnonex.board.Post;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.requests.UploadBoardContentRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class SendPostMediaController extends AsynchController {

    public SendPostMediaController(WelnonexService welnonexService) {
        setWelnonexService(welnonexService);
    }

    @Override
    public void dataReady(Pojo result) {
        if(result!=null) {
            // Exceptions from the cast or the update are logged and not rethrown, so the base
            // dispatch still happens.
            try {
                GetBoardInfoResponse resultResponse = (GetBoardInfoResponse) result;
                getWelnonexService().boardsManager().updateBoardPostsFromServer(resultResponse);

            } catch (Exception ex) {
                Logger.catchAll(ex);
            }
        }
        super.dataReady(result);
    }

    /**
     *
     * @param board the Board the post is being sent  at
     * @param post   the post whose media we want to upload
     * @param callback the caller callback
     */
    public void sendPostMedia(Board board, Post post,IOnDataObjectReady callback){
        // A null board gives a GOT_NULL_OBJECT_CODE error with no upload.
        if(board==null){
            if(callback!=null)
                callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        }else {
            // Replaces the callback list, so an earlier pending callback on this instance is
            // dropped.
            _callbacks = new ArrayList<IOnDataObjectReady>();//create an array list not null
            synchronized (_callbacks) {//add caller callback to the array
                _callbacks.add(callback);
            }

            // With no current user the upload is skipped and the callback gets a NO_USER error.
            User user = getWelnonexService().getCurrentUser();
            if(user!=null) {
                UploadBoardContentRequest sendPostMediaRequest = new UploadBoardContentRequest(user.devID, user.uid, user.devToken,
                        board,
                        post,
                        getWelnonexService().mediaRepository());
                RequestsQueue.sendAsynchPojoRequest(sendPostMediaRequest, this);
            }
            else if(callback!=null) {
                callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.NO_USER));
            }
        }
    }


}
