/*
 * Runs the context engine under Robolectric and checks its service start, plugin configuration,
 * worker thread and alarm rounds. It also covers the position and wifi loggers, the example plugin
 * and the database adapter's component records. Most tests start the engine without a service
 * through the Engine helper and feed it platform broadcasts or location fixes. They read results
 * back from the engine's database or position log after draining its thread. Plugin calls and
 * settings changes run on the engine thread, and the @After method stops any started engine.
 */
package com.qualcomm.denali.contextEngineService;

import static com.qualcomm.denali.contextEngineService.Engine.PKG;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.wifi.WifiManager;
import android.os.Looper;

import com.zalsavo.faar.service.location.LocationListener;
import com.zalsavo.gojira.denali.location.LocationFactoryFaarImpl;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowService;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DenaliContextEngineServiceTest {

    private static final long MIN = 60000L;

    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Shared across tests; fixes handed to it reach whichever position logger is registered.
     */
    private final LocationListener forwarder = LocationFactoryFaarImpl.getForwarder();
    private DenaliContextEngineService service;

    /** As the platform does, startForeground with id 0 leaves the service in the background. */
    @Implements(Service.class)
    public static class ForegroundIdZero extends ShadowService {
        @Implementation
        protected void startForeground(int id, Notification notification) throws Exception {
            // Any nonzero id still goes to the default shadow, so only id 0 skips it.
            if (id != 0) super.startForeground(id, notification);
        }
    }

    @After
    public void stopEngine() throws Exception {
        // service stays null in the test that only opens the database adapter.
        if (service != null) Engine.stop(service);
    }

    @Test
    @Config(shadows = ForegroundIdZero.class)
    public void startsAsServiceWithEveryConfiguredPlugin() throws Exception {
        // Unlike Engine.start, this goes through the service's onCreate, with the shadow keeping
        // an id-0 startForeground in the background.
        service = Robolectric.buildService(DenaliContextEngineService.class).create().get();
        Engine.drain(service);
        for (String name : Engine.PLUGINS) {
            assertEquals(PKG + name, service.getPlugin(PKG + name).getClass().getName());
        }
        // onBind hands back a LocalBinder whose getService is this same instance.
        assertSame(service, ((DenaliContextEngineService.LocalBinder) service.onBind(new Intent())).getService());
    }

    @Test
    public void pluginsFollowTheirPreferenceAndDropDatabaseStartsAfresh() throws Exception {
        service = Engine.start(app);
        // Fixes start ten hours back and are an hour apart, well beyond the 30-minute spacing the
        // position logger skips.
        long t = System.currentTimeMillis() - 600 * MIN;
        service.disablePlugins(Collections.singletonList(PKG + "PositionLogger"));
        Engine.drain(service);
        forwarder.onLocation(Engine.fix(48.1, 11.5, t));
        // With the logger disabled, the fix leaves the log empty.
        assertEquals(0, Engine.log(app).size());

        service.enablePlugins(Collections.singletonList(PKG + "PositionLogger"));
        Engine.drain(service);
        forwarder.onLocation(Engine.fix(48.1, 11.5, t + 60 * MIN));
        assertEquals(1, Engine.log(app).size());

        Engine.scan(service, Engine.ap("aa:aa", "home", -40), Engine.ap("bb:bb", "cafe", -70));
        // One scan row for each of the two access points.
        assertEquals(2, Engine.count(app, "WifiScanTable", null));
        Object wifiLogger = service.getPlugin(PKG + "WifiLogger");
        service.disablePluginsAndDropDatabase(Collections.singletonList(PKG + "WifiLogger"));
        Engine.drain(service);
        assertEquals(0, Engine.count(app, "WifiScanTable", null));
        // After the drop, getPlugin no longer returns the earlier instance.
        assertTrue(service.getPlugin(PKG + "WifiLogger") != wifiLogger);
        // one position logger after the restart: one record per fix
        forwarder.onLocation(Engine.fix(48.1, 11.5, t + 120 * MIN));
        // The third fix adds one record, not two, so the restart left a single position logger on
        // the forwarder.
        assertEquals(2, Engine.log(app).size());
    }

    @Test
    public void runOnDenaliThreadRunsInOrderOnTheEngineThread() throws Exception {
        service = Engine.start(app);
        List<String> ran = new ArrayList<String>();
        for (int i = 1; i <= 3; i++) {
            final int n = i;
            service.runOnDenaliThread(() -> ran.add(Thread.currentThread().getName() + n));
        }
        Engine.drain(service);
        // All three ran on the engine thread, whose name is the expected prefix, and in the order
        // they were posted.
        assertEquals(Arrays.asList("Denali1", "Denali2", "Denali3"), ran);
    }

    @Test
    public void alarmRoundProcessesThePluginsAndSetsTheNextAlarm() throws Exception {
        String action = app.getPackageName() + ".com.qualcomm.denali.ContextEngineService.ProcessPlugins";
        ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
        service = Engine.start(app);
        // Starting the engine runs one round, which already schedules an alarm.
        assertNotNull(alarms.getNextScheduledAlarm()); // set by the round at start
        WifiLogger wifiLogger = (WifiLogger) service.getPlugin(PKG + "WifiLogger");
        // 1800000 ms is 30 minutes, the offset the next alarm is checked against.
        Engine.onDenali(service, () -> { wifiLogger.setConfig(new String[][] { { "logIntervalMS", "1800000" } }); return null; });
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setScanResults(Collections.singletonList(Engine.ap("aa:aa", "home", -40)));

        long before = System.currentTimeMillis();
        // Delivers the alarm's action as a fired alarm would, starting a processing round.
        Engine.broadcast(app, new Intent(action));
        Engine.drain(service);
        long after = System.currentTimeMillis();
        shadowOf(Looper.getMainLooper()).idle(); // Android reports the scan the round started
        Engine.drain(service);
        assertEquals(1, Engine.count(app, "WifiScanTable", null));
        // ... and the next round is half an hour on
        ShadowAlarmManager.ScheduledAlarm next = alarms.getNextScheduledAlarm();
        // The bounds allow for time spent in the round: the trigger must fall 30 minutes after
        // some instant between before and after.
        assertTrue(next.getTriggerAtMs() >= before + 30 * MIN && next.getTriggerAtMs() <= after + 30 * MIN);
        assertEquals(action, shadowOf(next.operation).getSavedIntent().getAction());
    }

    @Test
    public void positionLoggerLogsSpacedFixesAndTruncatesToItsWindow() throws Exception {
        service = Engine.start(app);
        long now = System.currentTimeMillis();
        // Twenty-six days back, this fix is still logged now but falls outside the 25-day window
        // set below.
        forwarder.onLocation(Engine.fix(47.0, 8.0, now - 26 * 24 * 60 * MIN));
        forwarder.onLocation(Engine.fix(48.1, 11.5, now - 60 * MIN));
        forwarder.onLocation(Engine.fix(48.2, 11.6, now - 50 * MIN)); // within 30 min: skipped
        forwarder.onLocation(Engine.fix(48.3, 11.7, now - 25 * MIN));
        List<PositionLocation> log = Engine.log(app);
        assertEquals(3, log.size());
        // The logged provider is not the plain "gps" that Engine.fix gives, so the logger writes
        // its own provider string.
        assertEquals("gps-faar", log.get(1).location().getProvider());
        assertEquals(48.3, log.get(2).location().getLatitude(), 1e-9);
        // The logged time is the fix's own time, not the time it was handed in.
        assertEquals(now - 25 * MIN, log.get(2).location().getTime());

        PositionLogger logger = (PositionLogger) service.getPlugin(PKG + "PositionLogger");
        // 2160000000 / 86400000 = 25 days. Setting that window truncates the log at once and drops
        // the 26-day-old fix.
        Engine.onDenali(service, () -> { logger.setConfig(new String[][] { { "fileTimeWindow", "2160000000" } }); return null; }); // 25 days, beyond the int range
        log = Engine.log(app);
        assertEquals(2, log.size());
        assertEquals(48.1, log.get(0).location().getLatitude(), 1e-9);
    }

    @Test
    public void wifiLoggerLogsScansAndConnectionsAndTrimsOldRows() throws Exception {
        service = Engine.start(app);
        Engine.scan(service, Engine.ap("aa:aa", "home", -40), Engine.ap("bb:bb", "cafe", -70));
        Engine.scan(service, Engine.ap("aa:aa", "home-5G", -45));
        // The aa:aa entry of the second scan leaves WifiTable at two rows, and that row now
        // carries the newer SSID.
        assertEquals(2, Engine.count(app, "WifiTable", null));
        assertEquals(1, Engine.count(app, "WifiTable", "bssid='aa:aa' AND ssid='home-5G'"));
        // One scan row per access point per scan: 2 + 1 = 3.
        assertEquals(3, Engine.count(app, "WifiScanTable", null));
        assertEquals(2, Engine.count(app, "WifiScanTable", "scanLevel IN (-40,-45)"));

        Engine.network(service, "bb:bb");
        // bb:bb was the second access point listed by the first scan, and the test expects infoRow
        // 2 for it.
        assertEquals(1, Engine.count(app, "WifiConnectionTable", "infoRow=2"));
        Engine.network(service, null);
        Engine.network(service, null);    // nothing connected: ignored
        Engine.network(service, "cc:cc"); // never scanned: ignored
        // Only the first connection made a row; the two disconnections and the unknown BSSID added
        // none.
        assertEquals(1, Engine.count(app, "WifiConnectionTable", null));
        assertEquals(1, Engine.count(app, "DataLoggerInfoTable", "component_name='WifiLogger' AND timestamp>0"));

        // Scan timestamps are stored in seconds; this one is 31 days old.
        long old = System.currentTimeMillis() / 1000L - 31 * 86400L;
        android.database.sqlite.SQLiteDatabase db = app.openOrCreateDatabase("Denali", 0, null);
        db.execSQL("UPDATE WifiScanTable SET scanTimestamp=? WHERE scanLevel=-70", new Object[] { old });
        db.close();
        WifiLogger wifiLogger = (WifiLogger) service.getPlugin(PKG + "WifiLogger");
        Engine.onDenali(service, () -> {
            // -1 makes the truncation due on this process call.
            wifiLogger.setConfig(new String[][] { { "LogTruncateRunTimeMS", "-1" } });
            return wifiLogger.process();
        });
        assertEquals(2, Engine.count(app, "WifiScanTable", null));
        // Only the back-dated -70 row was trimmed.
        assertEquals(0, Engine.count(app, "WifiScanTable", "scanLevel=-70"));
    }

    @Test
    public void examplePluginRunsBothTasksWhenDue() throws Exception {
        service = Engine.start(app);
        ExamplePluginImpl example = (ExamplePluginImpl) service.getPlugin(PKG + "ExamplePluginImpl");
        long before = System.currentTimeMillis();
        // as started: the data logger's next half-hour slot comes first
        long slot = Engine.onDenali(service, example::process);
        assertTrue(slot > before && slot <= before + 30 * MIN);
        long next = Engine.onDenali(service, () -> {
            example.stop();
            // Stopping and restarting around these settings lets process run both tasks now.
            example.setConfig(new String[][] { { "dataLoggerRunTime", "-1" }, { "computeRunTime", "-1" } });
            example.start();
            return example.process();
        });
        // both ran: the data logger is due again in 30 minutes, the compute task in a day
        assertTrue(next >= before + 30 * MIN && next <= System.currentTimeMillis() + 30 * MIN);
        // A second process call with nothing due returns the same next time.
        assertEquals(next, (long) Engine.onDenali(service, example::process));
    }

    @Test
    public void examplePluginTakesNewSettingsWhileRunning() throws Exception {
        service = Engine.start(app);
        ExamplePluginImpl example = (ExamplePluginImpl) service.getPlugin(PKG + "ExamplePluginImpl");
        long before = System.currentTimeMillis();
        long next = Engine.onDenali(service, () -> {
            // 3600000 ms is one hour; set without a restart, the new interval already decides the
            // next due time.
            example.setConfig(new String[][] { { "dataLoggerRunTime", "-1" }, { "dataLoggerIntervalMS", "3600000" }, { "computeRunTime", "-1" } });
            return example.process();
        });
        // both ran at once: the data logger is due again in the new hour
        assertTrue(next >= before + 60 * MIN);
    }

    @Test
    public void componentTimestampIsRecordedAndNotified() {
        List<String> changed = new ArrayList<String>();
        // The adapter takes a listener for component changes, and changed::add records each name
        // it reports.
        DenaliDBAdapter db = new DenaliDBAdapter(app, changed::add).open();
        db.recordComponentVersion("WifiLogger", "1.0.0a2");
        db.updateComponentTimestamp("WifiLogger", 1700000000L);
        assertEquals(1700000000, db.getComponentTimestamp("WifiLogger"));
        // Across both calls the listener fired exactly once, for WifiLogger.
        assertEquals(Collections.singletonList("WifiLogger"), changed);
        db.close();
    }

    @Test
    public void configLinesForMissingOrDisabledClassesStartNothing() throws Exception {
        // The archive's config lists a comment line, a class that does not exist, WifiLogger
        // marked disabled and the example plugin enabled. PositionLogger is not listed at all.
        File apk = File.createTempFile("denali", ".apk"); // the app's asset, which wins over the shipped file
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(apk))) {
            zip.putNextEntry(new ZipEntry("assets/properties/denalicontextengine.cfg"));
            zip.write(("; test\n" + PKG + "NoSuchPlugin,enabled\n" + PKG + "WifiLogger,disabled\n" + PKG + "ExamplePluginImpl,enabled\n").getBytes());
        }
        AssetManager assets = new AssetManager();
        assets.addAssetPath(apk.getPath());
        // getApplicationContext returns the wrapper itself, so the engine reads the custom assets
        // even through the application context.
        service = Engine.start(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public AssetManager getAssets() {
                return assets;
            }
        });
        // A missing class, a disabled line and an unlisted plugin all leave getPlugin null.
        assertNull(service.getPlugin(PKG + "NoSuchPlugin"));
        assertNull(service.getPlugin(PKG + "WifiLogger"));
        assertNull(service.getPlugin(PKG + "PositionLogger"));
        assertNotNull(service.getPlugin(PKG + "ExamplePluginImpl"));
        // disabling the class that never loaded reconfigures the rest
        service.disablePlugins(Collections.singletonList(PKG + "NoSuchPlugin"));
        Engine.drain(service);
        // The reconfiguration that disablePlugins starts still brings the example plugin back.
        assertNotNull(service.getPlugin(PKG + "ExamplePluginImpl"));
        apk.delete();
    }
}
