/*
 * Sends a push token to the server asynchronously with the given user's credentials.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.SendPushTokenRequest;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class SendPushTokenController extends AsynchController {



    /**
     * The callback is stored first; with a null user no request is sent and the callback is never
     * invoked. Each call replaces the previous callback list.
     */
    public void sendPushToken(String token,IOnDataObjectReady callback, User user){
        _callbacks = new ArrayList<IOnDataObjectReady>();//create an array list not null
        synchronized (_callbacks) {//add caller callback to the array
            _callbacks.add(callback);
        }

        if(user!=null) {
            SendPushTokenRequest sendPushTokenRequest = new SendPushTokenRequest(user.devID, user.uid, user.devToken,token);
            RequestsQueue.sendAsynchPojoRequest(sendPushTokenRequest, null, this);
        }
    }


}
