/*
 * Configures a POST to device/uploadLogs that passes the given file to FileRequest and parses the
 * server reply as ServerResponseStatus.
 */
package com.welnonex.communication.requests;

import com.welnonex.communication.FileRequest;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.ServerResponseStatus;

import java.io.File;

public class StatisticsRequest extends FileRequest
{
	private final String METHOD_URL = "device/uploadLogs";

	public StatisticsRequest(String deviceId, String userId, String token, File file)
	{
		super(deviceId, userId, token, file, ServerResponseStatus.class);

		_requestMethod = RequestMethod.POST;
		_methodURL = METHOD_URL;
	}
}
