/*
 * Listens for the system's time-zone-changed broadcast and asks the given UserManager to sync the
 * time zone; any other action is ignored.
 */
package com.zalsavo.faar.service.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

public class TimeZoneChangeBroadcastReceiver extends BroadcastReceiver {
    private static final Logger log;

    static {
        ProximityPreferences.createLogger(TimeZoneChangeBroadcastReceiver.class.getName());
        log = ProximityPreferences.createLogger(TimeZoneChangeBroadcastReceiver.class.getName());
    }

    private UserManager session;

    public TimeZoneChangeBroadcastReceiver(UserManager session) {
        this.session = session;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        final String action = intent.getAction();
        if (Intent.ACTION_TIMEZONE_CHANGED.equals(action)) {
            try {
                // Any exception is logged at info level and swallowed, so a failed sync cannot
                // escape onReceive.
                session.syncTimeZone();
            } catch (Exception e) {
                log.info("User timezone failed: {}", e.getMessage());
            }
        }
    }
}
