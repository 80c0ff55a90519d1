/*
 * Answers point-of-interest queries from two SQLite tables. VUInferenceEngineClusters holds rows
 * with bounding-box, centroid and N columns, and VUInferenceEngineDurations holds visit rows keyed
 * by clusterId. init must run first, because every query goes through the stored DenaliDBAdapter's
 * _database. getPointOfInterestVisits lists one cluster's visits, GetPointOfInterestDetails finds
 * the cluster whose box contains a location, and GetTopPointsOfInterest builds a grouped,
 * optionally joined query that ranks clusters. A nonzero RunTests setting makes start issue three
 * sample top-POI queries and discard their results.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.PointOfInterestInfo;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryInterface;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;

public class PointsOfInterestQueryImpl implements DenaliContextEnginePlugin,PointsOfInterestQueryInterface {
	
    public static final com.ralrelix.logging.Logger privateLogger = ProximityPreferences.createLogger(PointsOfInterestQueryImpl.class.getName());

	/**
	 * Set from the RunTests config entry; when true, start runs the sample queries.
	 */
	private boolean runTests = false;

	/**
	 * Null until init; every query method dereferences it, so calling one earlier throws
	 * NullPointerException.
	 */
	private DenaliDBAdapter dbAdapter=null;
	

	@Override
	public void init(Context ctx, DenaliDBAdapter dbAdapter) {
		this.dbAdapter = dbAdapter;

		this.dbAdapter.recordComponentVersion(this.getClass().toString(), "1.0.0a1");		
	}
	
	/**
	 * Has DBUtil.recreate rebuild both tables the queries read, each from its schema constant.
	 */
	public void deleteData() {
		DBUtil.recreate(dbAdapter._database, "VUInferenceEngineDurations", 
			DenaliContextEngineConstants.VU_INFERENCE_ENGINE_DURATIONS_TABLE_SCHEMA);
		DBUtil.recreate(dbAdapter._database, "VUInferenceEngineClusters", 
			DenaliContextEngineConstants.VU_INFERENCE_ENGINE_CLUSTERS_TABLE_SCHEMA);
	}
	
	/**
	 * Returns one visit per durations row with the given clusterId, in the order the database
	 * returns them. Returns null when there are no rows or the query throws. The clause is
	 * formatted inline, so clusterId 7 gives clusterId=7.
	 */
	public PointOfInterestInfo.PointOfInterestVisit[] getPointOfInterestVisits(int clusterId){
		
		
		PointOfInterestInfo.PointOfInterestVisit[] ret = null;
		
		Cursor c = null;
		try {
			String selectionString = String.format("%s=%d", "clusterId", clusterId);
			c = this.dbAdapter._database.query(
					"VUInferenceEngineDurations", 
					null, 
					selectionString, 
					null, // selection args
					null, // group by
					null, // having
					null); //order by
			
			if (c.moveToFirst()) {
				int cId = c.getColumnIndex("clusterId");
				int startTime = c.getColumnIndex("startTime");
				int startTimeOff = c.getColumnIndex("startTimeOffset");
				int startTimeTOW = c.getColumnIndex("startTimeTOW");
				int endTime = c.getColumnIndex("endTime");
				int endTimeOff = c.getColumnIndex("endTimeOffset");
				int endTimeTOW = c.getColumnIndex("endTimeTOW");
				// The array is sized from the row count up front, so the loop advances the cursor
				// with moveToNext exactly count times.
				int count = c.getCount();
				ret = new PointOfInterestInfo.PointOfInterestVisit[count];
				
				for(int i = 0; i < count; i++) {
					PointOfInterestInfo.PointOfInterestVisit visit = new PointOfInterestInfo.PointOfInterestVisit();
					visit.id = c.getInt(cId);
					visit.startTime = c.getInt(startTime);
					visit.startTimeOffset = c.getInt(startTimeOff);
					visit.startTimeOfWeek = c.getInt(startTimeTOW);
					visit.endTime = c.getInt(endTime);
					visit.endTimeOffset = c.getInt(endTimeOff);
					visit.endTimeOfWeek = c.getInt(endTimeTOW);
					ret[i] = visit;
					c.moveToNext();
				}				
			}
		} catch (SQLiteException e) {
			// query failed; return what was read so far
		} finally {
			if (c != null)
				c.close();
		}
		
		return ret;
	}

	
	@Override
	public PointOfInterestInfo GetPointOfInterestDetails(DenaliLocation loc) {
		// Returned unchanged when no cluster contains the location or the query throws.
		PointOfInterestInfo ret = new PointOfInterestInfo(2);
	
		Cursor c = null;
		try {
			
			// Point-in-box test: a cluster matches when left <= longitude <= right and bottom <=
			// latitude <= top. A null locale keeps %f from localizing the decimal separator. %f
			// rounds to six decimals, so 12.3456789 becomes 12.345679.
			String selectionString = String.format((java.util.Locale) null, "%s>=%f AND %s<=%f AND %s>=%f AND %s<=%f", 
					"right", loc.dLongitude,
					"left", loc.dLongitude,
					"top", loc.dLatitude,
					"bottom", loc.dLatitude);
			
			c = this.dbAdapter._database.query(
				"VUInferenceEngineClusters", 
				null, 
				selectionString, 
				null, // selection args
				null, // group by
				null, // having
				null); //order by
			
			// If boxes overlap, only the first matching row is used.
			if (c.moveToFirst()) {
				int iBottom = c.getColumnIndex("bottom");
				int iLatitude = c.getColumnIndex("lat");
				int iLeft = c.getColumnIndex("left");
				int iLongitude = c.getColumnIndex("long");
				int iN = c.getColumnIndex("N");
				int iRight = c.getColumnIndex("right");
				int iTop = c.getColumnIndex("top");		
			
				DenaliLocation centroid = new DenaliLocation(c.getFloat(iLatitude), c.getFloat(iLongitude));
				PointOfInterestInfo.DenaliBounds bounds = new PointOfInterestInfo.DenaliBounds(
						c.getFloat(iTop), 
						c.getFloat(iLeft), 
						c.getFloat(iBottom), 
						c.getFloat(iRight));
			
				ret = new PointOfInterestInfo(c.getInt(iN), centroid, bounds);
			}
		} catch (SQLiteException e) {
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}

		return ret;
	}

	@Override
	public PointsOfInterestQueryResult GetTopPointsOfInterest(
			DenaliTimeWindow queryWindow,
			int filteredContactID,
			int chargingFilter, // 1: chargeTime != 0, 2: chargeTime = 0, 3: no charging filter
			int desiredResultListMaxSize) {

		// Defaults give a zero-result answer with status 0, stamped with the inference engine's
		// component timestamp. The query below replaces the count, and on an SQLite failure it
		// sets status 4.
		PointsOfInterestQueryResult ret = new PointsOfInterestQueryResult();
		ret.nConfidence = 1;
		ret.nStatus = 0;
		ret.nTimeStamp = dbAdapter.getComponentTimestamp(VUInferenceEngine.COMPONENT_NAME);
		ret.setResultCount(0);
		
		if (desiredResultListMaxSize ==0) {
			// Don't bother querying the DB.  This is just a sanity check. 
			return ret;
		}
		
		Cursor c = null;

		// The clusters table alone is enough when no filter is requested. Any filter joins the
		// durations table so that each visit becomes a row, and a contact filter also joins the
		// contact interactions table.
		StringBuffer from = new StringBuffer("VUInferenceEngineClusters vc"); 
				
		if ((filteredContactID != 0) ||
			(!queryWindow.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) ||
			(chargingFilter != 3)) {
			
			from.append(",VUInferenceEngineDurations vd");
			
			if(filteredContactID != 0) {
				from.append(",ContactsInteractionsTable ci");
			}			
		}

		String selectionString;
		
		StringBuffer where = new StringBuffer("");
		
		// This must stay the same test as the FROM block above, because the join condition added
		// here is what ties the extra tables together. Example: contact 5, any time and charging
		// filter 3 give vd.clusterId=vc.clusterId AND (range test AND ci.contactId=5).
		if ((filteredContactID != 0) ||
			(!queryWindow.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) ||
			(chargingFilter != 3)) {

			where.append("vd.clusterId=vc.clusterId");
			
			if (filteredContactID != 0) {
				where.append(" AND (");
				where.append(CommonUtils.GetQueryStringRangeIsInDB(new String[] { "vd.startTime", "vd.endTime" }, "ci.timestamp"));
				where.append(" AND ci.contactId=" + Integer.toString(filteredContactID));
				where.append(")");
			}			

			// Are we actually querying for visits during a particular time window?
			if(!queryWindow.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) {
				long[] seconds = new long[2];
				CommonUtils.DenaliTimeWindowToSeconds(queryWindow, seconds);
				where.append(" AND " + CommonUtils.GetRangeQueryString(new String[] { "vd.startTimeTOW", "vd.endTimeTOW" }, new Long[]{ Long.valueOf(seconds[0]), Long.valueOf(seconds[1]) }));
			}

			// Filter clusters on their charge time
			if((chargingFilter == 1) || 
			   (chargingFilter == 2)){
				where.append(" AND (vc.chargeTime");
				// Filter 1 yields (vc.chargeTime!=0) and filter 2 yields (vc.chargeTime=0). Any
				// other value besides 3 still triggers the join but adds no charge clause.
				if(chargingFilter == 2) {
					where.append("=");
				} 
				else if(chargingFilter == 1) {
					where.append("!=");
				}
				where.append("0)");				
			}
		}

		// A null limit means no LIMIT clause, which is what a negative size such as the -1 used in
		// start produces.
		String limit = null;
		if(desiredResultListMaxSize > 0) {
			limit = Integer.toString(desiredResultListMaxSize);
		}

		// Grouping by vc.clusterId makes COUNT(*) the number of joined rows per cluster. The
		// ordinal 4 DESC sorts on the fourth selected column, vc.N, so clusters with the most
		// points come first.
		selectionString = SQLiteQueryBuilder.buildQueryString(
				false, 
				from.toString(), 
				new String[] { 
					"vc.clusterId",
					"vc.lat",
					"vc.long",
					"vc.N",
					"vc.top",
					"vc.left",
					"vc.bottom",
					"vc.right",
					"COUNT(*)"}, 
				where.toString(), 
				"vc.clusterId", // group by 
				null, //having 
				"4 DESC", //order by	
				limit);

		try {
			c = this.dbAdapter._database.rawQuery(selectionString, null);		

			// The count comes from the cursor, and records fill results from index 0 in cursor
			// order.
			ret.setResultCount(c.getCount());

			if (c.moveToFirst()){
				int iTop = c.getColumnIndex("top");
				int iLeft = c.getColumnIndex("left");
				int iBottom = c.getColumnIndex("bottom");
				int iRight = c.getColumnIndex("right");
				
				int at =0;
	
				do {
					PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord result = new PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord();
		
					// Fixed ordinals follow the selected column list: 0 is clusterId, 1 is lat, 2
					// is long, 3 is N.
					result.id = c.getInt(0);
					result.Centroid = new DenaliLocation(c.getFloat(1), c.getFloat(2));
					result.numPoints = c.getInt(3);
					// getColumnIndex returns -1 for an absent column, so bounds are filled only
					// when a top column is found.
					if (iTop >= 0) {
						result.topLeft = new DenaliLocation(c.getFloat(iTop), c.getFloat(iLeft));
						result.bottomRight = new DenaliLocation(c.getFloat(iBottom), c.getFloat(iRight));
					}
		
					ret.results[at] = result;
		
					at++;
				} while (c.moveToNext());
			}
		} catch (SQLiteException e) {
			ret.nStatus = 4;
			e.printStackTrace();
		} finally {
			if (c != null)
				c.close();
		}
		return ret;
	}

	@Override
	public long process() {
		// Does no periodic work and reports -1 to its caller.
		return -1;
	}

	@Override
	public void setConfig(String[][] config) {
		// Only the RunTests key is recognized and other keys are ignored. A non-numeric value
		// makes Integer.valueOf throw NumberFormatException.
		for (String[] setting: config) {
			String param = setting[0].trim();
			if ("RunTests".equals(param)) {
				runTests = Integer.valueOf(setting[1].trim()).intValue() != 0;
			}
		}
	}

	@Override
	public void start() {
		// The three calls run unfiltered, with contact 2, and with charging filter 1, all without
		// a limit.
		if (runTests) {
			// Anytime, no charging filter, any contact, no result limit.
			GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 3, -1);
	
			GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow, 2, 3, -1);

			GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 1, -1);
		}
	}

	@Override
	public void stop() {
	}
}
