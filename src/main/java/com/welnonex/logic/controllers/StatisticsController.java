/*
 * Uploads statistics log files synchronously. The named files are resolved in the app's internal
 * files directory and zipped under a timestamped name. The zip is sent in a blocking request and
 * then deleted. The original files are deleted only when the server answers OK. The result reaches
 * listeners through the base class's notification methods. When no user is given, fixed device id,
 * user id and token values are used, so the upload can still be made.
 */
package com.welnonex.logic.controllers;

import android.content.Context;

import com.welnonex.communication.CommunicationManager;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.Request;
import com.welnonex.communication.RequestsQueue;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.requests.StatisticsRequest;
import com.welnonex.filesystem.FileProvider;
import com.welnonex.logic.infrastructure.Time;
import com.welnonex.service.callbacks.IOnDataObjectReady;

import java.io.File;
import java.util.ArrayList;

public class StatisticsController extends SynchController 
{
	Context _context;
	private static final String ZIP_FILE_ENDING =".zip";

	public StatisticsController(Context context)
	{
		_context = context;
	}

	public void sendStatisticsToServer(String arrayOfNonZippedFiles[], IOnDataObjectReady callback, User user)
	{
		if (user == null)
		{
			user = new User();
			user.devID = "0";
			user.devToken = "SPECIALTPKENFORLOGSONLY";
			user.uid = "0";
		}
		
		// A null or empty list yields an internal-error notification, and nothing is zipped or
		// sent.
		if (arrayOfNonZippedFiles == null || arrayOfNonZippedFiles.length == 0)
		{
			notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
		}

		else
		{
			// A null callback leaves the existing _callbacks list as it is.
			if (callback != null)
			{
				_callbacks = new ArrayList<IOnDataObjectReady>();
				synchronized (_callbacks)
				{
					_callbacks.add(callback);
				}
			}
			
			try
			{
				File[] filesToZipInInternalMemomory = new File[arrayOfNonZippedFiles.length];
				
				for (int i = 0; i < filesToZipInInternalMemomory.length; i++)
				{
					// Each name is relative to the app's private files directory, not an absolute
					// path.
					File fileToZipInInternalMemomory = new File(_context.getFilesDir(), arrayOfNonZippedFiles[i]);
					filesToZipInInternalMemomory[i] = fileToZipInInternalMemomory;
				}
				// The zip name is the formatted statistics timestamp plus ".zip".
				String tempZipFileName = Time.getStatisticsLogFormattedTime() + ZIP_FILE_ENDING;
				File zipFileToSend = FileProvider.getZippedFile(_context, filesToZipInInternalMemomory, tempZipFileName);
				// If zipping returns null, no request is made and listeners get no notification.
				if (zipFileToSend != null)
				{
					StatisticsRequest statisticsRequest = new StatisticsRequest(user.devID, user.uid, user.devToken, zipFileToSend);

					Request.ResponseObjectToController statisticsRequestReposnse  = RequestsQueue.sendSynchZipFileRequest(statisticsRequest);

					// The temporary zip is removed whatever the response was.
					FileProvider.removeFileFromPrivateFilesystem(_context, tempZipFileName);

					if(statisticsRequestReposnse.getResponseType().equals(CommunicationManager.ResponseObjectFromServer.RESPONSE_TYPE.OK))
					{
						//Non zipped files should be removed and should not be sent again.
						for( String fileToDelete : arrayOfNonZippedFiles)
						{
							FileProvider.removeFileFromPrivateFilesystem(_context, fileToDelete);
						}
					}

					notifyListenerAboutResponseFromServer(statisticsRequestReposnse);
				}
			}
			catch (Exception e) 
			{
				// Any exception, from zipping or sending, is reported as a general internal error.
				notifyListenersOfErrorResponse(new ErrorData(ErrorData.ErrorCode.INVALID_GENERAL_INTERNAL_ERROR));
			}


		}

	}


}
