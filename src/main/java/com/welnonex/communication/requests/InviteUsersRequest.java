/*
 * Configures a POST to user/inviteUsers that hands the InviteUsers object to PojoRequest and
 * parses the server reply as a ResultResponse; it sets only the URL and method.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.InviteUsers;
import com.welnonex.communication.pojos.ringupdate.ResultResponse;

public class InviteUsersRequest extends PojoRequest {

    private final String METHOD_URL = "user/inviteUsers";

    public InviteUsersRequest(InviteUsers _request, String deviceId, String userId, String token) {
        super(deviceId, userId, token, _request, ResultResponse.class);

        _requestMethod = RequestMethod.POST;
        _methodURL = METHOD_URL;


    }
}
