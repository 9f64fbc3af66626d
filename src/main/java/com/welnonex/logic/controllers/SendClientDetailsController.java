/*
 * Sends the client's registration details asynchronously, and starts registration in UserManager
 * when a ClientDetails reply arrives. The phone number and data manager are kept in instance
 * fields between the send and dataReady, so each instance should carry one request at a time; a
 * second call overwrites the first call's phone number.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.ClientDetails;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.requests.SendClientDetailsRequest;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.user.UserManager;

import java.util.List;

public class SendClientDetailsController extends AsynchController {
    /**
     * Only checked for null in dataReady, where it acts as the condition for starting
     * registration.
     */
    OfflineDataManager _offlineDataManager = null;
    String _phoneNumber = null;

    public SendClientDetailsController() {
    }


    /**
     * A reply that is not a ClientDetails throws ClassCastException here, since the cast is not
     * caught.
     */
    @Override
    public void dataReady(Pojo result) {

        final ClientDetails clientDetails = (ClientDetails) result;
        if (clientDetails != null) {
            if (_offlineDataManager != null) {
                // Uses the phone number saved by the last send call, because the reply does not
                // carry it back here.
                UserManager.getInstance().registrationStarted(clientDetails,_phoneNumber);
            }
        }
        // Runs for null replies too, so registered callbacks always get the result.
        super.dataReady(result);
    }

    public void SendClientDetailsRequest(String countryCode,String phoneNumber,String uniqueId,
                                         String ostype, String osver,String email,
                                         List<IOnDataObjectReady> sendClientDetailsCallbacks,
                                         OfflineDataManager offlineDataManager) {
        _phoneNumber = phoneNumber;
        _offlineDataManager = offlineDataManager;
        // Replaces any earlier callback list on this instance.
        _callbacks = sendClientDetailsCallbacks;
        SendClientDetailsRequest request = new SendClientDetailsRequest(countryCode,phoneNumber,uniqueId,ostype,osver,email);
        RequestsQueue.sendAsynchPojoRequest(request,null,this);
    }


}
