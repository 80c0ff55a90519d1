/*
 * Rebuilds a table of frequently visited places from the logged position history and attaches an
 * inferred charging time to each place. Run opens the position log and passes it to reset, which
 * feeds it through PositionLocationIterator into ClusterSet.build. reset then recreates two
 * tables, writes one row per visit and one per cluster keyed by the cluster's index, and fills
 * each cluster's chargeTime from the charging-state helper. Scheduling comes from the
 * recurring-task base class, whose interval, run-time and retry fields applyConfig copies from the
 * settings map. init must run before start, because it stores the context and database adapter
 * that Run and reset use.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteException;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.geo.clustering.Cluster;
import com.qualcomm.geo.clustering.ClusterSet;
import com.qualcomm.geo.Coordinate;
import com.qualcomm.geo.clustering.TimeStamp;
import com.qualcomm.geo.clustering.TimedCoordinate;
import com.qualcomm.geo.clustering.Visit;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

public class VUInferenceEngine extends DenaliContextEngineRecurringTask
        implements DenaliContextEnginePlugin {
    public static final String COMPONENT_NAME = "VUInferenceEngine";
    public static final Logger privateLogger = ProximityPreferences
            .createLogger(VUInferenceEngine.class.getName());
    /**
     * Setting name to integer value; applyConfig unboxes the three compute keys, so they must be
     * present, which init guarantees by seeding them before its first applyConfig call.
     */
    private final Map<String, Integer> settings;
    private Context context;

    // Database interface
    private DenaliDBAdapter dbAdapter;

    public VUInferenceEngine() {
        settings = new HashMap<String, Integer>();
    }

    @Override
    public void init(Context context, DenaliDBAdapter dbAdapter) {
        this.context = context;
        // 86400000 ms is 24 hours between computations and 120000 ms is a 2-minute retry delay;
        // setConfig can overwrite any of these.
        this.settings.put("computeIntervalMS", 86400000);
        this.settings.put("computeRunTime", 0);
        this.settings.put("computeRetryIntervalMS", 120000);

        this.dbAdapter = dbAdapter;
        this.dbAdapter.recordComponentVersion(COMPONENT_NAME, "1.0.0a1");
        applyConfig();
    }

	/**
	 * Adapts the position log reader to the plain Iterator that ClusterSet.build consumes, turning
	 * each logged location into a TimedCoordinate.
	 */
	private final class PositionLocationIterator implements Iterator {
		private final PositionLogReader.PositionLocationFromFile locations;

		/**
		 * Create a iterator for the given set of locations.
		 * 
		 * @param locations
		 *            Set of locations to iterate.
		 */
        public PositionLocationIterator(
				final PositionLogReader.PositionLocationFromFile locations) {
			this.locations = locations;
		}

        @Override
		public final boolean hasNext() {
			return locations.hasNext();
		}

        @Override
		public final Object next() {
			PositionLocation location = locations.next();
            // Location time is in milliseconds and is cut to whole seconds, e.g. 1500000000123 ms
            // becomes 1500000000 s; the zone offset travels with it so visits keep local time.
            return new TimedCoordinate(new Coordinate(location.location()
                    .getLatitude(), location.location().getLongitude()),
                    new TimeStamp((int) (location.location().getTime() / 1000L),
                            location.timeZoneOffset()));
		}

        /**
         * Removal is a no-op, so the clustering cannot drop entries from the log.
         */
        @Override
		public final void remove() {
			// Nothing to do here.
		}
	}
	
	@Override
	public boolean Run() {
	    // The log is closed only after reset has finished reading it through the iterator.
	    PositionLogReader.PositionLocationFromFile file = PositionLogReader.getLocations(this.context);
	    boolean status = reset(file);
	    file.close();
        return status;
	}
    
    /**
     * Returns false only when an SQLiteException interrupts the writes; the component timestamp is
     * updated in both cases.
     */
    public boolean reset(PositionLogReader.PositionLocationFromFile locations) {
        boolean bSuccess = true;

        ClusterSet cs = new ClusterSet();
        cs.build(new PositionLocationIterator(locations));

        try {
            // Both tables are dropped and recreated first, so they hold only this run's clusters;
            // a failure later leaves them partly filled.
            deleteData();

            // The clusterId written is the ClusterSet index i, which links each visit row to its
            // cluster row and to the later chargeTime update.
            for (int i = cs.size() - 1; i >= 0; i--) {
                Cluster pCluster = cs.get(i);

                for (Visit pVisit : pCluster.getVisits()) {
                    // One row per visit with start and end in seconds, their zone offsets, and
                    // time-of-week values that CommonUtils.GetTOW derives from the same seconds.
                    DBUtil.insert(dbAdapter._database,
                            "VUInferenceEngineDurations",
                            new DBUtil.ContentValue[] {
                            new DBUtil.ContentValue<>("clusterId", i),
                            new DBUtil.ContentValue<>("startTime", pVisit
                                    .getStart().getSeconds()), new DBUtil.ContentValue<>(
                                    "startTimeOffset", pVisit.getStart()
                                            .getOffset()),
                            new DBUtil.ContentValue<>("startTimeTOW",
                                    CommonUtils.GetTOW(pVisit.getStart()
                                            .getSeconds())), new DBUtil.ContentValue<>(
                                    "endTime", pVisit.getEnd().getSeconds()),
                            new DBUtil.ContentValue<>("endTimeOffset", pVisit
                                    .getEnd().getOffset()), new DBUtil.ContentValue<>(
                                    "endTimeTOW", CommonUtils.GetTOW(pVisit.getEnd()
                                            .getSeconds())) });
                }

                // The cluster row stores centroid, visit count as N and bounding box; chargeTime
                // starts at 0 and is filled in below.
                DBUtil.insert(dbAdapter._database,
                        "VUInferenceEngineClusters",
                        new DBUtil.ContentValue[] {
                        new DBUtil.ContentValue<>("clusterId", i),
                        new DBUtil.ContentValue<>("lat", pCluster.getCentroid()
                                .getLatitude().getValue()),
                        new DBUtil.ContentValue<>("long", pCluster.getCentroid()
                                .getLongitude().getValue()), new DBUtil.ContentValue<>("N",
                                pCluster.getVisitCount()), new DBUtil.ContentValue<>("top",
                                pCluster.getBounds().getTop().getValue()),
                        new DBUtil.ContentValue<>("left", pCluster.getBounds()
                                .getLeft().getValue()), new DBUtil.ContentValue<>("bottom",
                                pCluster.getBounds().getBottom().getValue()),
                        new DBUtil.ContentValue<>("right", pCluster.getBounds()
                                .getRight().getValue()), new DBUtil.ContentValue<>(
                                "chargeTime", 0) });

            }

            // Infer charging times for each POI
            Vector chargeStates = ChargingStatePluginImpl.ChargingStateQueryServiceHelper
                    .CacheChargeStateHistory(dbAdapter);
            // A null range means no charge history was observed, so every chargeTime stays 0.
            ChargingStatePluginImpl.ChargingStateQueryServiceHelper.TimeInterval dr = ChargingStatePluginImpl.ChargingStateQueryServiceHelper
                    .GetObservedDataRange(chargeStates);
            if (null != dr) {
                // The observed range is extended to the current time in seconds before charge time
                // is calculated per place.
                dr.nEndTime =
                        (int) (java.lang.System.currentTimeMillis() / 1000L);
                for (int i = cs.size() - 1; i >= 0; i--) {
                    Cluster pCluster = cs.get(i);
                    ChargingStatePluginImpl.ChargingStateQueryServiceHelper.ChargeTime charge = ChargingStatePluginImpl.ChargingStateQueryServiceHelper
                            .CalculateChargeTimeAtPOI(chargeStates, dbAdapter, dr,
                                    new DenaliLocation(pCluster.getCentroid().getLatitude()
                                            .getValue(), pCluster.getCentroid().getLongitude()
                                            .getValue()));
                    ContentValues values = new ContentValues();
                    values.put("chargeTime", charge.nChargingSeconds);
                    // The update matches on the same index i used for the insert, so each charge
                    // time lands on its own cluster.
                    dbAdapter._database
                            .update(
                                    "VUInferenceEngineClusters",
                                    values, "clusterId=" + i, null);
                }
            }
        } catch (SQLiteException e) {
            bSuccess = false;
        }
        // Recorded even when the writes failed, so the timestamp marks the last attempt.
        dbAdapter.updateComponentTimestamp(COMPONENT_NAME,
                java.lang.System.currentTimeMillis() / 1000L);
        return bSuccess;
    }

    /**
     * Recreates both tables from their schema constants, discarding all earlier clusters and
     * visits.
     */
    protected void deleteData() {
        DBUtil.recreate(dbAdapter._database,
                "VUInferenceEngineDurations",
                DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
        DBUtil.recreate(dbAdapter._database,
                "VUInferenceEngineClusters",
                DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
    }

    @Override
    public void setConfig(String[][] NvPairs) {
        // Each pair is name then value; values are trimmed and parsed as integers, so a
        // non-numeric value throws before applyConfig runs, and unknown names are stored but not
        // used.
        int nLen = NvPairs.length;
        for (int i = 0; i < nLen; i++) {
            this.settings.put(NvPairs[i][0].trim(),
                    Integer.valueOf(NvPairs[i][1].trim()));
        }
        // An empty array changes nothing and avoids a needless restart.
        if (nLen > 0) {
            applyConfig();
        }
    }

    private void applyConfig() {
        this._taskRunIntervalMS = this.settings.get("computeIntervalMS");
        this._taskRunTimeParam = this.settings.get("computeRunTime");
        this._taskRetryDelayMS = this.settings.get("computeRetryIntervalMS");
        // A running task is stopped and started again so the new interval and run-time take
        // effect.
        if (isRunning()) {
            Stop();
            Start();
        }
    }

    /**
     * Plugin lifecycle calls map onto the base recurring-task methods of the same name.
     */
    @Override
    public void start() {
        Start();
    }

    @Override
    public void stop() {
        Stop();
    }

    @Override
    public long process() {
        return ProcessTask();
    }

}
