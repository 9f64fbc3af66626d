/*
 * Runs one user-information update as a background task. The constructor stores the update
 * payload, the user, the controller, the offline data manager and the callback list. doRun then
 * passes all of them to the controller's sendUpdateUserInformationRequest. When a user is present,
 * its devID, uid and devToken are sent along with the request.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.userupdate.UpdateUserInformationToSend;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.controllers.UpdateUserInformationController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.List;

public class UpdateUserInformationThread extends WelnonexBackgroundTask {

	UpdateUserInformationToSend _updateUserInformation;
	User _user;
	UpdateUserInformationController _updateUserInformationController;
	OfflineDataManager _offlineDataManager;
	List<IOnDataObjectReady> _updateUserInformationCallbacks;

	protected UpdateUserInformationThread(User user, UpdateUserInformationToSend updateUserInformation, UpdateUserInformationController updateUserInformationController, OfflineDataManager offlineDataManager, List<IOnDataObjectReady> updateUserInformationCallbacks) {
		_updateUserInformation = updateUserInformation;
		_user = user;
		_updateUserInformationController = updateUserInformationController;
		_offlineDataManager = offlineDataManager;
		_updateUserInformationCallbacks = updateUserInformationCallbacks;
		setThreadName("UpdateUserInformationThread");
	}

	@Override
	public void doRun() {
		// A null user is not an error here: the update is still sent, with null passed for the
		// device id, user id and device token.
		if (_user != null) {
			_updateUserInformationController.sendUpdateUserInformationRequest(_updateUserInformation, _updateUserInformationCallbacks, _offlineDataManager, _user.devID, _user.uid, _user.devToken);
		} else {
			_updateUserInformationController.sendUpdateUserInformationRequest(_updateUserInformation, _updateUserInformationCallbacks, _offlineDataManager, null, null, null);
		}
	}

}
