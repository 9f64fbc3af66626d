/*
 * Builds and sends user feedback reports. addReportJob adds a header with the user's phone number,
 * device data and UTC time to the message. It writes this to a message file, optionally zips it
 * together with the log file under a unique name from ReportsRepository, deletes the plain message
 * file and records the job in the repository. sendReportFile later uploads a stored report file
 * asynchronously, using null credentials when there is no user.
 */
package com.welnonex.logic.controllers;

import android.annotation.SuppressLint;
import android.content.Context;

import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.UserReportRequests;
import com.welnonex.db.ReportsRepository;
import com.welnonex.filesystem.FileProvider;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexService;
import com.welnonex.service.callbacks.IOnDataObjectReady;
import com.welnonex.utils.Crasher;
import com.welnonex.utils.DeviceUtils;
import com.welnonex.utils.FeedbackModes;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;

/**
 * Controller to Send user feedback
 */
public class UserReportController extends AsynchController 
{
	private static final String REPORT_MESSAGE_FILE_NAME = "msg.txt";

	Context _context;

	public UserReportController(WelnonexService welnonexService,Context context)
	{
		_context = context;
		_welnonexService = welnonexService;
	}

	public boolean addReportJob(String message,boolean sendLog,FeedbackModes mode)
	{
		Logger.log(Logger.LogLevel.INFO, "Adding report job of type "+mode.toString());
		String report = appendDeviceData(message);

		ReportsRepository r = new ReportsRepository(_context);
		// The unique name becomes the zip's file name and the key recorded in the repository job.
		String reportFileName =r.getReportFileUniqueName();
		Logger.log(Logger.LogLevel.INFO, "Creating report ZIP file named "+reportFileName+" with Send Log flag "+sendLog);
		if(sendLog)
		{
			// Both branches write the message to the same fixed name, so each call overwrites the
			// previous message file.
			File reportFile = FileProvider.createFile(_context, report, REPORT_MESSAGE_FILE_NAME);
			// Nothing else writes the log file: it is filled here with the app's recent log lines.
			FileProvider.createFile(_context, Crasher.collectLog(), FileProvider.LOGCAT_FILE_NAME);
			File logFile = FileProvider.getLogFile(_context);

			// If either file could not be created, no zip is made, but the job is still recorded
			// below.
			if(reportFile != null && logFile != null)
			{
				FileProvider.getZippedFile(_context, new File[]{reportFile, logFile}, reportFileName);
				FileProvider.removeFilesFromFilesystem(_context, new String[]{reportFile.getName()});
			}

		}
		else
		{
			File reportFile = FileProvider.createFile(_context, report, REPORT_MESSAGE_FILE_NAME);

			if(reportFile != null)
			{
				FileProvider.getZippedFile(_context, new File[]{reportFile}, reportFileName);
				FileProvider.removeFileFromPrivateFilesystem(_context, reportFile.getName());
			}
		}
		// The result is the repository's answer; it does not show whether the zip was created.
		return r.addReportJob(reportFileName, mode);

	}

	public void sendReportFile(Context context,FeedbackModes mode,String reportFile, User user,IOnDataObjectReady callback)
	{
		// A new list replaces earlier callbacks, so only this upload's callback is registered.
		_callbacks = new ArrayList<IOnDataObjectReady>();
		synchronized (_callbacks)
		{
			_callbacks.add(callback);
		}

		if (user != null)
		{
			UserReportRequests  userReportRequests = new UserReportRequests(user.devID, user.uid, user.devToken,reportFile,context, mode);
			RequestsQueue.sendAsynchPojoRequest(userReportRequests, null, this);
		}
		else
		{
			UserReportRequests  userReportRequests = new UserReportRequests(null, null, null,reportFile,context, mode);
			RequestsQueue.sendAsynchPojoRequest(userReportRequests, null, this);
		}
	}

	/**
	 * Formats the current time as year-month-day and 24-hour hours, minutes and seconds, in UTC,
	 * whatever the device's time zone.
	 */
	@SuppressLint("SimpleDateFormat")
	private String timeInUTC()
	{
		SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		f.setTimeZone(TimeZone.getTimeZone("UTC"));
		return f.format(new Date());
	}



	/**
	 * Writes "null" as the user when the service has no current user.
	 */
	protected String appendDeviceData(String message)
	{
		return "User: " + (_welnonexService.getCurrentUser() != null ? _welnonexService.getCurrentUser().phoneNumber : null) + "\n" + DeviceUtils.getDeviceData() + " \nReported at: " + timeInUTC() + " (UTC)\n\nUser Feedback: "
				+ message;
	}


}
