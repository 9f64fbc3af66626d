/*
 * Asks the verification controller, on a background task, to verify an email address for the given
 * user, passing the single callback that receives the outcome.
 */
package com.welnonex.service;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.UserEmailVerificationController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class UserEmailVerificationThread extends WelnonexBackgroundTask {

	private String _email;
	User _user;
	UserEmailVerificationController _verifyEmailController;
	IOnDataObjectReady _verifyEmailCallback;

	public UserEmailVerificationThread(User user, UserEmailVerificationController userEmailVerificationController, String email, IOnDataObjectReady validatePinCallbacks) {
		_email = email;
		_user = user;
		_verifyEmailController = userEmailVerificationController;
		_verifyEmailCallback = validatePinCallbacks;
		setThreadName("UserEmailVerificationThread");
	}

	@Override
	public void doRun() {
		// The request goes out only when a controller exists and the email is non-null and
		// non-empty. Otherwise the callback, if set, gets a GOT_NULL_OBJECT_CODE error instead, so
		// the caller still hears back.
		if (_verifyEmailController != null && (_email != null) && (!_email.equals(""))) {
			_verifyEmailController.requestEmailVerification(_email, _verifyEmailCallback, _user);
		} else {
			if (_verifyEmailCallback != null) {
				_verifyEmailCallback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
			}
		}
	}

}
