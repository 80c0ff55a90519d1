/*
 * Owns one lazily created configuration chain of user, remote and default sources and answers
 * reads through it. getConfiguration delegates to the chain, so a user value beats a remote one
 * and a remote one beats a default. scheduleDailyConfigCheck sets a repeating alarm that
 * broadcasts a config-check action, and onReceive refreshes the chain when it gets that action.
 */
package com.drasano.gimbalproximity.core.config;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

import java.util.concurrent.TimeUnit;

public class ProximityConfigurationManager extends BroadcastReceiver {

    private ConfigurationSource configuration;
    /**
     * volatile lets the double-checked lock in getInstance publish a fully constructed instance to
     * other threads.
     */
    private static volatile ProximityConfigurationManager instance;

    static {
        ProximityPreferences.createLogger(ConfigurationSource.class.getSimpleName());
    }

    public static ProximityConfigurationManager getInstance() {
        if (instance == null) {
            synchronized (ProximityConfigurationManager.class) {
                if (instance == null) {
                    instance = new ProximityConfigurationManager();
                }
            }
        }
        return instance;
    }

    /**
     * Source order sets priority: user preferences first, then the cached remote values, then
     * defaults.
     */
    private ProximityConfigurationManager() {
        CompositeConfiguration inMemoryConfigurableCache = new CompositeConfiguration();
        inMemoryConfigurableCache.addSource(new UserConfiguration());
        inMemoryConfigurableCache.addSource(new RemoteConfiguration());
        inMemoryConfigurableCache.addSource(new DefaultConfiguration());
        configuration = inMemoryConfigurableCache;
    }

    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action is ignored.
        if ("com.drasano.gimbalproximity.acion.ALARM_FOR_CONFIG_CHECK".equals(action)) {
            configuration.refresh();
        }
    }

    /**
     * Returns null when no source in the chain has a value for the key.
     */
    public final <T> T getConfiguration(String key, Class<T> clazz) {
        return configuration.read(key, clazz);
    }

    public static void scheduleDailyConfigCheck() {
        // Dereferences the context from ApplicationHolder, so the application must be registered
        // there before this runs.
        Context applicationContext = ApplicationHolder.getInstance().getContext();
        Intent intent = new Intent();
        intent.setAction("com.drasano.gimbalproximity.acion.ALARM_FOR_CONFIG_CHECK");
        // RTC_WAKEUP: the first run is now, then every 86,400,000 ms. The same request
        // code and intent reuse one PendingIntent, so rescheduling replaces the earlier alarm.
        PendingIntent operation = PendingIntent.getBroadcast(applicationContext, 0, intent, 0);
        ((AlarmManager) applicationContext.getSystemService(Context.ALARM_SERVICE))
                .setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis(), TimeUnit.MILLISECONDS.convert(1, TimeUnit.DAYS), operation);
    }


}
