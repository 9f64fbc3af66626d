/*
 * Sends the pending user reports stored in ReportsRepository. doRun reads the report jobs and
 * passes each job's file name and feedback mode to UserReportController.sendReportFile. A job is
 * deleted from the repository only in its success callback, so failed jobs stay stored and are
 * just logged. After every job has been handed over, the optional completion callback is called
 * with null, whatever the per-job outcomes were.
 */
package com.welnonex.service;

import android.content.Context;

import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.db.ReportsRepository;
import com.welnonex.logic.controllers.UserReportController;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class SendUserReportsThread extends WelnonexBackgroundTask {
	
	User _user;
	UserReportController _reportController;
	IOnDataObjectReady _onDataObjectReady;
	private Context _context;

	protected SendUserReportsThread(Context context, User user,UserReportController reportController, IOnDataObjectReady onDataObjectReady) {
		_user=user;
		_context=context;
		_reportController=reportController;
		_onDataObjectReady=onDataObjectReady;
		setThreadName("SendUserReportsThread");
	}

	@Override
	public void doRun() {
		// check if there's a report file to send 
		final ReportsRepository rep = new ReportsRepository(_context);
		final ReportsRepository.ReportJob[] jobs = rep.getReportJobs();
		// A null array means there are no jobs, while an empty array simply skips the loop.
		if (jobs==null)
		{
			Logger.log(Logger.LogLevel.INFO, "No User Report Jobs to send");
		}
		else
		{
			for (ReportsRepository.ReportJob job:jobs)
			{
				Logger.log(Logger.LogLevel.INFO, "About to send user report file "+job.getReportFileName()+" of type "+job.getFeedbackMode().toString());
				// This final copy exists for the anonymous callback, which uses it for logging and
				// to delete the right job by file name.
				final ReportsRepository.ReportJob theJob = job;
				_reportController.sendReportFile(_context, job.getFeedbackMode(), job.getReportFileName(), _user, new IOnDataObjectReady() {
					
					@Override
					public void onErrorResponse(ErrorData errorType) {
						Logger.log(Logger.LogLevel.ERROR, "Failed sending job file "+theJob.getReportFileName()+" of type "+theJob.getFeedbackMode().toString());
						Logger.e(errorType);
					}
					
					@Override
					public void onDataObjectReady(Pojo dataObject) {
						Logger.log(Logger.LogLevel.INFO, "Successfuly sent report file "+theJob.getReportFileName()+" of type "+theJob.getFeedbackMode());
						rep.deleteReportJob(theJob.getReportFileName());
					}
				});
			}
		}
		if (_onDataObjectReady!=null)
		{
			_onDataObjectReady.onDataObjectReady(null);
		}
	}

}
