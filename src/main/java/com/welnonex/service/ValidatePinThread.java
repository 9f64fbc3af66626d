/*
 * Sends a PIN and email address for validation through the validate-PIN controller on a background
 * task, handing it the callback list and the offline data manager.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.db.OfflineDataManager;
import com.welnonex.logic.controllers.ValidatePinController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.util.List;

public class ValidatePinThread extends WelnonexBackgroundTask {

	User _user;
	ValidatePinController _validatePinController;
	OfflineDataManager _offlineDataManager;
	private String _pin;
	private String _email;
	List<IOnDataObjectReady> _validatePinCallbacks;

	protected ValidatePinThread(User user, ValidatePinController validatePinController, String pin, String email, List<IOnDataObjectReady> validatePinCallbacks, OfflineDataManager offlineDataManager) {
		_pin = pin;
		_email = email;
		_user = user;
		_validatePinController = validatePinController;
		_validatePinCallbacks = validatePinCallbacks;
		_offlineDataManager = offlineDataManager;
		setThreadName("ValidatePinThread");
	}

	@Override
	public void doRun() {
		// With no controller nothing is sent and no callback is told, unlike the email
		// verification task, which reports an error.
		if (_validatePinController != null) {
			// The user's devID, uid and devToken go along when a user is set; otherwise those
			// three arguments are null and the PIN and email are still sent.
			if (_user != null) {
				_validatePinController.sendValidatePinRequest(_pin, _email, _validatePinCallbacks, _offlineDataManager, _user.devID, _user.uid, _user.devToken);
			} else {
				_validatePinController.sendValidatePinRequest(_pin, _email, _validatePinCallbacks, _offlineDataManager, null, null, null);
			}
		}
	}

}
