/*
 * Sends a list-of-rings request on its own thread, taking the device id, user id and device token
 * from the given user and handing the callback list to the controller.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.LORController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.List;

public class SendLORRequestThread extends WelnonexBackgroundTask
{
    private User _user;
    private LORController _lorController;
    private List<IOnDataObjectReady> _ringInfoCallbacks;

    protected SendLORRequestThread(User user, LORController lorController, List<IOnDataObjectReady> ringInfoCallbacks)
    {
        this._user = user;
        this._lorController = lorController;
        this._ringInfoCallbacks = ringInfoCallbacks;
        this.setThreadName("SendLORRequestThread");
    }

    @Override
    public void doRun()
    {
        // A null controller or user ends the thread without calling any callback.
        if (_lorController != null && _user != null)
        {
            _lorController.sendListOfRingsRequest(_ringInfoCallbacks, _user.devID, _user.uid, _user.devToken);
        }
    }
}
