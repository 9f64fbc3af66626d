/*
 * Configures a POST to board/updateBoardSettings that hands the UpdateBoardSettings object to
 * PojoRequest and parses the reply as UpdateBoardSettingsResponse. The method and URL are set
 * after the superclass constructor has run.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.PojoRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.board.UpdateBoardSettings;
import com.welnonex.communication.pojos.board.UpdateBoardSettingsResponse;

public class UpdateBoardSettingsRequest extends PojoRequest {
    private final String METHOD_URL = "board/updateBoardSettings";


    public UpdateBoardSettingsRequest(UpdateBoardSettings _request, String deviceId, String userId, String token) {
        super(deviceId, userId, token, _request, UpdateBoardSettingsResponse.class);

        _requestMethod = RequestMethod.POST;
        _methodURL = METHOD_URL;
    }
}
