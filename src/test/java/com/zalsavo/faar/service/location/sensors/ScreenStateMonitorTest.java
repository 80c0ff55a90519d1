package com.zalsavo.faar.service.location.sensors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ScreenStateMonitorTest {

    @Test
    public void screenBroadcastsSetTheStateAndTellTheListeners() {
        Application app = RuntimeEnvironment.getApplication();
        ScreenStateMonitor screen = new ScreenStateMonitor(app);
        AtomicInteger changes = new AtomicInteger();
        screen.addListener(changes::incrementAndGet);
        assertTrue(screen.isScreenOn());

        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(screen.isScreenOn());
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(screen.isScreenOn());
        assertEquals(2, changes.get());
    }
}
