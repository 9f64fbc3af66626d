/*
 * Runs an invite of the given invitees on its own thread by handing them and the callback to the
 * invite controller. When no controller was given, the callback instead gets a null-object error,
 * so the caller hears back unless the callback is also null.
 */
package com.welnonex.service;

import com.welnonex.board.Board;
import com.welnonex.board.Post;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.share.ShareOtherInvitee;
import com.welnonex.logic.controllers.InviteUsersController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class InviteUsersThread extends WelnonexBackgroundTask
{
    private Board _board;
    private Post _post;

    ShareOtherInvitee[] _invited;
    InviteUsersController _controller;
    IOnDataObjectReady _callback;

    public InviteUsersThread(ShareOtherInvitee[] invited, InviteUsersController controller, IOnDataObjectReady callback)
    {
        _invited = invited;
        _controller = controller;
        _callback = callback;
        setThreadName("Invite Friends ");
    }

    @Override
    public void doRun() {
        if (_controller != null) {
            _controller.invite(_invited, _callback);
        } else {
            if (_callback != null) {
                // The error is reported on this background thread, not on the thread that started
                // the task.
                _callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
            }
        }
    }
}
