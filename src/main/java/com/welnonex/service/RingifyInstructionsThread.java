/*
 * Sends a ringify-instructions request for the given email and user on its own thread through the
 * ringify controller, with the listener passed along for the result; with no controller the thread
 * ends without calling the listener.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.RingifyController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class RingifyInstructionsThread extends WelnonexBackgroundTask
{
    private final String _email;
    private RingifyController _ringifyController;
    private final IOnDataObjectReady _listener;
    private User _user;

    public RingifyInstructionsThread(String email, RingifyController ringifyController, IOnDataObjectReady listener, User user)
    {
        _email = email;
        _ringifyController = ringifyController;
        _listener = listener;
        _user = user;
        this.setThreadName("RingifyInstructionsThread");
    }

    @Override
    public void doRun()
    {
        if (_ringifyController!=null)
        {
            _ringifyController.ringifyInstructionsRequest(_email, _listener, _user);
        }
    }
}
