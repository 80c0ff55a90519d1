/*
 * Checks how the battery sensor turns battery broadcasts into a level fraction and a full flag,
 * and that it stops reacting once it stops listening.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BatterySensorImplTest {

    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Idles the main looper so the receiver has handled the broadcast before the caller asserts.
     */
    private void send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A battery change carrying level, scale and charging status extras.
     */
    private static Intent changed(int level, int scale, int status) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, level)
                .putExtra(BatteryManager.EXTRA_SCALE, scale).putExtra(BatteryManager.EXTRA_STATUS, status);
    }

    @Test
    public void levelAndFullStateFollowTheBatteryBroadcastsWhileListening() {
        BatterySensorImpl battery = new BatterySensorImpl(app);
        battery.startListening();
        send(changed(30, 60, BatteryManager.BATTERY_STATUS_DISCHARGING));
        // The level is level divided by scale: 30 / 60 = 0.5.
        assertEquals(0.5f, battery.getBatteryLevel(), 0.0f);
        assertFalse(battery.isBatteryFull());

        // 60 of 60 while charging counts as full.
        send(changed(60, 60, BatteryManager.BATTERY_STATUS_CHARGING));
        assertTrue(battery.isBatteryFull());
        // A low-battery broadcast carries no extras, yet sets the level to 0.1 and clears full.
        send(new Intent(Intent.ACTION_BATTERY_LOW));
        assertEquals(0.1f, battery.getBatteryLevel(), 0.0f);
        assertFalse(battery.isBatteryFull());

        battery.stopListening();
        // After stopListening the same full broadcast leaves the level at 0.1.
        send(changed(60, 60, BatteryManager.BATTERY_STATUS_CHARGING));
        assertEquals(0.1f, battery.getBatteryLevel(), 0.0f);
    }

    @Test
    public void aPluggedInBatteryThatReportsFullIsFull() {
        BatterySensorImpl battery = new BatterySensorImpl(app);
        battery.startListening();
        // Status FULL, at 100 of 100, is reported as full.
        send(changed(100, 100, BatteryManager.BATTERY_STATUS_FULL));
        assertTrue(battery.isBatteryFull());
    }
}
