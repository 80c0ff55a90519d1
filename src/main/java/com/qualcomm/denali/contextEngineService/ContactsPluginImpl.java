/*
 * Keeps a background task that records contact interactions, and answers ranking queries over the
 * rows it stores in ContactsInteractionsTable. init must run before start: it stores the context
 * and database adapter, fills default settings, records a component version and creates the task.
 * start copies the settings into the task, starts it and creates the two query services, so the
 * service getters return null until then. setConfig merges new settings and restarts a running
 * task, and process hands one processing pass to the task. Both query services read the owner's
 * dbAdapter and className, build SQL through ContactsQueryBuilder and copy the rows into a
 * ContactsQueryResult.
 */
package com.qualcomm.denali.contextEngineService;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteQueryBuilder;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.cxsinterface.ContactsQueryInterface;
import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.DenaliLocation;
import com.qualcomm.denali.cxsinterface.DenaliTimeWindow;
import com.qualcomm.denali.cxsinterface.PhoneNumbersQueryInterface;

public class ContactsPluginImpl implements DenaliContextEnginePlugin 
{
	public static final Logger privateLogger = ProximityPreferences.createLogger(ContactsPluginImpl.class.getName());
	/**
	 * getClass().toString() yields "class " plus the full class name; this same string keys the
	 * version record and the timestamp lookup in the query services.
	 */
	final String className = getClass().toString();
	Context context;
  /**
   * Holds settings by key; the defaults are numbers, while values merged by setConfig are strings
   * that getAsInteger converts when start copies them.
   */
  private final ContentValues configValues = new ContentValues();
  
	private ContactsQueryService contactsQueryService;
	public ContactsQueryService get_contactsQueryService() {
			return contactsQueryService;
		}
		  	
	private PhoneNumbersQueryService phoneNumbersQueryService;
	public PhoneNumbersQueryService get_phoneNumbersQueryService() {
			return phoneNumbersQueryService;
		}
	
	private DenaliDBAdapter dbAdapter;
	private ContactsInteractionTask interactionTask;


	@Override
	public void init(Context context, DenaliDBAdapter aDbAdapter) {
		this.context = context;
		
		// plugin specific configuration defaults, these can be replaced in
		// the denalicontextengine.cfg file or by passing in a new set
		// of configuration values at runtime.
		
    configValues.put("computeIntervalMS", 24*60*60*1000);
    // The interval default of 24*60*60*1000 is 86,400,000 ms, or one day.
    configValues.put("computeRunTime", 0);
    // wait 2 minutes and try again if the last attempt to execute the task fails
    configValues.put("computeRetryIntervalMS", 2*60*1000);
    // save 1 month of data
    configValues.put("dataLoggerWindowSeconds", 30*24*60*60);
		
		// open or connect the database.
		dbAdapter = aDbAdapter;
		// Uses the same className key that the query services later pass to getComponentTimestamp.
		dbAdapter.recordComponentVersion(className, "1.0.0a1");
		
		// initialize the objects that do the work behind the scenes
		interactionTask = new ContactsInteractionTask(this);
		// The adapter is assigned after construction, and must be in place before start calls
		// Start on the task.
		interactionTask.dbAdapter = dbAdapter;
	}

	@Override
	public void start() 
	{
		// Start the async task to collect the call, message and e-mail interaction data.
		interactionTask._taskRunIntervalMS = configValues.getAsInteger("computeIntervalMS");
		interactionTask._taskRunTimeParam = configValues.getAsInteger("computeRunTime");
		interactionTask._taskRetryDelayMS = configValues.getAsInteger("computeRetryIntervalMS");
		// 30*24*60*60 gives 2,592,000 seconds of retained data.
		interactionTask.retentionSeconds = configValues.getAsInteger("dataLoggerWindowSeconds");
		// The task starts before the query services exist, and a later start replaces both
		// services with new instances.
		interactionTask.Start();
		
		contactsQueryService	   = new ContactsQueryService();
		phoneNumbersQueryService = new PhoneNumbersQueryService();
	}

	@Override
	public void stop() {
		// Only the task is stopped, and the query services stay usable against the adapter.
		interactionTask.Stop();
	}

	@Override
	public void setConfig(String[][] pairs) {
	  for (String[] pair : pairs) {
	    // Each pair needs at least two elements; a key given twice keeps its last value, and keys
	    // and values are trimmed of surrounding spaces.
	    configValues.put(pair[0].trim(), pair[1].trim());
	  }
		
		// A running task is stopped and started again with the new values; a stopped task
		// stays stopped.
		if (interactionTask.isRunning()) {
			// Restarting is what pushes the merged values into the task, because start alone
			// copies them.
			stop();
			start();
		}
	}


	@Override
	public long process() {
		// DenaliContextEngineConfiguration.ProcessPlugins takes the earliest non-negative value
		// returned by its plugins and schedules the next alarm no sooner than 30 minutes from now.
		return interactionTask.ProcessTask();
	}
	
/////////////////////////////////////////////////////////////////////////////////////////////////
//
//		Exposed Query API Implementations
//

	
	private final static class ContactsQueryBuilder
	{
		 /**
		  * COUNT(*) is the fourth column, which is why sortOrder "4 DESC" ranks groups by
		  * interaction count; under SQLite's bare-column rule, the other grouped-over columns come
		  * from one row of each group.
		  */
		 private static String [] columns = 
		 {
			 	"contactId",
			 	"lookupKey",
			 	"number",
			 	"COUNT(*)"
		 };
		 
		 
		// creates a SQLite query
		public static String buildQuery(DenaliDBAdapter dbAdapter, String groupByColumn, int typeMask, 
																		DenaliLocation poi, DenaliTimeWindow timeWindow, int maxResults) 
				throws IllegalArgumentException 
		{
			// A value of -1 means no location filter; a known POI replaces it with a cluster id of
			// 0 or more.
			int clusterId = -1;
			
			// look up clusterId for poi
			if (! poi.equals(DenaliContextEngineServiceConstants.AnyPOI)) {
				clusterId = CommonUtils.POIToClusterId(dbAdapter, poi);
				// A null query makes every caller report status 3 instead of running SQL.
				if (clusterId < 0)
					// it's assumed that this is an unknown location
					return null;
			}
			
			StringBuffer from  = new StringBuffer("ContactsInteractionsTable");
			// The durations table is joined only when a location filter applies, and the alias vd
			// is used in the WHERE terms below.
			if (clusterId >= 0)
					from.append(",VUInferenceEngineDurations vd");
			// The column name is inserted as given, and ">0" drops rows whose key is zero,
			// negative or NULL.
			StringBuffer where = new StringBuffer("("+groupByColumn+">0)");
			
			// Each set bit adds one type term after a leading 0, so every term can begin with OR;
			// mask 5 gives "(0 OR type=1 OR type=4)", and bits above 0x10 add nothing.
			if (typeMask > 0) {
				where.append(" AND (0");
				if (0 != (typeMask & 1))
					where.append(" OR type=1");
				if (0 != (typeMask & 2))
					where.append(" OR type=2");
				if (0 != (typeMask & 4))
					where.append(" OR type=4");
				if (0 != (typeMask & 8))
					where.append(" OR type=8");
				if (0 != (typeMask & 0x10))
					where.append(" OR type=16");
				where.append(")");
			}
			
			// A row passes only if its timestamp lies inside a duration recorded for this cluster.
			if (clusterId >= 0) {
				where.append(" AND (timestamp>=vd.startTime");
				where.append(" AND timestamp<=vd.endTime");
				where.append(" AND vd.clusterId="+clusterId);
				where.append(")");
			}
			
			if (! timeWindow.equals(DenaliContextEngineServiceConstants.AnyTimeWindow)) {
				long startEndTime[] = new long[2];
				// Fills startEndTime with the window's start and end seconds, which bound
				// normalizedTime.
				CommonUtils.DenaliTimeWindowToSeconds(timeWindow, startEndTime);
				where.append(" AND ("+CommonUtils.GetQueryStringDBIsInRange(
																													"normalizedTime", 
																													startEndTime
																													)+")");
			}
				
			String sortOrder = "4 DESC";
			String groupBy = groupByColumn; 
			String having = null;
			String limit = null;
			// A maxResults of 0 or less leaves the query without a LIMIT clause.
			if (maxResults > 0)
				limit = Integer.toString(maxResults);
			boolean distinct = false;

			// SQLiteQueryBuilder assembles a SELECT over from, the where text, GROUP BY
			// groupByColumn, the ORDER BY and the optional LIMIT.
			return SQLiteQueryBuilder.buildQueryString(distinct, from.toString(), 
																						columns, where.toString(), groupBy, having, sortOrder, limit);
		}
	}
	
	/**
	 * Inner class, so each instance is bound to the plugin that created it and ranks by contactId,
	 * one row per contact.
	 */
	public class ContactsQueryService implements ContactsQueryInterface
	{
		private ContactsPluginImpl owner;

		public ContactsQueryService() {
			owner = ContactsPluginImpl.this;
		}
		
		@Override
		public ContactsQueryResult GetTopContactsByNumberOfCalls(int callType, DenaliLocation poi, 
																																DenaliTimeWindow timeWindow, int maxResults)
		{
			ContactsQueryResult queryResult = new ContactsQueryResult();
			
			// In lieu of a computation timestamp and confidence value, just use the db record timestamp and a binary value
			queryResult.nTimeStamp = owner.dbAdapter.getComponentTimestamp(owner.className);
			// A timestamp of -1 gives confidence 0, and any other timestamp gives 1.
			queryResult.nConfidence = (queryResult.nTimeStamp == -1) ? 0 : 1;
			// Status stays 1 only if the code below never sets 0, 3 or 4.
			queryResult.nStatus = 1;
			queryResult.setResultCount(0);

			// Filter the requested call types, if there are none, just return invalid params
			String query = null;
			// Keeps the call types 1, 2 and 4; for example, a callType of 0x1F becomes 7, while
			// 0x18 becomes 0 and leads to status 3.
			int typeMask = callType & 7;
			if (typeMask != 0) 
				query = ContactsQueryBuilder.buildQuery(owner.dbAdapter, 
																								"contactId", 
																								typeMask, poi, timeWindow, maxResults);
			
			
			if (query != null) 
			{
				try {
					// Status 0 is set only after rawQuery returns, so an exception thrown by
					// rawQuery leaves status 4.
					Cursor cursor = owner.dbAdapter._database.rawQuery(query, null);
					queryResult.nStatus = 0;
					if (cursor.moveToFirst()) 
					{
						int resultCount = cursor.getCount();
						// A maxResults of -1 keeps every row; for example, 12 rows with maxResults
						// 5 give a count of 5, which matches the LIMIT.
						if (maxResults != -1)
							resultCount = Math.min(resultCount, maxResults);
						queryResult.setResultCount(resultCount);
						for (int i = 0; i < resultCount; ++i) {
							// Indices 0 to 3 follow the order of ContactsQueryBuilder.columns.
							queryResult.results[i].nContactId = cursor.getLong(0);
							queryResult.results[i].lookupKey = new String(cursor.getString(1));
							queryResult.results[i].phoneNumber = new String(cursor.getString(2));
							queryResult.results[i].nNumInteractions = cursor.getInt(3);
							cursor.moveToNext();
						}
					}
					cursor.close();
				} catch (SQLiteException ex) {
					// Any SQLite failure reports status 4 with the result count left at 0.
					queryResult.nStatus = 4;
				} 
			}
			else
				queryResult.nStatus = 3;
			
			return queryResult;
		}

		
		@Override
		public ContactsQueryResult GetTopContactsByNumberOfMessages(int callType, DenaliLocation poi, 
																																DenaliTimeWindow timeWindow, int maxResults) 
		{
			ContactsQueryResult queryResult = new ContactsQueryResult();
			
			// In lieu of a computation timestamp and confidence value, just use the db record timestamp and a binary value
			queryResult.nTimeStamp = owner.dbAdapter.getComponentTimestamp(owner.className);
			queryResult.nConfidence = (queryResult.nTimeStamp == -1) ? 0 : 1;
			queryResult.nStatus = 1;
			queryResult.setResultCount(0);

			// Filter the requested sms types, if there are none, just return invalid params
			String query = null;
			// Keeps only the message types 8 and 16; a callType of 7 becomes 0 and leads to status
			// 3.
			int typeMask = callType & 0x18;
			if (typeMask != 0) 
				query = ContactsQueryBuilder.buildQuery(owner.dbAdapter, 
																								"contactId", 
																								typeMask, poi, timeWindow, maxResults);
			
			
			if (query != null) 
			{
				try {
					Cursor cursor = owner.dbAdapter._database.rawQuery(query, null);
					queryResult.nStatus = 0;
					if (cursor.moveToFirst()) 
					{
						int resultCount = cursor.getCount();
						if (maxResults != -1)
							resultCount = Math.min(resultCount, maxResults);
						queryResult.setResultCount(resultCount);
						for (int i = 0; i < resultCount; ++i) {
							queryResult.results[i].nContactId = cursor.getLong(0);
							queryResult.results[i].lookupKey = new String(cursor.getString(1));
							queryResult.results[i].phoneNumber = new String(cursor.getString(2));
							queryResult.results[i].nNumInteractions = cursor.getInt(3);
							cursor.moveToNext();
						}
					}
					cursor.close();
				} catch (SQLiteException ex) {
					queryResult.nStatus = 4;
				} 
			}
			else
				queryResult.nStatus = 3;
			
			return queryResult;
		}

		
		@Override
		public ContactsQueryResult GetTopContactsByNumberOfInteractions(
																																				   DenaliLocation poi, 
																																				   DenaliTimeWindow timeWindow, 
																																				   int maxResults) 
		{
			ContactsQueryResult queryResult = new ContactsQueryResult();
			
			// In lieu of a computation timestamp and confidence value, just use the db record timestamp and a binary value
			queryResult.nTimeStamp = owner.dbAdapter.getComponentTimestamp(owner.className);
			queryResult.nConfidence = (queryResult.nTimeStamp == -1) ? 0 : 1;
			queryResult.nStatus = 1;
			queryResult.setResultCount(0);

			// All interaction types are counted
			String query = ContactsQueryBuilder.buildQuery(owner.dbAdapter, 
																										 "contactId", 
																										 0, poi, timeWindow, maxResults);
			
			
			if (query != null) 
			{
				try {
					Cursor cursor = owner.dbAdapter._database.rawQuery(query, null);
					queryResult.nStatus = 0;
					if (cursor.moveToFirst()) 
					{
						int resultCount = cursor.getCount();
						if (maxResults != -1)
							resultCount = Math.min(resultCount, maxResults);
						queryResult.setResultCount(resultCount);
						for (int i = 0; i < resultCount; ++i) {
							queryResult.results[i].nContactId = cursor.getLong(0);
							queryResult.results[i].lookupKey = new String(cursor.getString(1));
							queryResult.results[i].phoneNumber = new String(cursor.getString(2));
							queryResult.results[i].nNumInteractions = cursor.getInt(3);
							cursor.moveToNext();
						}
					}
					cursor.close();
				} catch (SQLiteException ex) {
					queryResult.nStatus = 4;
				} 
			}
			else
				queryResult.nStatus = 3;
			
			return queryResult;
		}
		
		
	};
	
	/**
	 * Ranks by the number column, one row per distinct phone number, with contactId and lookupKey
	 * taken from one row of that number's group.
	 */
	public class PhoneNumbersQueryService implements PhoneNumbersQueryInterface
	{
		private ContactsPluginImpl owner;

		public PhoneNumbersQueryService() {
			owner = ContactsPluginImpl.this;
		}
		
		@Override
		public ContactsQueryResult GetTopPhoneNumbersByNumberOfCalls(int callType, DenaliLocation poi, 
																																DenaliTimeWindow timeWindow, int maxResults)
		{
			ContactsQueryResult queryResult = new ContactsQueryResult();
			
			// In lieu of a computation timestamp and confidence value, just use the db record timestamp and a binary value
			queryResult.nTimeStamp = owner.dbAdapter.getComponentTimestamp(owner.className);
			queryResult.nConfidence = (queryResult.nTimeStamp == -1) ? 0 : 1;
			queryResult.nStatus = 1;
			queryResult.setResultCount(0);

			// Filter the requested call types, if there are none, just return invalid params
			String query = null;
			// Keeps the call types 1, 2 and 4, the same mask the contact ranking uses.
			int typeMask = callType & 7;
			if (typeMask != 0) 
				query = ContactsQueryBuilder.buildQuery(owner.dbAdapter, 
																								"number", 
																								typeMask, poi, timeWindow, maxResults);
			
			
			if (query != null) 
			{
				try {
					Cursor cursor = owner.dbAdapter._database.rawQuery(query, null);
					queryResult.nStatus = 0;
					if (cursor.moveToFirst()) 
					{
						int resultCount = cursor.getCount();
						if (maxResults != -1)
							resultCount = Math.min(resultCount, maxResults);
						queryResult.setResultCount(resultCount);
						for (int i = 0; i < resultCount; ++i) {
							queryResult.results[i].nContactId = cursor.getLong(0);
							queryResult.results[i].lookupKey = new String(cursor.getString(1));
							queryResult.results[i].phoneNumber = new String(cursor.getString(2));
							queryResult.results[i].nNumInteractions = cursor.getInt(3);
							cursor.moveToNext();
						}
					}
					cursor.close();
				} catch (SQLiteException ex) {
					queryResult.nStatus = 4;
				} 
			}
			else
				queryResult.nStatus = 3;
			
			return queryResult;
		}

		
		@Override
		public ContactsQueryResult GetTopPhoneNumbersByNumberOfMessages(int callType, DenaliLocation poi, 
																																DenaliTimeWindow timeWindow, int maxResults) 
		{
			ContactsQueryResult queryResult = new ContactsQueryResult();
			
			// In lieu of a computation timestamp and confidence value, just use the db record timestamp and a binary value
			queryResult.nTimeStamp = owner.dbAdapter.getComponentTimestamp(owner.className);
			queryResult.nConfidence = (queryResult.nTimeStamp == -1) ? 0 : 1;
			queryResult.nStatus = 1;
			queryResult.setResultCount(0);

			// Filter the requested sms types, if there are none, just return invalid params
			String query = null;
			// Keeps the message types 8 and 16, the same mask the contact ranking uses.
			int typeMask = callType & 0x18;
			if (typeMask != 0) 
				query = ContactsQueryBuilder.buildQuery(owner.dbAdapter, 
																								"number", 
																								typeMask, poi, timeWindow, maxResults);
			
			
			if (query != null) 
			{
				try {
					Cursor cursor = owner.dbAdapter._database.rawQuery(query, null);
					queryResult.nStatus = 0;
					if (cursor.moveToFirst()) 
					{
						int resultCount = cursor.getCount();
						if (maxResults != -1)
							resultCount = Math.min(resultCount, maxResults);
						queryResult.setResultCount(resultCount);
						for (int i = 0; i < resultCount; ++i) {
							queryResult.results[i].nContactId = cursor.getLong(0);
							queryResult.results[i].lookupKey = new String(cursor.getString(1));
							queryResult.results[i].phoneNumber = new String(cursor.getString(2));
							queryResult.results[i].nNumInteractions = cursor.getInt(3);
							cursor.moveToNext();
						}
					}
					cursor.close();
				} catch (SQLiteException ex) {
					queryResult.nStatus = 4;
				} 
			}
			else
				queryResult.nStatus = 3;
			
			return queryResult;
		}

		
		@Override
		public ContactsQueryResult GetTopPhoneNumbersByNumberOfInteractions(
																																				   DenaliLocation poi, 
																																				   DenaliTimeWindow timeWindow, 
																																				   int maxResults) 
		{
			ContactsQueryResult queryResult = new ContactsQueryResult();
			
			// In lieu of a computation timestamp and confidence value, just use the db record timestamp and a binary value
			queryResult.nTimeStamp = owner.dbAdapter.getComponentTimestamp(owner.className);
			queryResult.nConfidence = (queryResult.nTimeStamp == -1) ? 0 : 1;
			queryResult.nStatus = 1;
			queryResult.setResultCount(0);

			// All interaction types are counted
			String query = ContactsQueryBuilder.buildQuery(owner.dbAdapter, 
																										 "number", 
																										 0, poi, timeWindow, maxResults);
			
			
			if (query != null) 
			{
				try {
					Cursor cursor = owner.dbAdapter._database.rawQuery(query, null);
					queryResult.nStatus = 0;
					if (cursor.moveToFirst()) 
					{
						int resultCount = cursor.getCount();
						if (maxResults != -1)
							resultCount = Math.min(resultCount, maxResults);
						queryResult.setResultCount(resultCount);
						for (int i = 0; i < resultCount; ++i) {
							queryResult.results[i].nContactId = cursor.getLong(0);
							queryResult.results[i].lookupKey = new String(cursor.getString(1));
							queryResult.results[i].phoneNumber = new String(cursor.getString(2));
							queryResult.results[i].nNumInteractions = cursor.getInt(3);
							cursor.moveToNext();
						}
					}
					cursor.close();
				} catch (SQLiteException ex) {
					queryResult.nStatus = 4;
				} 
			}
			else
				queryResult.nStatus = 3;
			
			return queryResult;
		}
		
		
	};
	
}
