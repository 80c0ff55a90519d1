package com.qualcomm.denali.contextEngineService;

/**
 * The example plugin's compute task.
 */
public class ComputeTask extends DenaliContextEngineRecurringTask {
}
