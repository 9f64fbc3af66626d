/*
 * Sends a PIN and email for validation asynchronously. When a response arrives and a data manager
 * was supplied, the user details are passed to UserManager as verified. The response then goes to
 * the base class.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;
import com.welnonex.communication.requests.ValidatePinRequest;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.user.UserManager;

import java.util.List;

public class ValidatePinController extends AsynchController
{
	private OfflineDataManager _dm;

	@Override
	public void dataReady(Pojo pojoOBJ)
	{
		// A null pojo casts to null and only skips the verification step; a response of another
		// type throws ClassCastException.
		GetUserDetailsResponse validateData = (GetUserDetailsResponse) pojoOBJ;
		if (validateData != null && _dm != null)
		{
			UserManager.getInstance().userVerified(validateData);
		}
		super.dataReady(pojoOBJ);
	}
	public void sendValidatePinRequest(String pin, String email, List<IOnDataObjectReady> callbacks, OfflineDataManager dm, String devid, String uid , String token)
	{
		_dm = dm;
		// The caller's list is used as is instead of a new one.
		_callbacks = callbacks;
		ValidatePinRequest vpr = new ValidatePinRequest(pin, email, devid, uid,token); 
		RequestsQueue.sendAsynchPojoRequest(vpr, null, this);
	}
}
