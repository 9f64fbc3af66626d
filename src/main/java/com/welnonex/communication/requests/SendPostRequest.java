/*
 * Configures a POST to board/sendPost that hands the SendPost object to PojoRequest and parses the
 * server reply as a GetBoardInfoResponse.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.board.GetBoardInfoResponse;
import com.welnonex.communication.pojos.board.SendPost;

public class SendPostRequest extends PojoRequest {

    private final String METHOD_URL = "board/sendPost";

    public SendPostRequest(SendPost _request, String deviceId, String userId, String token) {
        super(deviceId, userId, token, _request, GetBoardInfoResponse.class);

        _requestMethod = RequestMethod.POST;
        _methodURL = METHOD_URL;


    }
}
