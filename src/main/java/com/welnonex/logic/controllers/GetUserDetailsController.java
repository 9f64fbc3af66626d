/*
 * Requests the user's details from the server asynchronously, writes them into UserManager, and
 * only then passes the response on to the listener through the AsynchController base.
 * sendGetUserDetailsRequest stores the listener and the OfflineDataManager in fields before it
 * queues the request. dataReady reads that stored manager when the reply arrives, so the send must
 * come first. getContactByPhoneNumber answers from offline data with no network call.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.ErrorData.ErrorCode;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.RingEntryContact;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.getuserdetails.GetUserDetailsResponse;
import com.welnonex.communication.requests.GetUserDetailsRequest;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.service.callbacks.IOnPhoneContactReady;
import com.welnonex.user.UserManager;

import java.util.ArrayList;
import java.util.List;

public class GetUserDetailsController extends AsynchController {

	/**
	 * This field is set by sendGetUserDetailsRequest and only tested for null in dataReady, where
	 * a null value skips the user update.
	 */
	OfflineDataManager _offlineDataManager;

	public void sendGetUserDetailsRequest(OfflineDataManager offlineDataManager, IOnDataObjectReady listener,
			User user) {

		if (user == null) {
			// On this path the listener passed in is not added to the callbacks.
			notifyListenersOfErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
		} else {

			if (listener != null) {
				List<IOnDataObjectReady> getMetaDataControllerCallback = new ArrayList<IOnDataObjectReady>();
				getMetaDataControllerCallback.add(listener);
				// The whole callback list is replaced rather than appended to, and a null listener
				// leaves the previous list in place.
				this._callbacks = getMetaDataControllerCallback;
			}
			this._offlineDataManager = offlineDataManager;
			// The reply comes back later through dataReady on this controller.
			RequestsQueue.sendAsynchPojoRequest(new GetUserDetailsRequest(user.devID, user.uid, user.devToken), null, this);
		}
	}

	public void getContactByPhoneNumber(String number, IOnPhoneContactReady listener,
			OfflineDataManager offlineDataManager) {

		if (listener != null) {

			if (offlineDataManager == null) {
				listener.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			} else {
				// Whatever the lookup returns, including an empty list, is passed on as it is.
				List<RingEntryContact> matchingRecs = offlineDataManager.getContactByPhoneNumber(number);
				listener.onDataObjectReady( matchingRecs);
			}
		}

	}

	@Override
	public void dataReady(Pojo pojo) {
		
		//first updates detailed data , and  then notify listener
		
		GetUserDetailsResponse getUserDetailsResponse = (GetUserDetailsResponse) pojo;
		// If the response or the stored OfflineDataManager is null, the update is skipped without
		// an error and the response is still forwarded below.
		if (pojo != null && _offlineDataManager != null && getUserDetailsResponse != null) {
			boolean savedToDB = UserManager.getInstance().updateUserDataFromServer(getUserDetailsResponse);
			// A failed update reports an internal error and returns, so listeners get the error
			// instead of the data.
			if (savedToDB == false) {
				this.onErrorResponse(new ErrorData(ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
				return;
			}
		}

		// The base class delivers the pojo only after the user data has been updated.
		super.dataReady(pojo);
	}

}
