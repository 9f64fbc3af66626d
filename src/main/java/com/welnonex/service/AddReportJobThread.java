/*
 * Background task that hands a user report, optionally with a log attached, to the report
 * controller and turns the boolean result into a callback. Success calls onDataObjectReady with
 * null, while a failed job or missing input becomes an error response.
 */
package com.welnonex.service;

import android.content.Context;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.UserReportController;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.utils.FeedbackModes;

public class AddReportJobThread extends WelnonexBackgroundTask {

	User _user;
	private String _report;
	private FeedbackModes _feedbackMode;
	private boolean _toAttachLog = false;
	UserReportController _reportController;
	IOnDataObjectReady _reportCallback;
	
	protected AddReportJobThread(
			Context context,
			String report,
			FeedbackModes fm,
			boolean toAttachLog,
			UserReportController controller,
			IOnDataObjectReady reportCallback){
		_report = report;
		_feedbackMode = fm;
		_toAttachLog = toAttachLog;
		_reportController = controller;
		_reportCallback = reportCallback;
		
		setThreadName("UserReportThread");
	}

	@Override
	public void doRun() {
		// Work happens only with a controller and either non-empty report text or a log to attach;
		// a null or empty report without a log is sent to the callback, if present, as a
		// null-object error.
		if (_reportController != null && ((_report != null && !_report.equals("")) || _toAttachLog)) {
			boolean result = _reportController.addReportJob(_report, _toAttachLog, _feedbackMode);
			// The controller's boolean result chooses between success with a null data object and
			// a failed-report-job error.
			if (result) {
				_reportCallback.onDataObjectReady(null);
			}
			else 
			{
				_reportCallback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.FAILED_ADDING_REPORT_JOB));
			}
			
		} else if(_reportCallback != null) {
			_reportCallback.onErrorResponse(new ErrorData(ErrorData.ErrorCode.GOT_NULL_OBJECT_CODE));
		}
	}
}
