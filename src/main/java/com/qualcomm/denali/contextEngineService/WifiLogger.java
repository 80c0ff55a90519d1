/*
 * Logs Wi-Fi scans and connections into three tables and periodically trims old rows. A
 * WifiEventListener, registered with the Wi-Fi manager in start, records each scan result in
 * WifiScanTable after inserting or updating its BSSID and SSID in WifiTable. It also records each
 * connection in WifiConnectionTable: a row is inserted on connect, and its end time is updated on
 * disconnect. The main recurring task triggers a scan every logIntervalMS, while the inner
 * truncateTask deletes rows older than logTimeWindow seconds. Start, Stop and ProcessTask drive
 * both tasks together. init must precede start, because it creates the listener, seeds the
 * settings and recreates the tables when the stored version differs.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.wifi.ScanResult;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiListener;
import com.qualcomm.denali.contextEngineService.dataAbstraction.WifiManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WifiLogger extends DenaliContextEngineRecurringTask
        implements DenaliContextEnginePlugin {

    public static final String COMPONENT_NAME = "WifiLogger";
    public static final Logger privateLogger = ProximityPreferences
            .createLogger(WifiLogger.class.getName());
    /**
     * Setting name to integer value; logTimeWindow is read at each truncation, the other keys only
     * by applyConfig.
     */
    private final Map<String, Integer> settings;
    // Database interface
    private DenaliDBAdapter dbAdapter;

    public WifiLogger() {
        this.settings = new HashMap<String, Integer>();
        // The main task's run-time parameter is fixed here; applyConfig never changes it.
        this._taskRunTimeParam = -1;
    }

    /**
     * Runs as the scan trigger and receives the Wi-Fi callbacks; results from a started scan
     * arrive later through onScanResultsAvailable.
     */
    private final class WifiEventListener implements WifiListener,
            Runnable {
        /**
         * A null value means no connection is being tracked; connectionStartTime is in seconds.
         */
        private String connectedBssid; // Bssid of the current connection (if it exists)
        private long connectionStartTime;

        @Override
        public final void run() {
            WifiManager.theWifiManager().startScan();
        }

        /**
         * Writes nothing unless the connected BSSID already has a WifiTable row. CONNECTED inserts
         * a row whose end is now; any other state updates the row matched by infoRow and
         * connectionStart. Example: connect at 1000 s, disconnect at 1600 s gives a row first
         * ending at 1000, then at 1600.
         */
        private void recordConnectionEvent(NetworkState state) {
            Cursor c = dbAdapter._database.query(true, "WifiTable",
                    new String[] { "rowid" }, "bssid= ?", new String[] { connectedBssid },
                    null, null, null, null);
            c.moveToFirst();
            // An empty cursor is after last once moved to first, so unknown BSSIDs are skipped.
            if (!c.isAfterLast()) {
                ContentValues values = new ContentValues();
                values.put("infoRow", c.getInt(0));

                values.put("connectionStart", connectionStartTime);
                long nEndTime = java.lang.System.currentTimeMillis() / 1000L;
                values.put("connectionEnd", nEndTime);
                values.put("connectionStartTow", CommonUtils.GetTOW(connectionStartTime));
                values.put("connectionEndTow", CommonUtils.GetTOW(nEndTime));
                try {
                    if (state == NetworkState.CONNECTED) {
                        dbAdapter._database.insert(
                                "WifiConnectionTable", null, values);
                    } else {
                        dbAdapter._database.update("WifiConnectionTable",
                                values, "infoRow =" + c.getInt(0) + " AND " + "connectionStart"
                                        + "= " + connectionStartTime, null);
                    }
                } catch (SQLiteException e) {
                    // A failed write only loses this connection event.
                }
                // Updated even when the write failed.
                dbAdapter.updateComponentTimestamp(COMPONENT_NAME,
                        java.lang.System.currentTimeMillis() / 1000L);
            }
            c.close();
        }

        @Override
        public final void onNetworkStateChanged(NetworkState state, String bssid) {


            // A null BSSID and a repeat event for the tracked BSSID are ignored. A new BSSID first
            // closes the previous connection, then starts tracking the new one.
            if (state == NetworkState.CONNECTED) {
                if (bssid == null)
                    return;
                if (connectedBssid != null && connectedBssid.equals(bssid))
                    return;
                if (connectedBssid != null) {
                    recordConnectionEvent(NetworkState.DISCONNECTED);
                }
                connectedBssid = bssid;
                connectionStartTime = java.lang.System.currentTimeMillis() / 1000L;
            } else if ((state == NetworkState.DISCONNECTED)
                    && connectedBssid == null) {
                return;
            }

            recordConnectionEvent(state);

            // Cleared only after recording, because the update needs the BSSID to find the row.
            if (state == NetworkState.DISCONNECTED) {
                connectedBssid = null;
            }
        }

        @Override
        public final void onScanResultsAvailable(List<ScanResult> results) {
            if (results != null) {
                long nNow = java.lang.System.currentTimeMillis() / 1000L;
                for (ScanResult r : results) {
                    Cursor c = dbAdapter._database.query(true,
                            "WifiTable", new String[] { "rowid",
                                    "ssid" }, "bssid= ?", new String[] { r.BSSID },
                            null, null, null, null);
                    c.moveToFirst();
                    if (!c.isAfterLast()) {
                        int cSSID = c.getColumnIndex("ssid");
                        String sStoredSSID = c.getString(cSSID);

                        // A changed SSID for a known BSSID overwrites the stored name, keeping one
                        // WifiTable row per BSSID.
                        if (0 != sStoredSSID.compareTo(r.SSID)) {
                            ContentValues values = new ContentValues();
                            values.put("bssid", r.BSSID);
                            values.put("ssid", r.SSID);
                            dbAdapter._database.update(
                                    "WifiTable", values,
                                    "rowid =" + c.getInt(0), null);
                        }
                    } else {
                        DBUtil.insert(dbAdapter._database, "WifiTable",
                                new DBUtil.ContentValue[] {
                                new DBUtil.ContentValue<>("bssid", r.BSSID),
                                new DBUtil.ContentValue<>("ssid", r.SSID) });
                        // Re-queried after the insert to obtain the new rowid that the scan row
                        // references.
                        c.close();
                        c = dbAdapter._database.query(true, "WifiTable",
                                new String[] { "rowid" }, "bssid= ?",
                                new String[] { r.BSSID }, null, null, null, null);
                        c.moveToFirst();
                    }

                    DBUtil.insert(dbAdapter._database, "WifiScanTable",
                            new DBUtil.ContentValue[] {
                            new DBUtil.ContentValue<>("infoRow", c.getInt(0)),
                            new DBUtil.ContentValue<>("scanTimestamp", nNow),
                            new DBUtil.ContentValue<>("scanLevel", r.level),
                            new DBUtil.ContentValue<>("scanTimestampTow", CommonUtils.GetTOW(nNow)) });
                    c.close();
                }
            }
            dbAdapter.updateComponentTimestamp(WifiLogger.COMPONENT_NAME,
                    java.lang.System.currentTimeMillis() / 1000L);
        }

    }

    /**
     * Only requests a scan and always reports success, because the results are written by the
     * listener callback.
     */
    @Override
    public boolean Run() {
        this.listener.run();
        return true;
    }

    /**
     * nTrim is now in seconds minus logTimeWindow; with the default 2592000 s (30 days) and now at
     * 3000000 s, rows before 408000 s are deleted. Connections are judged by their end time.
     */
    private final DenaliContextEngineRecurringTask truncateTask = new DenaliContextEngineRecurringTask() {

        @Override
        public final boolean Run() {
            java.util.Date d = new java.util.Date();
            long nTrim = d.getTime()
                    / 1000L
                    - settings.get("logTimeWindow");

            dbAdapter._database.delete("WifiScanTable", String
                    .format("%s < %d", "scanTimestamp", nTrim), null);

            dbAdapter._database
                    .delete("WifiConnectionTable",
                            String.format("%s < %d", "connectionEnd",
                                    nTrim), null);

            return true;
        }

    };

    private WifiEventListener listener;

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        this.listener = new WifiEventListener();

        this.settings.put("logIntervalMS", 1800000);
        this.settings.put("logTimeWindow", 2592000);
        this.settings.put("LogTruncateRunTimeMS", 0);
        this.settings.put("LogTruncateIntervalMS", 86400000);
        // These defaults are replaced by applyConfig from the settings map at the end of init.
        this.truncateTask._taskRunIntervalMS = 86400000L;
        this.truncateTask._taskRunTimeParam = 0;

        this.dbAdapter = dbAdapter;
        String version = this.dbAdapter.getComponentVersion(COMPONENT_NAME);
        // A missing or different stored version drops and recreates all three tables, discarding
        // earlier logs.
        if(version == null || !version.equals("1.0.0a2")){
            try {			
        		DBUtil.recreate(this.dbAdapter._database,
                        "WifiTable", DenaliContextEngineConstants.WifiInfoTableSchema);
                DBUtil.recreate(this.dbAdapter._database, "WifiScanTable",
                        DenaliContextEngineConstants.WifiScanTableSchema);
                DBUtil.recreate(this.dbAdapter._database,
                        "WifiConnectionTable", DenaliContextEngineConstants.WifiConnectionTableSchema);
            } catch (SQLiteException e) {
                // Keep going with the existing tables.
            }
        }

        this.dbAdapter.recordComponentVersion(this.COMPONENT_NAME, "1.0.0a2");


        applyConfig();
    }

    @Override
    public void setConfig(String[][] NvPairs) {
        int nLen = NvPairs.length;
        for (int i = 0; i < nLen; i++) {
            this.settings.put(NvPairs[i][0].trim(),
                    Integer.valueOf(NvPairs[i][1].trim()));
        }
        if (nLen > 0) {
            applyConfig();
        }
    }

    /**
     * logTimeWindow is not applied here; truncateTask reads it from settings on each run, so a
     * change needs no restart.
     */
    private void applyConfig() {
        this._taskRunIntervalMS = this.settings.get("logIntervalMS");
        this.truncateTask._taskRunIntervalMS = this.settings
                .get("LogTruncateIntervalMS");
        this.truncateTask._taskRunTimeParam = this.settings
                .get("LogTruncateRunTimeMS");

        if (isRunning()) {
            Stop();
            Start();
        }
    }

    /**
     * Overridden so the scan task and truncateTask always start and stop together.
     */
    @Override
    public void Start() {
        super.Start();
        truncateTask.Start();
    }

    @Override
    public void Stop() {
        super.Stop();
        truncateTask.Stop();
    }

    /**
     * Reports the smaller of the two tasks' base ProcessTask values.
     */
    @Override
    public long ProcessTask() {
        return Math.min(super.ProcessTask(), truncateTask.ProcessTask());
    }

    @Override
    public void start() {
        // The listener is registered before scheduling and unregistered only after stopping, so no
        // callback is missed while scans run.
        WifiManager.theWifiManager().registerListener(this.listener);
        Start();
    }

    @Override
    public void stop() {
        Stop();
        WifiManager.theWifiManager().unregisterListener(this.listener);
    }

    @Override
    public long process() {
        return ProcessTask();
    }

}
