package com.qualcomm.denali.contextEngineService;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.Date;

/**
 * Scheduling state is held only in nextRunTime: -1 means stopped, 0 means started with no fixed
 * schedule, and a positive value is the next due time in epoch milliseconds.
 */
public class DenaliContextEngineRecurringTask {
	
	public final static com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(DenaliContextEngineRecurringTask.class.getName());
	
    public long _taskRunTimeParam = 0;
    public long _taskRunIntervalMS = 86400000;
    public long _taskRetryDelayMS = 7200000;

    private long nextRunTime = -1;

    public void Start()
    {
        if (isRunning()) return;

        // A run-time parameter of -1 leaves nextRunTime at 0, so isRunning() is true and the next
        // ProcessTask() call runs the task at once.
        if (-1 == _taskRunTimeParam)
        {
            // don't schedule the task
            nextRunTime = 0;
            return;
        }

        // schedule the next run, based on the specified time offset from midnight
        long currentTime = System.currentTimeMillis();
        Date now = new Date(currentTime);

        now.setHours(0);
        now.setMinutes(0);
        now.setSeconds(0);

        // this should set the time to midnight, right now
        final long midnight = now.getTime();

        // now we add the run time specified to get midnight + _taskRunTimeParam = scheduled run time (today, of course)
        nextRunTime = midnight + _taskRunTimeParam;

        // as long as we have passed the calculated run time, keep adding _taskRunIntervalMS and
        // try again to see when the date is scheduled to occur
        while (nextRunTime < currentTime)
        {
            // _taskRunIntervalMS must be positive or this loop never ends. Example: an offset of
            // 3600000 at 14:00 lands on 01:00 today, which has passed, so one 86400000 step gives
            // 01:00 tomorrow.
            nextRunTime += _taskRunIntervalMS;
        }
    }

    public long ProcessTask()
    {
        if (System.currentTimeMillis() > nextRunTime)
        {
            if (Run())
            {
                // The next time counts from when the run finished, not from the slot it was due
                // in, so lateness carries into every later run.
                nextRunTime = System.currentTimeMillis() + _taskRunIntervalMS;
            }
            else nextRunTime = System.currentTimeMillis() + _taskRetryDelayMS;
        }

        return nextRunTime;
    }

        // The basic task method
        public boolean Run() { return true; /* true=successful run-nextTime=timestamp+_taskRunIntervalMS, false=failed run-nextTime=timestamp+_taskRetryDelayMS */ }

                public void Stop()
        {
            if (isRunning()) nextRunTime = -1;
        }

        public boolean isRunning() { return (nextRunTime >= 0) ? true : false; }
    
}
