/*
 * Answers queries for the Wi-Fi access points most often scanned or most often connected to,
 * counted from the tables the Wi-Fi logger fills. Both public queries go through
 * queryAccessPoints, which builds a grouped count over the scan or connection table. That count
 * can be limited to visits at one place by joining VUInferenceEngineDurations, and to a time
 * window through the stored time-of-week columns. Each counted row is then resolved to its BSSID
 * and SSID in WifiTable. Of the plugin methods only init has an effect, storing the database
 * adapter.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.WIFIAccessPointsQueryInterface;
import com.qualcomm.denali.cxsinterface.WifiAccessPointsQueryResult;

public class WIFIAccessPointsQueryImpl implements
        DenaliContextEnginePlugin, WIFIAccessPointsQueryInterface {

    public static final Logger privateLogger = ProximityPreferences
            .createLogger(WIFIAccessPointsQueryImpl.class.getName());
    // Database interface
    private DenaliDBAdapter dbAdapter;

    private enum AccessPointSource {
        SCAN, CONNECTION;
    }

    /**
     * Returns an empty result when limit is 0, null when the place matches no cluster, and no
     * LIMIT clause when limit is negative.
     */
    private WifiAccessPointsQueryResult queryAccessPoints(
            AccessPointSource source, DenaliLocation poi,
            DenaliTimeWindow window, int limit) {
        WifiAccessPointsQueryResult result = new WifiAccessPointsQueryResult();
        result.nConfidence = 1;
        result.nStatus = 0;
        // The result is stamped with the Wi-Fi logger's last update time, not the time of this
        // query.
        result.nTimeStamp = dbAdapter.getComponentTimestamp(WifiLogger.COMPONENT_NAME);
        result.setResultCount(0);
        if (limit == 0)
            return result;

        int centerId = -1;

        // AnyPOI skips place filtering; any other place must resolve to a cluster id through
        // CommonUtils.POIToClusterId.
        if (!poi.equals(DenaliContextEngineServiceConstants.AnyPOI)) {
            centerId = CommonUtils.POIToClusterId(dbAdapter, poi);
            if (centerId < 0) {
                return null;
            }
        }

        StringBuffer sFrom = null;

        if (source == AccessPointSource.SCAN) {
            sFrom = new StringBuffer("WifiScanTable");
        } else if (source == AccessPointSource.CONNECTION) {
            sFrom = new StringBuffer("WifiConnectionTable");
        }

        if (centerId >= 0) {
            // Implicit join with the visit table under alias vd; the where clause below narrows it
            // to visits of one cluster.
            sFrom.append(",VUInferenceEngineDurations vd");
        }

        StringBuffer sWhere = new StringBuffer("");

        if (centerId >= 0) {
            if (source == AccessPointSource.SCAN) {
                // For scans the condition comes from CommonUtils, built from the visit start and
                // end columns and the scan timestamp.
                sWhere.append("("
                        + CommonUtils.GetQueryStringRangeIsInDB(
                                new String[] {
                                        "vd.startTime", "vd.endTime" },
                                "scanTimestamp"));
            } else if (source == AccessPointSource.CONNECTION) {
                // For connections the condition comes from CommonUtils, built from the connection
                // start and end columns and the visit start and end columns.
                sWhere.append("("
                        + CommonUtils.GetRangeQueryString(
                                new String[] {
                                        "connectionStart", "connectionEnd" },
                                new String[] { "vd.startTime",
                                        "vd.endTime" }));
            }

            // Closes the parenthesis opened above, so the cluster test groups with the time-range
            // condition.
            sWhere.append(" AND vd." + "clusterId" + "=" + centerId);
            sWhere.append(")");
        }

        // The window is turned into a two-element seconds range and compared against the stored
        // time-of-week columns.
        if (!window.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) {
            long[] dateRange = new long[2];
            CommonUtils.DenaliTimeWindowToSeconds(window, dateRange);
            // AND is added only when a cluster condition is already present, so a window-only
            // query starts cleanly.
            if(sWhere.length() > 0){
                sWhere.append(" AND ");
            }
            if (source == AccessPointSource.SCAN) {
                sWhere.append(CommonUtils.GetQueryStringDBIsInRange(
                        "scanTimestampTow", dateRange));
            } else if (source == AccessPointSource.CONNECTION) {
                sWhere.append(CommonUtils.GetRangeQueryString(new String[]{"connectionStartTow","connectionEndTow"}, new Long[]{dateRange[0], dateRange[1]}));
            }
        }

        String sLimit = null;

        if (limit > 0)
            sLimit = Integer.toString(limit);

        // Yields SELECT infoRow, COUNT(*) ... GROUP BY infoRow ORDER BY 2 DESC, so rows come by
        // count, e.g. a row counted 12 times before one counted 5; an empty where string adds no
        // WHERE clause.
        String sSQL = SQLiteQueryBuilder.buildQueryString(false, sFrom.toString(),
                new String[] { "infoRow", "COUNT(*)" }, sWhere.toString(), "infoRow",
                null, "2 DESC", sLimit);


        Cursor apCursor = null;
        Cursor wifiTableCursor = null;
        try {
            apCursor = dbAdapter._database.rawQuery(sSQL, null);
            // The result count is set to the number of grouped rows before any entries are filled.
            result.setResultCount(apCursor.getCount());
            int index = 0;
            if (apCursor.moveToFirst()) {
                do {
                    // infoRow is the WifiTable rowid; when no row matches, that entry is left
                    // unfilled but index still advances, keeping entries in count order.
                    wifiTableCursor = dbAdapter._database.query(
                            "WifiTable", null,
                            String.format("rowid=%d", apCursor.getInt(0)), null,
                            null, null, null);

                    if (wifiTableCursor.moveToFirst()) {
                        int colBSSID = wifiTableCursor.getColumnIndex("bssid");
                        int colSSID = wifiTableCursor.getColumnIndex("ssid");

                        result.results[index].address = wifiTableCursor
                                .getString(colBSSID);
                        result.results[index].SSID = wifiTableCursor.getString(colSSID);
                        result.results[index].count = apCursor.getInt(1);
                    }
                    wifiTableCursor.close();
                    wifiTableCursor = null;
                    index++;
                } while (apCursor.moveToNext()
                        && index < result.results.length);
            }

        } catch (SQLiteException sle) {
            // Query failures leave the partially filled result in place.
        } finally {
            // Closes both cursors, including the inner one if an exception interrupted the loop.
            if (null != apCursor) {
                apCursor.close();
            }
            if (null != wifiTableCursor) {
                wifiTableCursor.close();
            }
        }

        return result;
    }

    @Override
    public WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesConnected(
            DenaliLocation poi, DenaliTimeWindow window, int limit) {

        return queryAccessPoints(AccessPointSource.CONNECTION, poi, window,
                limit);
    }

    @Override
    public WifiAccessPointsQueryResult GetTopWifiAccessPointsByTimesScanned(
            DenaliLocation poi, DenaliTimeWindow window, int limit) {
        return queryAccessPoints(AccessPointSource.SCAN, poi, window, limit);
    }

    /**
     * The version is recorded under the class's toString value rather than a component name
     * constant.
     */
    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        this.dbAdapter = dbAdapter;
        this.dbAdapter.recordComponentVersion(this.getClass().toString(),
                "1.0.0a1");
    }

    @Override
    public void start() {
    }

    @Override
    public void stop() {
    }

    @Override
    public long process() {
        return -1;
    }

    @Override
    public void setConfig(String[][] NvPairs) {

    }

}
