/*
 * Sends the push token for the given user on its own thread through the controller, passing the
 * callback along for the result.
 */
package com.welnonex.service;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.SendPushTokenController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class SendPushTokenThread extends WelnonexBackgroundTask
{
    private String _token;
    User _user;
    SendPushTokenController _sendTokenController;
    IOnDataObjectReady _sendTokenCallback;

    public SendPushTokenThread(User user, SendPushTokenController sendTokenController, String token, IOnDataObjectReady callbacks)
    {
        _token = token;
        _user = user;
        _sendTokenController = sendTokenController;
        _sendTokenCallback = callbacks;
        this.setThreadName("SendPushTokenThread");
    }

    @Override
    public void doRun()
    {
        // A missing controller, a null token or an empty one gives the callback a null-object
        // error instead of a request; the user is not checked here and may be null.
        if (_sendTokenController != null && _token != null && !_token.equals(""))
        {
            _sendTokenController.sendPushToken(_token, _sendTokenCallback, _user);
        }
        else
        {
            if(_sendTokenCallback != null)
            {
                _sendTokenCallback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
            }
        }
    }
}
