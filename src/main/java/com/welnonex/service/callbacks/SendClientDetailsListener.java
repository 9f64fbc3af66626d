/*
 * Callback for sending client details: it casts the returned pojo to ClientDetails and writes log
 * lines only for two specific error codes.
 */
package com.welnonex.service.callbacks;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.ClientDetails;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Logger.LogLevel;

public class SendClientDetailsListener extends IOnDataObjectReady {

	@Override
	public void onDataObjectReady(Pojo dataObject) {
		ClientDetails clientDetails = ((ClientDetails) dataObject);
	}

	@Override
	public void onErrorResponse(ErrorData errorData) {
		// Only SEND_CLIENT_DETAILS_110_CODE and SEND_CLIENT_DETAILS_111_CODE are logged, each with
		// its message and code. Null error data or any other code is dropped without a trace.
		if ((errorData != null) && (errorData.getErrorCode().equals(ErrorData.ErrorCode.SEND_CLIENT_DETAILS_110_CODE))) {
			Logger.log(LogLevel.DEBUG, "SendClientDetailsListener: onErrorResponse: message: " + errorData.getMessage() + " errorCode: " + errorData.getErrorCode());
		} else if ((errorData != null) && (errorData.getErrorCode().equals(ErrorData.ErrorCode.SEND_CLIENT_DETAILS_111_CODE))) {
			Logger.log(LogLevel.DEBUG, "SendClientDetailsListener: onErrorResponse: message: " + errorData.getMessage() + " errorCode: " + errorData.getErrorCode());
		}

	}

}
