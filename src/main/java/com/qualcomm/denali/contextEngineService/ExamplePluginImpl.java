/*
 * Shows a plugin that keeps its settings in a ContentValues map and drives two scheduled tasks
 * from it. init fills in default settings, records the plugin version in the database and creates
 * both tasks, so it must run before start, stop, setConfig or process. start copies the interval,
 * run-time and retry settings onto each task before starting it. setConfig overrides settings and
 * restarts the tasks if either is running. process lets both tasks act and returns the smaller of
 * their two results.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * An example plugin implementation.
 */
public class ExamplePluginImpl implements DenaliContextEnginePlugin{
    public final static com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(ExamplePluginImpl.class.getName());
    /**
     * Class.toString puts "class " before the full name, and that whole string is the component
     * name stored in the database.
     */
    private final String className = this.getClass().toString();
    private final ContentValues config = new ContentValues();

    private DenaliDBAdapter dbAdapter;
    private DataLoggerTask dataLoggerTask;
    private ComputeTask computeTask;

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        // initialize the configuration data with default values
        config.put("computeIntervalMS", 86400000);
        config.put("computeRunTime", 0);
        config.put("computeRetryIntervalMS", 120000);

        config.put("dataLoggerIntervalMS", 1800000);
        config.put("dataLoggerRunTime", 0);
        config.put("dataLoggereRetryIntervalMS", 120000);
        this.dbAdapter = dbAdapter;

        this.dbAdapter.recordComponentVersion(className, "1.0.0a1");

        // create new pointers to our tasks
        dataLoggerTask = new DataLoggerTask();
        computeTask = new ComputeTask();
    }

    @Override
    public void start() {
        // get the configuration settings

        // configure dataLoggerTask
        dataLoggerTask._taskRunIntervalMS = config.getAsInteger("dataLoggerIntervalMS");
        dataLoggerTask._taskRunTimeParam = config.getAsInteger("dataLoggerRunTime");
        dataLoggerTask._taskRetryDelayMS = config.getAsInteger("dataLoggereRetryIntervalMS");

        // start dataLoggerTask
        dataLoggerTask.Start();

        // configure computeTask
        computeTask._taskRunIntervalMS = config.getAsInteger("computeIntervalMS");
        computeTask._taskRunTimeParam = config.getAsInteger("computeRunTime");
        computeTask._taskRetryDelayMS = config.getAsInteger("computeRetryIntervalMS");

        // start computeTask
        computeTask.Start();
    }

    @Override
    public void stop() {
        // stop the dataLoggerTask
        dataLoggerTask.Stop();

        // stop the computeTask
        computeTask.Stop();
    }

    @Override
    public void setConfig(String[][] configData) {
        // Set configuration data
        for (String[] kv : configData) {
            // Each entry needs at least a key and a value, and any further elements are ignored.
            // Values are stored as trimmed strings that replace the integer defaults, and start
            // reads them back with getAsInteger.
            config.put(kv[0].trim(), kv[1].trim());
        }

        // if we're already running, simply stop, reconfigure, and start for now
        if (dataLoggerTask.isRunning() || computeTask.isRunning()) {
            stop();
            start();
        }
    }

    @Override
    public long process() {
        // Both tasks are processed on every call; if they return 1000 and 5000, the plugin returns
        // 1000.
        return Math.min(dataLoggerTask.ProcessTask(), computeTask.ProcessTask());
    }

}
