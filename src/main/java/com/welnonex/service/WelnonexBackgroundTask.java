/*
 * Thread base class whose final run reports start and end to an optional task listener around the
 * work, which is either a subclass's doRun or a given Runnable.
 */
package com.welnonex.service;

public class WelnonexBackgroundTask extends Thread
{
    IWelnonexTaskListener _listener = null;
    Runnable _thisTaskAction = null;

    public WelnonexBackgroundTask(){}

    public WelnonexBackgroundTask(Runnable target, IWelnonexTaskListener listener , String name)
    {
        // Thread's own target is not run, since run is overridden and final and calls doRun; the
        // Runnable is kept in its own field for that.
        super(target, name);
        this.setName(name);
        _thisTaskAction = target;
        setListener(listener);
    }

    public WelnonexBackgroundTask(Runnable target, String name)
    {
        this.setName(name);
        _thisTaskAction = target;
    }

    public void setThreadName(String threadName)
    {
        super.setName(threadName);
    }

    public final void setListener(IWelnonexTaskListener listener)
    {
        _listener = listener;
    }

    private final void notifyListenerEnd()
    {
        if (_listener != null)
        {
            _listener.threadFinishedRunning(this);
        }
    }

    private final void notifyListenerStart()
    {
        if (_listener != null)
        {
            _listener.threadStartedRunning(this);
        }
    }

    @Override
    public final void run()
    {
        try
        {
            notifyListenerStart();
            doRun();
        }
        finally
        {
            // In the finally block, so the listener hears of the end even when doRun throws;
            // RingifyJobsMasterThread relies on this to stop waiting.
            notifyListenerEnd();
        }
    }

    public void doRun()
    {
        if (_thisTaskAction != null)
        {
            _thisTaskAction.run();
        }
    }
}
