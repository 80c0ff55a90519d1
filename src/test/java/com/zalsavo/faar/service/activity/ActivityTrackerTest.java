/*
 * Checks that the activity tracker hands its current activity to every registered listener when
 * the activity is set and on each screen broadcast, that a listener throwing an exception does not
 * stop the later ones, and that the screen state decides whether the activity counts as alive.
 */
package com.zalsavo.faar.service.activity;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.zalsavo.faar.service.location.sensors.ScreenStateMonitor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ActivityTrackerTest {

    @Test
    public void listenersGetTheActivityWhenSetAndOnScreenChanges() {
        Context context = RuntimeEnvironment.getApplication();
        ActivityTracker tracker = new ActivityTracker(new ScreenStateMonitor(context));
        List<Activity> seen = new ArrayList<Activity>();
        tracker.register(activity -> {
            throw new IllegalStateException("a failing listener is skipped");
        });
        tracker.register(seen::add);
        Activity activity = Robolectric.buildActivity(Activity.class).create().resume().get();

        tracker.setActivity(activity);
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // Broadcasts are delivered on the main looper, so it is idled before the state is checked.
        shadowOf(getMainLooper()).idle();
        assertFalse(tracker.isActivityAlive());
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        shadowOf(getMainLooper()).idle();

        // Three entries: one for setActivity and one for each of the off and on broadcasts, all
        // reaching the second listener despite the first one throwing.
        assertEquals(Arrays.asList(activity, activity, activity), seen);
        assertTrue(tracker.isActivityAlive());
    }
}
