/*
 * Sends statistics events to Flurry and appends them as lines to Stat.txt, tracking the session
 * they belong to. The session id is opened lazily by getSID and cleared by logSessionEnd. Activity
 * start and end calls keep a count; when it drops to zero, appMayGoBackground sets an alive-check
 * time under LOCK and starts an EndOfStatsSessionMonitor. An appIsAlive call resets that time to
 * zero, so onMonitorDone leaves the session open; otherwise the service is asked to close it.
 */
package com.welnonex.logic.infrastructure.stats;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.flurry.android.FlurryAgent;
import com.welnonex.WelnonexApplication;
import com.welnonex.filesystem.FileProvider;
import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.logic.infrastructure.Time;
import com.welnonex.service.WelnonexService;
import com.welnonex.utils.DeviceUtils;

import java.util.Iterator;

/**
 * Use this to statistics events that we want to track.
 */
public class Stats {
    /**
     * Number of activities currently started; reaching zero on an end call begins the background
     * grace period.
     */
    private static int _activityBoundCounter = 0;

    /**
     * Guards the alive-check time and the monitor reference shared with the monitor thread.
     */
    private static final String LOCK = String.valueOf(System.currentTimeMillis());

    /**
     * Grace periods in seconds before a session counts as ended: after the last activity stops,
     * and before a long external activity.
     */
    private static int GRACE_SECONDS_FOR_APP_RESTART = 10;
    private static int GRACE_SECONDS_FOR_EXTERNAL_ACTIVITY = 60;

    private static final String STATISTICS_LOG_FILE_PARAM_X = "X";
    private static final String STATISTICS_LOG_FILE_PARAM_SEPARATOR_VALUES = ",";
    private static final String STATISTICS_LOG_FILE_PARAM_SEPARATOR_SID = "|";
    private static final String STATISTICS_LOG_FILE_PARAM_EQUAL = "=";
    public static final String STATISTICS_LOG_FILE_NEW_LINE = "\n";
    private static final String STATISTICS_LOG_SESSION_SPECIAL = "*";
    public static final String STATISTICS_LOG_FILE_NAME = "Stat.txt";

    /**
     * Current session id; null means no session is open and the next event that needs an id opens
     * one.
     */
    public static String _sid = null;

    private synchronized static String getSID()
    {
        if(_sid==null)
        {
            logSessionStart();
        }
        return _sid;
    }

    private static long _sessionStartTime;
    /**
     * Epoch ms at which the monitor checks again; zero means the app is alive and no close is
     * pending.
     */
    private static long _nextAppAliveCheckTime=0;
    /**
     * When the app last looked like going to background; used as the session end time so the grace
     * period is not counted.
     */
    private static long _possibleEndOfSession=0;

    private static Thread _appStatsSessionMonitor=null;

    public static void logSessionStart()
    {
        // _sid is set before the Device Info report, whose id lookup would otherwise re-enter
        // logSessionStart through getSID.
        _sid = WelnonexApplication.getPreferneces().getSessionId();
        String ref = WelnonexApplication.getPreferneces().getGAReferrer();
        StatsParams deviceInfo = DeviceUtils.getDeviceInfoForStats();
        //we put the GA "referrer" information into the device info statistics event.
        if (ref != null)
        {
            deviceInfo.put("referrer", ref);
        }
        doReportStatisticsEventSync("Device Info", deviceInfo, false);
        _sessionStartTime=System.currentTimeMillis();
    }

    public static void logSessionEnd(String reason)
    {
        StatsParams extraParams=new StatsParams();
        long endTime = 0;
        // A pending background time, if any, is used as the end so the 10 or 60 second grace is
        // left out of Duration.
        if(_possibleEndOfSession>0)
        {
            endTime=_possibleEndOfSession;
        }
        else
        {
            endTime=System.currentTimeMillis();
        }
        // Zeroing the check time keeps a still-running monitor from asking for a second close in
        // onMonitorDone.
        setNextAppAliveCheckTime(0);
        _appStatsSessionMonitor=null;
        // Duration in whole seconds, rounded to nearest: 12,499 ms gives 12, 12,500 ms gives 13.
        extraParams.put("Duration", (long)((endTime-_sessionStartTime+500)/1000));
        extraParams.put("SessionEndReason", reason);
        doReportStatisticsEventSync("Session End", extraParams, false);
        // Cleared after the report so Session End still carries the closing session id.
        _sid=null;
    }

    public static void startStatsForActivity(Activity activity) {
        if(_sid == null){
            getSID();//this will trigger the logSessionStart() method if needed.
        }
        FlurryAgent.onStartSession(activity, Logger.FLURRY_CLIENT_KEY);
        ++_activityBoundCounter;
        // Any activity start cancels a pending end-of-session check.
        appIsAlive();
    }

    public static void endStatsForActivity(Activity activity) {
        FlurryAgent.onEndSession(activity);
        --_activityBoundCounter;
        if(_activityBoundCounter==0)
        {
            lastActivityStopped();
        }
    }

    public static void reportStatisticsEvent(String name, StatsParams params) {
        reportStatisticsEvent(name, params, false);
    }

    public static void reportSilentStatisticsEvent(String name, StatsParams params) {
        reportStatisticsEvent(name, params, true);
    }

    public static void reportStatisticsEvent(String name, String paramName, String paramValue) {
        StatsParams params = new StatsParams();
        params.put(paramName, paramValue);
        reportStatisticsEvent(name, params);
    }

    public static void reportStatisticsEvent(String name, String paramName, long paramValue) {
        reportStatisticsEvent(name, paramName, Long.toString(paramValue));
    }

    /**
     * Each event is written on its own new thread, so calls return at once and lines from separate
     * calls may land in any order.
     */
    private static void reportStatisticsEvent(final String eventId, final StatsParams params, final boolean isSIDless) {
        new Thread(new Runnable() {
            public void run() {
                doReportStatisticsEventSync(eventId, params, isSIDless);
            }
        }, "WriteStatisticsToLog").start();
    }


    private static void doReportStatisticsEventSync(String eventId, StatsParams params, boolean isSIDless)
    {
        try
        {
            //report to flurry
            FlurryAgent.logEvent(eventId, params);

            // Events without a session id use "*" and never open a session.
            final String sid = isSIDless ? STATISTICS_LOG_SESSION_SPECIAL : getSID();
            // Line format is sid|time,userId,X,event,key=value,... so with one param the text ends
            // ",Login,method=email," before the trailing comma is removed.
            StringBuffer logMessage = new StringBuffer();
            //Add SID
            logMessage.append(sid).append(STATISTICS_LOG_FILE_PARAM_SEPARATOR_SID);
            //Add date-time
            logMessage.append(Time.getStatisticsLogFormattedTime()).append(STATISTICS_LOG_FILE_PARAM_SEPARATOR_VALUES);
            //Add userID
            logMessage.append(WelnonexApplication.getUserIdAsString()).append(STATISTICS_LOG_FILE_PARAM_SEPARATOR_VALUES);
            //This is a legacy parameter (=X) now
            logMessage.append(STATISTICS_LOG_FILE_PARAM_X).append(STATISTICS_LOG_FILE_PARAM_SEPARATOR_VALUES);
            //Add event name
            logMessage.append(eventId).append(STATISTICS_LOG_FILE_PARAM_SEPARATOR_VALUES);
            //Add params
            if (params != null)
            {
                Iterator i = params.keySet().iterator();
                String key;
                String val;
                while(i.hasNext()){
                    key = (String)i.next();
                    val = params.get(key);
                    logMessage.append(key).append(STATISTICS_LOG_FILE_PARAM_EQUAL).append(val).append(STATISTICS_LOG_FILE_PARAM_SEPARATOR_VALUES);
                }
            }
            //Delete last ","
            logMessage.deleteCharAt(logMessage.length() - 1);

            Logger.d("STATS", logMessage.toString());
            if(eventId.startsWith("Ad ") == true)
            {//Get the ad id
                String id = params.get("Ad Id");
                Long campIdLong = Long.valueOf(1);
            }
            // The newline is appended only after the debug log, so just the file line ends with
            // it.
            logMessage.append(STATISTICS_LOG_FILE_NEW_LINE);
            Context appContext = WelnonexApplication.getApplication();

            // A failed append is only logged; the event has already gone to Flurry.
            boolean result = FileProvider.appendToFile(appContext, logMessage.toString(), STATISTICS_LOG_FILE_NAME);
            if(result == false)
            {
                Logger.log(Logger.LogLevel.INFO, "Failed to add statistic string ("+logMessage.toString()+") to statistic log file");
            }
        }
        catch(Exception e)//in case of an error we just dont write to log.
        {
            Logger.e(e, "Error writting statistic to log file");
        }
    }

    static void setNextAppAliveCheckTime(long time)
    {
        synchronized(LOCK){
            _nextAppAliveCheckTime=time;
        }
    }

    static long getNextAppAliveCheckTime()
    {
        synchronized(LOCK){
            return _nextAppAliveCheckTime;
        }
    }

    static void appIsAlive()
    {
        synchronized(LOCK){
            _nextAppAliveCheckTime=0;
        }
    }

    /**
     * The counter is set high so ordinary end calls during this flow do not bring it to zero and
     * start a close.
     */
    public static void startingRingify()
    {
        appIsAlive();
        _activityBoundCounter = 100000;
    }

    public static void ringifyEnded(boolean appStays)
    {
        appIsAlive();
        // appStays leaves one activity counted; false leaves none.
        _activityBoundCounter = appStays ? 1 : 0;
    }

    public static void lastActivityStopped()
    {
        appMayGoBackground(GRACE_SECONDS_FOR_APP_RESTART);
    }

    public static void longExternalActivityIsAboutToStart()
    {
        appMayGoBackground(GRACE_SECONDS_FOR_EXTERNAL_ACTIVITY);
    }

    static void onMonitorDone()
    {
        synchronized(LOCK)
        {
            _appStatsSessionMonitor=null;
            // A non-zero time means no appIsAlive or logSessionEnd ran since scheduling, so the
            // session is closed through the service.
            if(getNextAppAliveCheckTime()!=0)
            {
                Logger.log(Logger.LogLevel.DEBUG, "STATS", "Closing session");
                WelnonexService.startServiceForClosingStatsSession(WelnonexApplication.getApplication());
            }
            else
            {
                Logger.log(Logger.LogLevel.DEBUG, "STATS", "App is back alive or already closed properly. not closing session");
            }  
        }
    }
    public static synchronized void appMayGoBackground(int extraSeconds)
    {
        synchronized(LOCK){
            _possibleEndOfSession=System.currentTimeMillis();
            long nextAliveCheckTime=_possibleEndOfSession+extraSeconds*1000;
            // Only one monitor runs at a time; a later call only moves the check time forward,
            // never back, so a 10 s grace followed by a 60 s one leaves the 60 s deadline.
            if(_appStatsSessionMonitor==null)
            {
                setNextAppAliveCheckTime(nextAliveCheckTime);
                _appStatsSessionMonitor=new EndOfStatsSessionMonitor();
                _appStatsSessionMonitor.start();
            }
            else
            {
                if(nextAliveCheckTime > getNextAppAliveCheckTime())
                {
                    setNextAppAliveCheckTime(nextAliveCheckTime);
                }
            }
        }
    }

    /**
     * Logs a Facebook app event with value 1 and the given method as content type.
     */
    public static void reportRingCreationToFBStats(String method){

        AppEventsLogger logger = AppEventsLogger.newLogger(WelnonexApplication.getApplication());
        Bundle params = new Bundle();
        params.putString("fb_content_type", method);
        logger.logEvent("fb_mobile_achievement_unlocked",1,params);
    }
}
