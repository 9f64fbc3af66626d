/*
 * Configures a POST to user/requestLinkByEmail that hands the SendShareLinkByMail object to
 * PojoRequest and parses the reply as SendShareLinkByMailResponse. It adds no extra parameters or
 * overrides.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.share.SendShareLinkByMail;
import com.welnonex.communication.pojos.share.SendShareLinkByMailResponse;

public class SendShareLinkByMailRequest extends PojoRequest {
    private final String METHOD_URL = "user/requestLinkByEmail";

    public SendShareLinkByMailRequest(SendShareLinkByMail _request, String deviceId, String userId, String token) {
        super(deviceId, userId, token, _request, SendShareLinkByMailResponse.class);

        _requestMethod = RequestMethod.POST;
        _methodURL = METHOD_URL;
    }
}
