/*
 * Background task that passes a purchased product ID and its token to a
 * HandlePurchasedCreditController, which reports to the callback. Without a controller it sends a
 * null-object error to the callback, if one is set.
 */
package com.welnonex.service;

import com.welnonex.communication.ErrorData;
import com.welnonex.logic.controllers.HandlePurchasedCreditController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class HandlePurchasedCreditThread extends WelnonexBackgroundTask {

	private String _token;
	private String _productId;
	HandlePurchasedCreditController _controller;
	IOnDataObjectReady _callback;
	public HandlePurchasedCreditThread(String productId,  String token,
			HandlePurchasedCreditController controller,
			IOnDataObjectReady callback) {
		_token = token;
		_productId = productId;
		_controller = controller;
		_callback = callback;
		setThreadName("Handle Purchased Credit");
	}

	@Override
	public void doRun() {
		if (_controller != null) {
			_controller.handlePurchasedCredit(_productId,  _token, _callback);
		}
		else {
			if (_callback != null) {
				_callback.onErrorResponse(new ErrorData(
						ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
			}
		}
	}
}
