/*
 * Sends the media of a board post on its own thread by passing the board, post and callback to the
 * controller. If no controller was given, the callback gets a null-object error from this thread
 * instead, and with no callback either the thread just ends.
 */
package com.welnonex.service;

import com.welnonex.board.Board;
import com.welnonex.board.Post;
import com.welnonex.communication.ErrorData;
import com.welnonex.logic.controllers.SendPostMediaController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class SendPostMediaThread extends WelnonexBackgroundTask
{
    private Board _board;
    private Post _post;
    SendPostMediaController _controller;
    IOnDataObjectReady _callback;

    public SendPostMediaThread(Board board, Post post, SendPostMediaController controller, IOnDataObjectReady callback)
    {
        _board = board;
        _post = post;
        _controller = controller;
        _callback = callback;
        setThreadName("Send Board Post Media");
    }

    @Override
    public void doRun() {
        if (_controller != null) {
            _controller.sendPostMedia(_board, _post, _callback);
        } else {
            if (_callback != null) {
                _callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
            }
        }
    }
}
