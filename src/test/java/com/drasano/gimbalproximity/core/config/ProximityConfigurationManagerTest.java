/*
 * Checks that the daily alarm set up by registration refreshes the proximity configuration only
 * when the server reports a new version. Each test resets the library state and starts a fresh
 * backend, and both are undone afterwards. fireAlarm plays the alarm's pending intent and drains
 * the main looper, and interval reads the upload interval the manager currently holds.
 */
package com.drasano.gimbalproximity.core.config;

import static com.ralrelix.proximity.ProximityTestSupport.await;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.drasano.backend.StandInServer;
import com.ralrelix.proximity.ProximityTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

@RunWith(RobolectricTestRunner.class)
public class ProximityConfigurationManagerTest {

    private static final String INTERVAL = "proximity-sightings-upload-interval";

    private Application app;
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        app = ProximityTestSupport.reset();
        server = StandInServer.start();
    }

    @After
    public void tearDown() throws Exception {
        ProximityTestSupport.reset();
        server.stop();
    }

    /** Fires the daily alarm that registration scheduled, as the platform would. */
    private void fireAlarm() throws Exception {
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        // Asserting INTERVAL_DAY checks that the next scheduled alarm is the repeating daily one;
        // idling the main looper afterwards runs whatever the pending intent posted to the main
        // thread.
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
        alarm.operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private int interval() {
        return ProximityConfigurationManager.getInstance().getConfiguration(INTERVAL, Integer.class);
    }

    @Test
    public void dailyAlarmFetchesTheConfigurationWhenItsVersionChanged() throws Exception {
        server.setConfiguration("7", 45);
        ProximityTestSupport.register(app, "app-one");
        // 300 is the interval held before any fetch, even though the server already offers version
        // 7 with 45.
        assertEquals(300, interval());

        fireAlarm();
        // The stored version is awaited because it is what the later same-version alarm is
        // compared against; once it reads 7 the interval must already be 45.
        await("version 7", () -> "7".equals(ProximityConfigurationManager.getInstance()
                .getConfiguration("proximity-current-version", String.class)));
        assertEquals(45, interval());

        // Same version: nothing is fetched.
        server.setConfiguration("7", 90);
        fireAlarm();
        // There is no state change to await when nothing should happen, so a fixed half-second
        // pause gives a wrongly started fetch time to land before the interval is checked.
        Thread.sleep(500);
        assertEquals(45, interval());

        server.setConfiguration("8", 120);
        fireAlarm();
        await("version 8", () -> interval() == 120);
    }
}
