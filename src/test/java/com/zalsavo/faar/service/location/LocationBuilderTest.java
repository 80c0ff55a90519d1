/*
 * Exercises the location builder end to end: a one-shot current-location request that tries the
 * network provider and then GPS, and a background monitor thread that takes a network fix each
 * pass, then waits on an alarm whose interval depends on local hour, battery, a resumed activity
 * and the distance to the nearest matched place. Tests drive it by answering provider requests
 * through the shadow location manager and by reading the next scheduled alarm. Blocking calls run
 * on a separate executor while the test thread answers, and any monitor a test starts must be
 * stopped, which tearDown ensures.
 */
package com.zalsavo.faar.service.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.BatteryManager;
import android.os.Looper;
import android.provider.Settings;

import com.drasano.gimbalproximity.json.mapper.JsonMapperFactory;
import com.zalsavo.faar.protocol.OrganizationPlace;
import com.zalsavo.faar.service.activity.ActivityTracker;
import com.zalsavo.faar.service.location.sensors.ScreenStateMonitor;
import com.zalsavo.faar.service.location.sensors.impl.LocationUpdater;
import com.zalsavo.faar.service.location.sensors.impl.PassiveLocationTracker;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.privateplaces.PrivatePlaceManager;
import com.zalsavo.faar.service.privateplaces.events.PrivatePlaceEventStore;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.service.sensor.PlaceMatcher;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;

import java.lang.reflect.Proxy;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.TimeZone;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class LocationBuilderTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the system location manager: it shows the registered listeners per provider and
     * injects fixes.
     */
    private final ShadowLocationManager locations = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
    private final PrivatePlaceManager privatePlaces = new PrivatePlaceManager();
    private final PlaceProvider organizationPlaces = new PlaceProvider();
    private final ScreenStateMonitor screen = new ScreenStateMonitor(app);
    private final ActivityTracker activities = new ActivityTracker(screen);
    /**
     * Arguments passed to the proxied user manager's addUserListener, possibly from another
     * thread.
     */
    private final List<Object> userListeners = new CopyOnWriteArrayList<Object>();
    /**
     * Listeners already answered, so answer() only fires once a new request has been made.
     */
    private final Set<Object> answered = new HashSet<Object>();
    private final List<LocationEvent> heard = new CopyOnWriteArrayList<LocationEvent>();
    /**
     * Runs getLastFix, which blocks until the builder settles, so the test thread stays free to
     * answer requests.
     */
    private final ExecutorService caller = Executors.newSingleThreadExecutor();
    /**
     * Saved so tearDown can restore the default zone that the zoneAt-based tests change.
     */
    private final TimeZone zone = TimeZone.getDefault();
    /**
     * Snapshot of live threads at construction; monitorIn ignores these, so monitor threads left
     * by earlier tests in the same JVM do not count.
     */
    private final Set<Thread> earlierThreads = new HashSet<Thread>(Thread.getAllStackTraces().keySet());
    private LocationBuilder builder;
    private AirplaneModeController controller;

    /**
     * The user manager is a dynamic proxy that records addUserListener arguments and returns null
     * for every call; heard collects every fix the current location broadcasts.
     */
    private LocationBuilder build(PlaceMatcher matcher) {
        UserManager users = (UserManager) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] { UserManager.class }, (proxy, method, args) -> {
                    if (method.getName().equals("addUserListener")) {
                        userListeners.add(args[0]);
                    }
                    return null;
                });
        builder = new LocationBuilder(app, new UserContextProperties(app), users, new PrivatePlaceEventStore(),
                new OrganizationPlaceEventStore(), privatePlaces, organizationPlaces, activities, matcher);
        builder.getCurrentLocation().addListener(heard::add);
        return builder;
    }

    /**
     * The fix's time is ageMillis before now, so a negative age dates it in the future, newer than
     * any earlier fix.
     */
    private static Location fix(String provider, double lat, float accuracy, long ageMillis) {
        Location location = new Location(provider);
        location.setLatitude(lat);
        location.setLongitude(2.0);
        location.setAccuracy(accuracy);
        location.setTime(System.currentTimeMillis() - ageMillis);
        return location;
    }

    /** Waits, idling the main looper, up to 10 s. */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        // Each turn idles the main looper so posted broadcasts and location callbacks run, then
        // sleeps 5 ms; the assertion fails the test once the deadline has passed.
        long end = System.currentTimeMillis() + 10000L;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5L);
        }
    }

    /** Waits for a new request on the provider and answers it with the fixes. */
    private void answer(String provider, Location... fixes) throws InterruptedException {
        // containsAll is also true for an empty listener list, so this waits until at least one
        // listener not answered before is registered on the provider.
        await(() -> !answered.containsAll(locations.getLocationUpdateListeners(provider)));
        answered.addAll(locations.getLocationUpdateListeners(provider));
        locations.simulateLocation(provider, fixes);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Whether a monitor of this test, not one left by an earlier test, is in one of the states. */
    private boolean monitorIn(Thread.State... states) {
        // getAllStackTraces lists only live threads, and monitor threads are told apart by the
        // LocationMonitor- name prefix.
        return Thread.getAllStackTraces().keySet().stream().anyMatch(t -> !earlierThreads.contains(t)
                && t.getName().startsWith("LocationMonitor-") && Arrays.asList(states).contains(t.getState()));
    }

    private boolean monitorRunning() {
        // Passing every state reduces the check to whether any new monitor thread is alive.
        return monitorIn(Thread.State.values());
    }

    /** Stops the monitor, answering the request of a pass still running. */
    private void stop() throws InterruptedException {
        controller.stop();
        await(() -> {
            // A pass blocked on a network request only ends when it gets a fix, so a fresh fix is
            // injected on every poll until the thread has exited.
            locations.simulateLocation("network", fix("network", 48.0, 40f, 0L));
            return !monitorRunning();
        });
    }

    @After
    public void tearDown() throws InterruptedException {
        // Interrupts a getLastFix call that may still be blocked.
        caller.shutdownNow();
        TimeZone.setDefault(zone);
        // Only tests that called start() set controller.
        if (controller != null) {
            stop();
        }
    }

    @Test
    public void currentLocationTriesNetworkThenGpsAndBroadcastsTheBestAcceptableFix() throws Exception {
        build(place -> false);
        Future<LocationEvent> result = caller.submit(() -> builder.getCurrentLocation().getLastFix());
        // 800 m is too coarse, the 20 m fix is 20 minutes old: neither is acceptable
        answer("network", fix("network", 48.0, 800f, 0L), fix("network", 48.1, 20f, 1200000L));
        // The GPS request comes only after both network fixes were rejected; its fresh 30 m fix is
        // accepted.
        answer("gps", fix("gps", 48.2, 30f, 0L));
        LocationEvent best = result.get(10, TimeUnit.SECONDS);
        assertEquals("gps", best.getProvider());
        assertEquals(48.2, best.getLatitude(), 0.0);
        // The accepted fix is also the first one broadcast to listeners.
        assertEquals(best, heard.get(0));
        // the requester follows the user
        assertEquals(1, userListeners.size());

        LocationEvent near = new LocationEvent(48.3, 2.0, 300f, "network", System.currentTimeMillis());
        // A taken fix is returned and broadcast: 300 m is taken, 600 m returns null and adds
        // nothing, which leaves two heard events.
        assertEquals(near, builder.getCurrentLocation().refineFix(near));
        assertNull(builder.getCurrentLocation().refineFix(new LocationEvent(48.3, 2.0, 600f, "network", System.currentTimeMillis())));
        assertEquals(2, heard.size());
    }

    private AlarmManager alarms() {
        return (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
    }

    private void start() {
        // The builder creates the controller and is passed back to it; the controller is kept so
        // stop() and tearDown can end the monitor.
        controller = builder.createAirplaneModeController(app, builder);
        controller.start();
        // The battery sensor starts after the monitor, so battery broadcasts sent later in a test
        // reach it.
        builder.startBatterySensor();
    }

    /** Answers the pass's network request and returns the alarm interval it ends with. */
    private long pass(double lat) throws InterruptedException {
        // Alarms are compared by identity: a pass counts as over once a different alarm is
        // scheduled.
        Object before = shadowOf(alarms()).peekNextScheduledAlarm();
        answer("network", fix("network", lat, 40f, 0L));
        await(() -> shadowOf(alarms()).peekNextScheduledAlarm() != before);
        // waiting for the alarm
        await(() -> monitorIn(Thread.State.TIMED_WAITING));
        // The interval, in milliseconds, of the alarm this pass scheduled.
        return shadowOf(alarms()).peekNextScheduledAlarm().interval;
    }

    @Test
    public void monitorRefreshesEachIntervalAndTheAlarmWakesItForTheNext() throws Exception {
        build(place -> false);
        start();
        long interval = pass(48.0);
        // 300 s, give or take 15 s.
        assertTrue(interval >= 285000L && interval <= 315000L);
        // Fires the scheduled alarm by hand; pass() below only succeeds if a new network request
        // follows.
        shadowOf(alarms()).fireAlarm(shadowOf(alarms()).peekNextScheduledAlarm());
        // a new request: the alarm woke the monitor for its next pass
        pass(48.5);
        assertTrue(heard.size() >= 2);
    }

    @Test
    public void passiveFixesThatAreRecentAndCloseEnoughAreQueuedAndHandled() throws Exception {
        build(place -> false);
        start();
        pass(48.0);
        Object before = shadowOf(alarms()).peekNextScheduledAlarm();
        // from before the last pass, too coarse, then a fix of its own
        locations.simulateLocation("passive", fix("passive", 47.1, 30f, 60000L), fix("passive", 47.2, 600f, -60000L),
                fix("passive", 47.3, 30f, -60000L));
        // Handling a queued passive fix ends with a new alarm, so the changed alarm shows the
        // fixes were processed.
        await(() -> shadowOf(alarms()).peekNextScheduledAlarm() != before);
        assertTrue(heard.stream().anyMatch(f -> f.getLatitude() == 47.3));
        // Only the pass fix at 48.0 and the fresh 30 m passive fix at 47.3 reach listeners; the 60
        // s old fix and the 600 m one are dropped.
        assertTrue(heard.stream().allMatch(f -> f.getLatitude() == 48.0 || f.getLatitude() == 47.3));
    }

    @Test
    public void aSuspendedPassiveSourceListensAgainOnStart() {
        // Built directly on a location updater, without a builder.
        PassiveLocationTracker passive = new PassiveLocationTracker(new LocationUpdater(app));
        passive.start();
        passive.suspend();
        passive.start();
        // start after suspend registers the passive listener again.
        assertFalse(locations.getLocationUpdateListeners("passive").isEmpty());
    }

    @Test
    public void airplaneModePausesTheMonitorAndTurningItOffStartsIt() throws Exception {
        // Airplane mode is on before the monitor starts, so neither a passive listener nor a
        // monitor thread may appear.
        Settings.System.putInt(app.getContentResolver(), "airplane_mode_on", 1);
        build(place -> false);
        start();
        assertTrue(locations.getLocationUpdateListeners("passive").isEmpty());
        assertTrue(!monitorRunning());

        Settings.System.putInt(app.getContentResolver(), "airplane_mode_on", 0);
        // The setting is changed before the broadcast, and the broadcast's state extra matches it.
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", false));
        pass(48.0);
        assertTrue(!locations.getLocationUpdateListeners("passive").isEmpty());

        Settings.System.putInt(app.getContentResolver(), "airplane_mode_on", 1);
        app.sendBroadcast(new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED).putExtra("state", true));
        // Turning airplane mode back on ends the monitor thread.
        await(() -> !monitorRunning());
    }

    @Test
    public void aResumedActivityAsksForAnImmediateUpdate() throws Exception {
        // Noon local time keeps the day interval for the first pass.
        TimeZone.setDefault(zoneAt(12));
        build(place -> false);
        start();
        pass(48.0);
        activities.setActivity(Robolectric.buildActivity(Activity.class).get());
        // Once an activity is set, the next pass ends with a 100 ms alarm, an immediate update.
        assertEquals(100L, pass(48.1));
        stop();
    }

    /**
     * Runs one pass at the given local hour, optionally after a charging, full battery broadcast,
     * and returns its alarm interval; it stops the monitor so it can be called several times in
     * one test.
     */
    private long firstInterval(int hour, boolean chargedFull) throws InterruptedException {
        TimeZone.setDefault(zoneAt(hour));
        build(place -> false);
        start();
        if (chargedFull) {
            app.sendBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 100)
                    .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));
        }
        long interval = pass(48.0);
        stop();
        return interval;
    }

    /** A zone where the local hour is now the given one. */
    private static TimeZone zoneAt(int hour) {
        // Current UTC hour from epoch milliseconds.
        int utcHour = (int) (System.currentTimeMillis() / 3600000L % 24L);
        // The offset (hour - utcHour + 36) % 24 - 12 always lies in -12..11; for hour 23 at 05 UTC
        // it is (23 - 5 + 36) % 24 - 12 = -6, and GMT-6 is then at 23:00; %+d keeps the sign, as
        // in GMT+3.
        return TimeZone.getTimeZone(String.format("GMT%+d", (hour - utcHour + 36) % 24 - 12));
    }

    @Test
    public void nightHoursStretchTheIntervalUnlessTheBatteryIsChargingAndFull() throws Exception {
        // Each call builds a fresh builder and monitor, one after another.
        long day = firstInterval(12, false);
        long night = firstInterval(23, false);
        long nightCharged = firstInterval(23, true);
        assertTrue(day >= 285000L && day <= 315000L);
        // 23:00 stretches 300 s to 450 s, give or take 15 s; a charging, full battery keeps the
        // day's 300 s.
        assertTrue(night >= 435000L && night <= 465000L);
        assertTrue(nightCharged >= 285000L && nightCharged <= 315000L);
    }

    @Test
    public void theMonitorWaitsUntilTheNearestPlaceCouldBeReached() throws Exception {
        // Organization place 7 lies about 5 km north of the pass fix at 48.0, 2.0.
        organizationPlaces.getPlaces().add(JsonMapperFactory.getMapper().readValue(OrganizationPlace.class,
                "{\"id\":7,\"latitude\":48.045,\"longitude\":2.0}"));
        // Only place 7 is taken by the matcher.
        build(place -> place.getId() == 7L);
        start();
        float[] metres = new float[1];
        // About 5000 m, so at 5.56 m/s about 900 s, truncated to whole seconds and turned into
        // milliseconds.
        Location.distanceBetween(48.0, 2.0, 48.045, 2.0, metres);
        // at the assumed 20 km/h
        long expected = (long) (metres[0] / (20.0 / 3.6)) * 1000L;
        long interval = pass(48.0);
        // The window runs from 16 s below to 15 s above that travel time.
        assertTrue(interval >= expected - 16000L && interval <= expected + 15000L);
    }

    @Test
    public void onUltraLowBatteryOnlyThreeNetworkRoundsAreTriedAndNoGps() throws Exception {
        // A sticky broadcast stays available to receivers registered later, so the builder sees a
        // level of 10 out of 100.
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 10)
                .putExtra(BatteryManager.EXTRA_SCALE, 100));
        build(place -> false);
        Future<LocationEvent> result = caller.submit(() -> builder.getCurrentLocation().getLastFix());
        for (int round = 0; round < 3; round++) {
            // accurate enough to end the round, too old to be taken
            answer("network", fix("network", 48.0, 20f, 600000L));
        }
        // With all three network rounds rejected and no GPS fix given, getLastFix returns null
        // within 3 s and nothing is broadcast.
        assertNull(result.get(3, TimeUnit.SECONDS));
        assertTrue(heard.isEmpty());
    }
}
