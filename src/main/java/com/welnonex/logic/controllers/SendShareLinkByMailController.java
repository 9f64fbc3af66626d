/*
 * Asks the server to send a ring's share link by mail. sendShareLinkByMail checks the ring id,
 * stores the callback and queues a request carrying the user's credentials. dataReady receives the
 * reply and passes it on to the base class.
 */
package com.welnonex.logic.controllers;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.share.SendShareLinkByMail;
import com.welnonex.communication.pojos.share.SendShareLinkByMailResponse;
import com.welnonex.communication.requests.SendShareLinkByMailRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class SendShareLinkByMailController extends AsynchController {
    private static final String OK_RESPONSE = "OK";

    public SendShareLinkByMailController() {

    }

    @Override
    public void dataReady(Pojo result) {
        // Exceptions while handling the reply are logged and swallowed, so super.dataReady always
        // runs.
        if(result!=null) {
            try {
                SendShareLinkByMailResponse resultResponse = (SendShareLinkByMailResponse) result;
                resultResponse.result.equalsIgnoreCase(OK_RESPONSE);

            } catch (Exception ex) {
                Logger.catchAll(ex);
            }
        }
        super.dataReady(result);
    }

    /**
     *
     * @param ringId the ring whose share link is sent by mail
     * @param callback the caller callback
     */
    public void sendShareLinkByMail(int ringId, ObjectsCache objectsCache ,IOnDataObjectReady callback,User user){
        // The cache is stored before validation, so it is set even when the call fails.
        _objectsCache = objectsCache;
        // A ring id of 0 is treated as missing and reported as GOT_NULL_OBJECT_CODE.
        if(ringId == 0){
            if(callback!=null)
                callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
        }else {
            SendShareLinkByMail sendShareLinkByMailPojo = new SendShareLinkByMail();

            sendShareLinkByMailPojo.ringid = ringId;

            // A null callback leaves the existing callback list untouched, so callbacks from an
            // earlier call on this instance would still receive this reply.
            if(callback!=null){
                _callbacks = new ArrayList<IOnDataObjectReady>();//create an array list not null
                synchronized (_callbacks) {//add caller callback to the array
                    _callbacks.add(callback);
                }
            }
            // Without a user, the callback gets NO_USER and no request is sent.
            if(user!=null) {
                SendShareLinkByMailRequest sendShareLinkByMailRequest = new SendShareLinkByMailRequest(sendShareLinkByMailPojo,
                        user.devID,
                        user.uid,
                        user.devToken);
                RequestsQueue.sendAsynchPojoRequest(sendShareLinkByMailRequest, this);
            }
            else {
                if(callback!=null)
                    callback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.NO_USER));
            }
        }
    }


}
