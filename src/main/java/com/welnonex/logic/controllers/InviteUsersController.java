/*
 * Sends an array of invitees to the server for the current user and relays the server's answer to
 * a single callback through the AsynchController base. invite wraps the array in an InviteUsers
 * object, registers the callback and queues the request with this controller as the receiver.
 * dataReady only forwards the reply to the base.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.ErrorData.ErrorCode;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.InviteUsers;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.share.ShareOtherInvitee;
import com.welnonex.communication.requests.InviteUsersRequest;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.ArrayList;

public class InviteUsersController extends AsynchController {

	public InviteUsersController(WelnonexService welnonexService) {
		setWelnonexService(welnonexService);

	}

	@Override
	public void dataReady(Pojo pojo) {

		super.dataReady(pojo);
	}

	public void invite(ShareOtherInvitee[] others, IOnDataObjectReady callback) {
		// A null array reports GOT_NULL_OBJECT_CODE and sends nothing, while an empty array is
		// still sent.
		if (others == null) {
			if (callback != null)
				callback.onErrorResponse(new ErrorData(ErrorCode.GOT_NULL_OBJECT_CODE));
		} else {
			InviteUsers invite = new InviteUsers();
			invite.inviteother = others;
			// Any earlier callback list is replaced with one holding only this callback.
			_callbacks = new ArrayList<IOnDataObjectReady>();
			synchronized (_callbacks) {
				_callbacks.add(callback);
			}
			User user = getWelnonexService().getCurrentUser();

			if (user != null) {
				InviteUsersRequest inviteUsersRequest = new InviteUsersRequest(invite, user.devID, user.uid, user.devToken);

				RequestsQueue.sendAsynchPojoRequest(inviteUsersRequest, this);
			} else {
				// No request is sent without a current user.
				callback.onErrorResponse(new ErrorData(ErrorCode.NO_USER));
			}
		}
	}
}
