/*
 * Callback for a user-information update that logs the response status on success and logs only
 * VALIDATE_PIN_120_CODE errors.
 */
package com.welnonex.service.callbacks;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.userupdate.UpdateUserInformationResponse;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

public class UpdateUserInformationListener extends IOnDataObjectReady {

	@Override
	public void onDataObjectReady(Pojo dataObject) {
		// The data object must be an UpdateUserInformationResponse, since the cast and the status
		// read sit outside any try block.
		UpdateUserInformationResponse updateUserInformationResponse = (UpdateUserInformationResponse) dataObject;
		Logger.log(LogLevel.DEBUG, "updateUserInformation.status: " + updateUserInformationResponse.status);
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		// Null error data and every other code produce no log line.
		if ((errorData != null) && (errorData.getErrorCode().equals(ErrorData.ErrorCode.VALIDATE_PIN_120_CODE))) {
			Logger.log(LogLevel.DEBUG, "UpdateUserInformationListener: onErrorResponse: message: " + errorData.getMessage() + " errorCode: " + errorData.getErrorCode());
		}
	}

}
