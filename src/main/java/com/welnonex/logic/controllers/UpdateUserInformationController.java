/*
 * Sends a user information update asynchronously, with the given update object as the request
 * payload. The update, data manager and callback list are kept in fields. The caller's list is
 * used as is, so callbacks the caller adds later are also included. Responses go straight to the
 * base class.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.userupdate.UpdateUserInformationToSend;
import com.welnonex.communication.requests.UpdateUserInformationRequest;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.List;

public class UpdateUserInformationController extends AsynchController{

	private UpdateUserInformationToSend _uui;
	private OfflineDataManager _dm;
	public void dataReady(Pojo pojoOBJ) {
		if (pojoOBJ != null && _dm != null && _uui != null)
		{
		}
		super.dataReady(pojoOBJ);
	}
	
	public void sendUpdateUserInformationRequest(UpdateUserInformationToSend uui, List<IOnDataObjectReady> callbacks, OfflineDataManager dm, String devid, String uid , String token)
	{
		_uui = uui;
		_dm = dm;
		_callbacks = callbacks;
		UpdateUserInformationRequest updateUserInformationRequest = new UpdateUserInformationRequest(devid, uid, token);
		// The update object is passed separately as the body to send; the request itself carries
		// only the credentials.
		RequestsQueue.sendAsynchPojoRequest(updateUserInformationRequest, uui, this);
	}
}
