/*
 * Sends the client's country code, phone number, unique id, OS type and version, and email on its
 * own thread through the controller, together with the callback list and the offline data manager.
 * The constructor is protected, so only this package or subclasses create it. With no controller
 * the thread ends and no callback hears of it.
 */
package com.welnonex.service;

import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.controllers.SendClientDetailsController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.List;

public class SendClientDetailsThread extends WelnonexBackgroundTask
{
    private String _countryCode;
    private String _phoneNumber;
    private String _uniqueId;
    private String _ostype;
    private String _osver;
    private String _email;
    SendClientDetailsController _sendClientDetailsController;
    List<IOnDataObjectReady> _sendClientDetailsCallbacks;
    OfflineDataManager _offlineDataManager;

    protected SendClientDetailsThread(String countryCode, String phoneNumber, String uniqueId, String ostype, String osver, String email,
                                      SendClientDetailsController sendClientDetailsController, List<IOnDataObjectReady> sendClientDetailsCallbacks, OfflineDataManager offlineDataManager)
    {
        _countryCode = countryCode;
        _phoneNumber = phoneNumber;
        _uniqueId = uniqueId;
        _ostype = ostype;
        _osver = osver;
        _email = email;
        _sendClientDetailsController = sendClientDetailsController;
        _sendClientDetailsCallbacks = sendClientDetailsCallbacks;
        _offlineDataManager = offlineDataManager;
        this.setThreadName("SendClientDetailsThread");
    }

    @Override
    public void doRun()
    {
        if (_sendClientDetailsController != null)
        {
            // Values go to the controller exactly as given; this class checks none of them for
            // null or empty.
            _sendClientDetailsController.SendClientDetailsRequest(
                    _countryCode, _phoneNumber, _uniqueId, _ostype, _osver, _email, _sendClientDetailsCallbacks, _offlineDataManager);
        }
    }
}
