/*
 * Arms a repeating RTC_WAKEUP alarm that broadcasts an action built from the package name and a
 * MonitorType name. The first firing comes one interval from now, and later firings follow at the
 * same interval.
 */
package com.zalsavo.faar.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.android.util.Clock;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.location.MonitorType;

public class AlarmScheduler {
    static {
        ProximityPreferences.createLogger(AlarmScheduler.class.getName());
    }

    private final AlarmManager alarmManager;
    private final String packageName;
    private final Context context;
    private final Clock clock;

    public AlarmScheduler(Context context, Clock clock) {
        this.context = context;
        this.clock = clock;
        this.alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        this.packageName = context.getPackageName();
    }

    public final void scheduleRepeating(long repeatingDuration, MonitorType monitorType) {
        Intent intent = new Intent();
        intent.setPackage(packageName);
        // For package p and constant X the action is "p.X", and a receiver must register for
        // exactly that string to be triggered.
        intent.setAction(packageName + "." + monitorType.name());
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any matching PendingIntent, so
        // rescheduling the same MonitorType replaces that intent instead of adding a second. Other
        // types get other actions.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_CANCEL_CURRENT);

        // With repeatingDuration 60000 at time T, the first broadcast is at T+60000 and then every
        // 60000 ms.
        long triggerAtTime = clock.currentTimeMillis() + repeatingDuration;
        this.alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, triggerAtTime, repeatingDuration, pendingIntent);
    }
}
