/*
 * Turns the system airplane-mode broadcast into one of the two AirplaneModeListener calls, chosen
 * by the broadcast's boolean extra.
 */
package com.zalsavo.faar.service.location.airplane;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zalsavo.faar.service.location.AirplaneModeListener;

/**
 * Passes the system airplane-mode broadcast on: extra "state" true is airplane mode on.
 */
public class AirplaneModeBroadcastReceiver extends BroadcastReceiver {

    private final AirplaneModeListener listener;

    public AirplaneModeBroadcastReceiver(AirplaneModeListener listener) {
        this.listener = listener;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        // A missing "state" extra reads as false, so such a broadcast is reported as a change, not
        // as airplane mode on.
        if (intent.getBooleanExtra("state", false)) {
            listener.onAirplaneModeOn();
        } else {
            listener.onAirplaneModeChanged();
        }
    }
}
