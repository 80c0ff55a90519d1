/*
 * Checks that the boot broadcast starts, and the shutdown broadcast stops, the service for the
 * CONTEXT_SERVICE action in the app's own package, through whichever receiver the app registers
 * for them.
 */
package com.dorrizo.usercontext.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class UserContextServiceStartStopReceiverTest {

    @Test
    public void bootStartsAndShutdownStopsTheConfiguredService() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowApplication shadow = shadowOf(app);

        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        // Broadcasts are delivered on the main looper, so it is idled before the started services
        // are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadow.getNextStartedService();
        assertEquals("com.dorrizo.usercontext.CONTEXT_SERVICE", started.getAction());
        // The start intent is limited to the app's own package.
        assertEquals(app.getPackageName(), started.getPackage());

        app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        shadowOf(Looper.getMainLooper()).idle();
        Intent stopped = shadow.getNextStoppedService();
        assertEquals("com.dorrizo.usercontext.CONTEXT_SERVICE", stopped.getAction());
        // Shutdown only stops the service: no further start is queued.
        assertNull(shadow.getNextStartedService());
    }
}
