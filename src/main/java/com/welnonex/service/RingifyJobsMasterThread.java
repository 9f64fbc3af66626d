package com.welnonex.service;

import android.graphics.Bitmap;

import com.welnonex.cache.ObjectsCache;
import com.welnonex.communication.ErrorData;
import com.welnonex.communication.pojos.Pojo;
import com.welnonex.communication.pojos.User;
import com.welnonex.communication.pojos.ringify.RingifySetMetaDataToSend;
import com.welnonex.db.RingifyRepository;
import com.welnonex.logic.controllers.RingifyController;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.callbacks.IOnRingifyReady;

/**
 * 1. Checks if has and unfinished/ongoing ringify flow inputted by the client. if yes, continue activating it.
 * 1.1 after finishing one ringify job, repeat 1 to activate the next ringify within the list of ringify jobs to send
 */
public class RingifyJobsMasterThread extends WelnonexBackgroundTask implements IWelnonexTaskListener
{
    /**
     * Runs the stored ringify jobs one at a time. It starts a RingifyThread for each job and waits
     * for it to finish before starting the next.
     */
    private WelnonexService _welnonexService;
    private Boolean waitingForRingifyToFinish;
    private boolean _ringifyFinished;
    private RingifyController _ringifyController;
    private ObjectsCache _objectsCache;
    private final IOnRingifyReady _listener;
    private User _user;
    private RingifyRepository _rep;

    public RingifyJobsMasterThread(WelnonexService welnonexService, RingifyController ringifyController, ObjectsCache objectsCache, IOnRingifyReady listener, User user)
    {
        _welnonexService = welnonexService;
        // This Boolean object serves as the monitor for wait and notify. It must never be
        // reassigned, or the waiting thread and the notifying thread would lock different objects.
        waitingForRingifyToFinish = true;
        _ringifyController = ringifyController;
        _objectsCache = objectsCache;
        _listener = listener;
        _user = user;
        _rep = new RingifyRepository(_welnonexService);
        this.setThreadName("SendRingifyJobs");
    }

    @Override
    public void doRun()
    {
        RingifySetMetaDataToSend ringifySetMetaDataToSend;
        String[] files;

        Logger.log(Logger.LogLevel.INFO, "Ringify job master thread started");

        RingifyRepository.RingifyJob[] jobs = _rep.getRingifyJobs();

        int count = 0;
        if(jobs != null)
        {
            Logger.log(Logger.LogLevel.INFO, "Ringify job master thread found " + jobs.length + " jobs to handle.");
            for(RingifyRepository.RingifyJob job : jobs)
            {
                if (job != null)
                {
                    try
                    {
                        // Counts jobs that were started, not jobs that succeeded. A failed job is
                        // still counted, and its stored job is not deleted.
                        count++;
                        ringifySetMetaDataToSend = job.getMetadata();
                        files = job.getFilesToSend();
                        Logger.log(Logger.LogLevel.DEBUG, "Ringify job master thread is about to start a ringify thread for " + ringifySetMetaDataToSend.title);
                        RingifyThread ringifyThread = new RingifyThread(ringifySetMetaDataToSend,
                                files,
                                Bitmap.CompressFormat.JPEG,
                                _ringifyController,
                                _objectsCache,
                                getOnRingifyReadyInterfaceWrapper(_listener, job),
                                _user);
                        // Registering this object as the listener is what makes
                        // threadFinishedRunning wake the wait below.
                        ringifyThread.setListener(this);
                        _ringifyFinished = false;
                        ringifyThread.start();
                        Logger.log(Logger.LogLevel.DEBUG, "Ringify job master thread started the ringify thread. Waiting for it to finish");
                        synchronized (waitingForRingifyToFinish)
                        {
                            // The finished flag is checked around wait, so a ringify thread that
                            // finishes before this line is reached does not leave this thread waiting.
                            while (!_ringifyFinished)
                            {
                                waitingForRingifyToFinish.wait();
                            }
                        }
                        Logger.log(Logger.LogLevel.DEBUG, "Ringify job master thread finished handling a job. Moving to the next one.");
                    }
                    catch (InterruptedException e)
                    {
                        Logger.e(e, "Ringify job master thread was interrupted");
                        return;
                    }
                    catch (Exception e)
                    {
                        Logger.e(e, "Error in Ringify job master thread");
                        // Any other error ends the whole run, so the remaining jobs are not
                        // attempted this time.
                        return;
                    }
                }
            }
        }
        Logger.log(Logger.LogLevel.DEBUG, "Ringify job master thread ended. " + count + " jobs were ringified");
    }

    /**
     * This will allow us to wrap the callback interface with a base one to make sure we do everything we need to do before sending to
     * the specified callback interface
     */
    private com.welnonex.service.callbacks.IOnRingifyReady getOnRingifyReadyInterfaceWrapper(final IOnRingifyReady iOnRingifyReadyToWrap,
                                                                                                                                                       final RingifyRepository.RingifyJob job)
    {
        // Wraps the caller's listener so a successful job is deleted from the repository before
        // the caller is told. Every other event is just forwarded.
        return new IOnRingifyReady()
        {
            @Override
            public void onErrorResponse(ErrorData errorType)
            {
                if (iOnRingifyReadyToWrap != null)
                {
                    iOnRingifyReadyToWrap.onErrorResponse(errorType);
                }
            }

            @Override
            public void onDataObjectReady(Pojo dataObject)
            {
                // everything worked out fine - removing the recently sent Ringify job.
                if(job!=null){
                    Logger.log(Logger.LogLevel.DEBUG, "About to delete job id " + job.getJobId());
                    // Jobs are deleted only on success, so jobs that failed remain stored for a
                    // later run.
                    _rep.deleteRingifyJob(job);
                }

                // finished with all rep operations... time to notify the right callback interface that things worked fine.
                if (iOnRingifyReadyToWrap != null)
                {
                    iOnRingifyReadyToWrap.onDataObjectReady(dataObject);
                }
            }

            @Override
            public void onMetaDataReady()
            {
                if (iOnRingifyReadyToWrap != null)
                {
                    iOnRingifyReadyToWrap.onMetaDataReady();
                }
            }

            @Override
            public void onImageUploaded(int imagePos)
            {
                // we are not interested in this event.

                if (iOnRingifyReadyToWrap != null)
                {
                    iOnRingifyReadyToWrap.onImageUploaded(imagePos);
                }
            }

            @Override
            public void onDuplicatedImage(int imagePos)
            {
                // we are not interested in this event.

                if (iOnRingifyReadyToWrap != null)
                {
                    iOnRingifyReadyToWrap.onDuplicatedImage(imagePos);
                }
            }
        };
    }

    @Override
    public void threadFinishedRunning(Thread thread)
    {
        Logger.log(Logger.LogLevel.DEBUG, "Ringify thread finished. Waking up the ringify job master to continue ringifying other jobs");
        synchronized (waitingForRingifyToFinish)
        {
            // WelnonexBackgroundTask.run calls this from its finally block, so the master is woken
            // even when the ringify thread throws.
            _ringifyFinished = true;
            waitingForRingifyToFinish.notify();
            // Forwards the thread end to the service, because this object replaces the service as
            // the thread's listener.
            _welnonexService.threadFinishedRunning(thread);
        }
    }

    @Override
    public void threadStartedRunning(Thread thread)
    {
        _welnonexService.threadStartedRunning(thread);
    }
}
