/*
 * Background task that sends statistics files to the server. doRun passes the stored file paths,
 * listener and user to StatisticsController.sendStatisticsToServer.
 */
package com.welnonex.service;

import com.welnonex.communication.pojos.User;
import com.welnonex.logic.controllers.StatisticsController;
import com.welnonex.service.callbacks.IOnDataObjectReady;

public class StatisticsThread extends WelnonexBackgroundTask {

    private User _user;
    final IOnDataObjectReady _listener;
    private StatisticsController _statisticsController;
    private String[] _pathsToNonZippedFiles;

    /**
     * @param pathsToNonZippedFiles Paths of the statistics files to send
     * @param listener								Listener for the service results
     */
    public StatisticsThread(String[] pathsToNonZippedFiles, IOnDataObjectReady listener,
    		StatisticsController statisticsController,User user)
    {
        _user=user;
        _listener = listener;
        _statisticsController = statisticsController;
        _pathsToNonZippedFiles = pathsToNonZippedFiles;
        setThreadName("StatisticsThread");
    }

    @Override
    public void doRun() {
    	// With a null controller nothing is sent and the listener is never called, so a caller
    	// waiting on it gets no answer.
    	if (_statisticsController!=null)
    	{
    		_statisticsController.sendStatisticsToServer(_pathsToNonZippedFiles,_listener, _user);
    	}
    }
}
