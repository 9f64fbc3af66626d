package com.welnonex.logic.controllers;

import com.welnonex.board.Board;
import com.welnonex.board.Post;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.pojos.board.SendPost;
import com.welnonex.communication.requests.SendPostRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

/**
 * Sends a text or media post to a board asynchronously. sendPost builds a SendPost pojo from the
 * board and post, puts the caller's callback in a fresh list, and queues the request with the
 * current user's credentials. When the reply arrives, dataReady applies it as a
 * GetBoardInfoResponse to the service's boards manager before the base class hands the result on.
 */
public class SendPostController extends AsynchController {
    public SendPostController(WelnonexService welnonexService) {
        setWelnonexService(welnonexService);
    }

    @Override
    public void dataReady(Pojo result) {
        if(result!=null) {
            // Cast or update failures are logged and swallowed, so super.dataReady below still
            // runs.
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
     * @param post   the post we want to send (text OR media)
     * @param callback the caller callback
     */
    public void sendPost(Board board, Post post,IOnDataObjectReady callback){
        // A null board is reported as GOT_NULL_OBJECT_CODE and nothing is sent.
        if(board==null){
            if(callback!=null)
                callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        }else {
            SendPost sendPostPojo = new SendPost();
            sendPostPojo.ringId = board.getBoardId();
            sendPostPojo.chatType = board.getBoardType().asNumber();
            // Type 2 marks a post with media and type 1 any other post; the text is sent in both
            // cases.
            if(post.getMedia()!=null)
                sendPostPojo.type = 2;
            else // assume it is a text
                sendPostPojo.type = 1;
            sendPostPojo.data = post.getText();
            // Sends the board's local last-update timestamp along with the post.
            sendPostPojo.lastupdate = board.getLastUpdateLocal();
            sendPostPojo.clientTimestamp = post.getClientTimestamp();

            // A new list on each call means only the latest caller's callback is kept on this
            // instance.
            _callbacks = new ArrayList<IOnDataObjectReady>();//create an array list not null
            synchronized (_callbacks) {//add caller callback to the array
                _callbacks.add(callback);
            }

            // With no current user, no request is sent and the callback gets NO_USER, although it
            // has already been stored.
            User user = getWelnonexService().getCurrentUser();
            if(user!=null) {
                SendPostRequest sendPostRequest = new SendPostRequest(sendPostPojo,
                        user.devID,
                        user.uid,
                        user.devToken);


                RequestsQueue.sendAsynchPojoRequest(sendPostRequest, this);
            }
            else if(callback!=null) {
                callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.NO_USER));
            }
        }
    }


}
