/*
 * Uploads a feedback report file with a POST to user/provideFeedback and parses the reply as
 * ServerResponseResponse. The constructor keeps the Android context, file name and feedback mode,
 * and builds an event id once. runRequest resolves the file name to a file in the app's private
 * storage and sends it through CommunicationManager. getAdditionalGetParams adds the mode's
 * current operation and the event id.
 */
package com.welnonex.communication.requests;

import android.content.Context;

import com.welnonex.communication.CommunicationManager;
import com.welnonex.communication.Request;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.ServerResponseResponse;
import com.welnonex.utils.FeedbackModes;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class UserReportRequests extends Request
{
	protected Context _context;
	protected String _reportFile;
	protected FeedbackModes _mode;
	protected final String METHOD_URL = "user/provideFeedback";
	private static final String OPERATION_PARAM_NAME = "operation";
	private static final String EVENTID_PARAM_NAME = "eventid";
	private final String _eventid;

	public UserReportRequests(String deviceId, String userId,
	                          String token, String file, Context context, FeedbackModes mode)
	{
		super(deviceId, userId, token);

		_requestMethod = RequestMethod.POST;
		_context = context;
		_reportFile = file;
		_mode = mode;

		// Adding a long to a String concatenates them, so a time of 1234 ms and device id "d1"
		// give "1234d1". The id stays fixed for the life of this object.
		_eventid = String.valueOf(new Date().getTime() + deviceId);

		_methodURL = METHOD_URL;
		_classToParseJsonResponse = ServerResponseResponse.class;
	}

	@Override
	protected CommunicationManager.ResponseObjectFromServer runRequest(final Pojo pojo)
	{
		CommunicationManager.ResponseObjectFromServer result = null;

		// getFileStreamPath maps the name into the app's private files directory; if it yields
		// null, no request is sent and null is returned.
		final File fileToSend = _context.getFileStreamPath(_reportFile);

		if (fileToSend != null)
		{
			result = CommunicationManager.getResponse(this, fileToSend);
		}

		return result;
	}

	@Override
	protected List<BasicNameValuePair> getAdditionalGetParams()
	{
		final List<BasicNameValuePair> additionalGetRingInfoParams = new ArrayList<BasicNameValuePair>();

		// The operation is read from the mode when the parameters are built, so changes made to
		// the mode after construction still take effect.
		additionalGetRingInfoParams.add(new BasicNameValuePair(OPERATION_PARAM_NAME, String.valueOf(_mode.getCurrentMode())));
		additionalGetRingInfoParams.add(new BasicNameValuePair(EVENTID_PARAM_NAME, _eventid));

		return additionalGetRingInfoParams;
	}
}
