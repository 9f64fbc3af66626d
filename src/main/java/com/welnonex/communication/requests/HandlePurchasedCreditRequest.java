/*
 * Configures a POST to user/handlePurchasedCredits. It hands the given PurchasedCredit to
 * PojoRequest, together with HandlePurchasedCreditResponse as the class the server reply is parsed
 * into.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.HandlePurchasedCreditResponse;
import com.welnonex.communication.pojos.PurchasedCredit;

public class HandlePurchasedCreditRequest extends PojoRequest
{
	private final String METHOD_URL = "user/handlePurchasedCredits";

	public HandlePurchasedCreditRequest(PurchasedCredit _request, String deviceId, String userId, String token)
	{
		super(deviceId, userId, token, _request, HandlePurchasedCreditResponse.class);

		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;

	}
}
