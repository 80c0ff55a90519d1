package com.qualcomm.denali.contextEngineService;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Handler;

import com.qualcomm.denali.cxsinterface.DenaliLocation;

import java.util.Vector;

/**
 * Plugin that logs when the charger is plugged in and unplugged (unix seconds) to
 * ChargingStateTable, while started.
 */
public class ChargingStatePluginImpl implements DenaliContextEnginePlugin {

    private Context context;
    private DenaliDBAdapter dbAdapter;
    private BroadcastReceiver receiver;

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        this.context = context;
        this.dbAdapter = dbAdapter;
        dbAdapter._database.execSQL("CREATE TABLE IF NOT EXISTS ChargingStateTable (timestamp INTEGER, charging INTEGER)");
        dbAdapter.recordComponentVersion(getClass().toString(), "1.0.0a1");
    }

    @Override
    public void setConfig(String[][] config) {
    }

    @Override
    public void start() {
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                DBUtil.insert(dbAdapter._database, "ChargingStateTable", new DBUtil.ContentValue[] {
                        new DBUtil.ContentValue<>("timestamp", System.currentTimeMillis() / 1000L),
                        new DBUtil.ContentValue<>("charging", Intent.ACTION_POWER_CONNECTED.equals(intent.getAction()) ? 1 : 0) });
            }
        };
        IntentFilter filter = new IntentFilter(Intent.ACTION_POWER_CONNECTED);
        filter.addAction(Intent.ACTION_POWER_DISCONNECTED);
        context.registerReceiver(receiver, filter, null, new Handler());
    }

    @Override
    public void stop() {
        context.unregisterReceiver(receiver);
    }

    @Override
    public long process() {
        return -1;
    }

    /**
     * Reads the charge history and works out charging time at a place.
     */
    public static class ChargingStateQueryServiceHelper {

        public static class ChargeState {
            public int nTime;
            public boolean bCharging;
        }

        public static class TimeInterval {
            public int nStartTime;
            public int nEndTime;
        }

        public static class ChargeTime {
            public int nChargingSeconds;
        }

        /** The logged changes in time order; empty when none was logged. */
        public static Vector<ChargeState> CacheChargeStateHistory(DenaliDBAdapter dbAdapter) {
            Vector<ChargeState> history = new Vector<ChargeState>();
            Cursor c = dbAdapter._database.query("ChargingStateTable", new String[] { "timestamp", "charging" },
                    null, null, null, null, "timestamp");
            while (c.moveToNext()) {
                ChargeState s = new ChargeState();
                s.nTime = c.getInt(0);
                s.bCharging = c.getInt(1) != 0;
                history.add(s);
            }
            c.close();
            return history;
        }

        /** From the first to the last logged change; null when there is none. */
        public static TimeInterval GetObservedDataRange(Vector<ChargeState> history) {
            if (history.isEmpty()) return null;
            TimeInterval range = new TimeInterval();
            range.nStartTime = history.firstElement().nTime;
            range.nEndTime = history.lastElement().nTime;
            return range;
        }

        /**
         * Seconds within the range spent charging during visits to the cluster that holds the
         * place; a period still open at the end of the history lasts to the range's end.
         */
        public static ChargeTime CalculateChargeTimeAtPOI(Vector<ChargeState> history, DenaliDBAdapter dbAdapter,
                TimeInterval range, DenaliLocation poi) {
            ChargeTime charge = new ChargeTime();
            int clusterId = CommonUtils.POIToClusterId(dbAdapter, poi);
            if (clusterId < 0) return charge;
            Cursor c = dbAdapter._database.query("VUInferenceEngineDurations", new String[] { "startTime", "endTime" },
                    "clusterId=?", new String[] { Integer.toString(clusterId) }, null, null, null);
            while (c.moveToNext()) {
                int visitStart = Math.max(c.getInt(0), range.nStartTime);
                int visitEnd = Math.min(c.getInt(1), range.nEndTime);
                for (int i = 0; i < history.size(); i++) {
                    if (!history.get(i).bCharging) continue;
                    int from = Math.max(history.get(i).nTime, visitStart);
                    int to = Math.min(i + 1 < history.size() ? history.get(i + 1).nTime : range.nEndTime, visitEnd);
                    if (to > from) charge.nChargingSeconds += to - from;
                }
            }
            c.close();
            return charge;
        }
    }
}
