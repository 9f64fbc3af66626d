/*
 * Sends a post to a board on its own thread through the controller, with the callback passed along
 * for the result. With no controller the callback is given a null-object error from this
 * background thread, so a caller with a callback hears back either way.
 */
package com.welnonex.service;

import com.welnonex.board.Board;
import com.welnonex.board.Post;
import com.welnonex.communication.ErrorData;
import com.welnonex.logic.controllers.SendPostController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class SendPostThread extends WelnonexBackgroundTask
{
    private Board _board;
    private Post _post;
    SendPostController _controller;
    IOnDataObjectReady _callback;

    public SendPostThread(Board board, Post post, SendPostController controller, IOnDataObjectReady callback)
    {
        _board = board;
        _post = post;
        _controller = controller;
        _callback = callback;
        setThreadName("Send Board Post");
    }

    @Override
    public void doRun() {
        if (_controller != null) {
            _controller.sendPost(_board, _post, _callback);
        } else {
            if (_callback != null) {
                _callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
            }
        }
    }
}
