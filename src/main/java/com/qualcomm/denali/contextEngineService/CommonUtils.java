package com.qualcomm.denali.contextEngineService;

import android.database.Cursor;
import android.database.sqlite.SQLiteException;

import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;

/**
 * Time-of-week arithmetic and query fragments shared by the query plugins. Times of week are
 * seconds since Sunday 00:00 UTC.
 */
public class CommonUtils {

    private static final long SECONDS_PER_DAY = 86400L;
    private static final long SECONDS_PER_WEEK = 7 * SECONDS_PER_DAY;

    /**
     * Returns the id of the first inferred cluster whose bounds hold the location, or -1 when
     * none does, also before the first inference run has made the clusters table.
     */
    public static int POIToClusterId(DenaliDBAdapter dbAdapter, DenaliLocation poi) {
        int clusterId = -1;
        Cursor c;
        try {
            c = dbAdapter._database.query("VUInferenceEngineClusters", new String[] { "clusterId" },
                    "left<=? AND right>=? AND bottom<=? AND top>=?",
                    new String[] { Double.toString(poi.dLongitude), Double.toString(poi.dLongitude),
                            Double.toString(poi.dLatitude), Double.toString(poi.dLatitude) },
                    null, null, null);
        } catch (SQLiteException noClustersYet) {
            return clusterId;
        }
        if (c.moveToFirst()) clusterId = c.getInt(0);
        c.close();
        return clusterId;
    }

    /** Seconds into the week (0..604799) of a unix time in seconds; 1970-01-01 was a Thursday. */
    public static long GetTOW(long unixSeconds) {
        return Math.floorMod(unixSeconds + 4 * SECONDS_PER_DAY, SECONDS_PER_WEEK);
    }

    /** Writes the window's start and end, in seconds into the week, to seconds[0] and seconds[1]. */
    public static void DenaliTimeWindowToSeconds(DenaliTimeWindow window, long[] seconds) {
        seconds[0] = window.nStartDay * SECONDS_PER_DAY + window.nStartSecond;
        seconds[1] = window.nEndDay * SECONDS_PER_DAY + window.nEndSecond;
    }

    /** Column value within [range[0], range[1]]; a range with its end before its start wraps. */
    public static String GetQueryStringDBIsInRange(String column, long[] range) {
        String join = range[0] <= range[1] ? " AND " : " OR ";
        return "(" + column + ">=" + range[0] + join + column + "<=" + range[1] + ")";
    }

    /** The value lies between the two columns. */
    public static String GetQueryStringRangeIsInDB(String[] dbColumns, String value) {
        return "(" + value + ">=" + dbColumns[0] + " AND " + value + "<=" + dbColumns[1] + ")";
    }

    /** The columns' range overlaps [bounds[0], bounds[1]]. */
    public static String GetRangeQueryString(String[] dbColumns, Object[] bounds) {
        return "(" + dbColumns[0] + "<=" + bounds[1] + " AND " + dbColumns[1] + ">=" + bounds[0] + ")";
    }
}
