/*
 * Builds the engine's configuration once in Start and hands plugin enable and disable requests to
 * it. Start runs under the task's own monitor and ends with notifyAll, which wakes threads held in
 * waitForConfiguration once the configuration field is set. The field is assigned before the file
 * is read, so waiters go on even when ReadConfigurationFile fails and no plugins were started.
 * StartHeartbeat separately schedules a repeating wake-up broadcast to AlarmReceiver.
 */
package com.qualcomm.denali.contextEngineService;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.List;

public class DenaliContextEngineTask {

    public final static com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(DenaliContextEngineTask.class.getName());

    private Context context;

    private DenaliContextEngineConfiguration configuration;

    public void Start(DenaliContextEngineService parentService, Context parentContext)
    {
        context = parentContext;

        // make sure the full system is running and ready to go, before making our startup preparations
        if (DeviceReady())
        {
            synchronized (this) {

                configuration = new DenaliContextEngineConfiguration(parentService, context);

                if(configuration.ReadConfigurationFile()) {
                    configuration.StartPlugins();
                }

                notifyAll();

            }
        }

    }

    public void Stop()
    {
    }

    public void OnLowMemory()
    {
    }

    public boolean DeviceReady()
    {
        return true;
    }
    public void StartHeartbeat()
    {
        Intent aIntent = new Intent(this.context,AlarmReceiver.class);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each call, so a
        // second call replaces the alarm rather than adding another.
        PendingIntent pIntent = PendingIntent.getBroadcast(this.context, 0, aIntent,PendingIntent.FLAG_UPDATE_CURRENT );

        AlarmManager aAlarm = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // RTC_WAKEUP wakes the device. The first broadcast is due fifteen minutes from now and
        // then roughly every fifteen minutes, since inexact alarms may be batched.
        aAlarm.setInexactRepeating(AlarmManager.RTC_WAKEUP,
                System.currentTimeMillis() + AlarmManager.INTERVAL_FIFTEEN_MINUTES,
                AlarmManager.INTERVAL_FIFTEEN_MINUTES, pIntent);
    }

    public void enablePlugins(List<String> names) {
        waitForConfiguration();
        configuration.enablePlugins(names);
    }

    public void disablePlugins(List<String> names) {
        waitForConfiguration();
        configuration.disablePlugins(names);
    }

    public void disablePluginsAndDropDatabase(List<String> names) {
        waitForConfiguration();
        configuration.disablePluginsAndDropDatabase(names);
    }

    private void waitForConfiguration() {
        try {
            synchronized (this) {
                while (configuration == null) {
                    wait();
                }
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }
}
