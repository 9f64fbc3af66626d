/*
 * Sends a purchase receipt to the server for the current user. When the reply arrives, it applies
 * the returned credit count and ad settings to UserManager before notifying the caller.
 * handlePurchasedCredit builds the request and queues it with this controller as the receiver, and
 * dataReady runs on the reply. The WelnonexService given to the constructor supplies the current
 * user.
 */
package com.welnonex.logic.controllers;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.ErrorData.ErrorCode;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.HandlePurchasedCreditResponse;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.PurchasedCredit;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.HandlePurchasedCreditRequest;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.user.UserManager;

import java.util.ArrayList;

public class HandlePurchasedCreditController extends AsynchController{

	public HandlePurchasedCreditController(WelnonexService welnonexService) {
		setWelnonexService(welnonexService);
		
	}

	@Override
	public void dataReady(Pojo pojo) {
		if (pojo != null) {
			try {
				// Credits, show_ads and ads_removed_until all come from the response. Any failure
				// here, including a pojo that is not a HandlePurchasedCreditResponse, is only
				// logged, and the pojo is still passed on.
				UserManager.getInstance().updateUserAfterPurchase(
						((HandlePurchasedCreditResponse) pojo).creditsnumber,
						((HandlePurchasedCreditResponse) pojo).show_ads,
						((HandlePurchasedCreditResponse) pojo).ads_removed_until);
			} catch (Exception e) {
				Logger.catchAll(e);
			}
			
		
		}
		
		super.dataReady(pojo);
	}
	
	public void handlePurchasedCredit(String orderId,String signed_data,IOnDataObjectReady callback){
		
		PurchasedCredit purchasedCreadit = new PurchasedCredit();
		// The signed data becomes the receipt and the order id becomes the purchased item.
		purchasedCreadit.transactionreceipt = signed_data;
		purchasedCreadit.purchaseditem  = orderId;
		// Each call gets a fresh list holding only its own callback, and the synchronized block
		// locks that new list object.
		_callbacks = new ArrayList<IOnDataObjectReady>();
		synchronized (_callbacks) {
			_callbacks.add(callback);
		}
		User user = getWelnonexService().getCurrentUser();
		
		if(user != null){
			HandlePurchasedCreditRequest handlePurchasedCreditRequest = new HandlePurchasedCreditRequest(purchasedCreadit, user.devID, user.uid, user.devToken);
			
			RequestsQueue.sendAsynchPojoRequest(handlePurchasedCreditRequest, this);
		}else{
			
			// Without a current user nothing is sent and the callback receives NO_USER directly.
			callback.onErrorResponse(new ErrorData(ErrorCode.NO_USER));
		}
	}
}
