/*
 * Configures a POST to user/updateUserInfo with no parameters beyond the device, user and token
 * given to Request, and parses the reply as UpdateUserInformationResponse.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.userupdate.UpdateUserInformationResponse;

public class UpdateUserInformationRequest extends Request
{
    private final String METHOD_URL = "user/updateUserInfo";

    public UpdateUserInformationRequest(String deviceId, String userId, String token)
    {
        super(deviceId, userId, token);

        _requestMethod = RequestMethod.POST;
        _methodURL = METHOD_URL;
        _classToParseJsonResponse = UpdateUserInformationResponse.class;
    }

}
