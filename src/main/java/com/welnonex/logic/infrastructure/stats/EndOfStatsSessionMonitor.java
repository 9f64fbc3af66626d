/*
 * Background thread that sleeps until the alive-check time held by Stats passes, re-reading it
 * after each sleep so a later deadline is honoured, then calls Stats.onMonitorDone to decide
 * whether the session closes.
 */
package com.welnonex.logic.infrastructure.stats;

import com.welnonex.logic.infrastructure.Logger;
import com.welnonex.service.WelnonexBackgroundTask;

public class EndOfStatsSessionMonitor extends WelnonexBackgroundTask
{
	public EndOfStatsSessionMonitor()
	{
		setName("EndOfStatsSessionMonitor");
	}
	
	@Override
	public void doRun()
	{
		long nextTime=Stats.getNextAppAliveCheckTime();
		long now= System.currentTimeMillis();
		while (true)
		{
			long timeTillWakeup=nextTime - now;
			if(timeTillWakeup > 0)
			{
				Logger.log(Logger.LogLevel.DEBUG, "STATS", "Going to sleep for "+timeTillWakeup +" milliseconds");
				try
				{
					sleep(timeTillWakeup);
				}
				catch (InterruptedException e)
				{
				}
				Logger.log(Logger.LogLevel.DEBUG, "STATS", "Woke up");
				nextTime=Stats.getNextAppAliveCheckTime();
				now= System.currentTimeMillis();
			}
			else
			{
				Logger.log(Logger.LogLevel.DEBUG, "STATS", "Was supposed to go to sleep, but got 0 milliseconds");
			}
			// A zero check time (app alive again) or one already past ends the loop; a deadline
			// pushed later during sleep, say from 10 to 60 seconds ahead, loops to sleep the
			// remainder.
			if(nextTime <= now)
			{
				break;
			}

		}	
		Stats.onMonitorDone();		
	}
}
