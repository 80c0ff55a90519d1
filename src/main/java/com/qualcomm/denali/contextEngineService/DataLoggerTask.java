package com.qualcomm.denali.contextEngineService;

/**
 * The example plugin's data logging task.
 */
public class DataLoggerTask extends DenaliContextEngineRecurringTask {
}
