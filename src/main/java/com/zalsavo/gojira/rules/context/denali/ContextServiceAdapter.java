package com.zalsavo.gojira.rules.context.denali;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.contextEngineService.ContactsPluginImpl;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.qualcomm.denali.contextEngineService.PointsOfInterestQueryImpl;
import com.qualcomm.denali.cxsinterface.ContactsQueryResult;
import com.qualcomm.denali.cxsinterface.DenaliContextEngineServiceConstants;
import com.qualcomm.denali.cxsinterface.PhoneNumbersQueryInterface;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult;
import com.qualcomm.denali.cxsinterface.PointsOfInterestQueryResult.PointsOfInterestQueryResultRecord;
import com.ralrelix.logging.Logger;
import com.zalsavo.gojira.util.EmptyIterator;

import java.util.Arrays;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

/**
 * The context data profiling reads: points of interest and phone use from the context engine
 * (queried on its thread), app use from the platform, over the engine's data window.
 */
public class ContextServiceAdapter {
	private static final Logger logger = ProximityPreferences.createLogger(ContextServiceAdapter.class.getName());

	private static final String PLUGINS = "com.qualcomm.denali.contextEngineService.";
	/** Days of data the engine keeps (the contacts plugin's default) and app use is read over. */
	private static final int WINDOW_DAYS = 30;

	private final DenaliContextEngineService service;

	public ContextServiceAdapter(DenaliContextEngineService service) {
		this.service = service;
	}

	/** @return the engine's points of interest, most visited first */
	public Iterator<PointsOfInterestQueryResultRecord> queryPointsOfInterest() throws InterruptedException {
		PointsOfInterestQueryResult result = onEngineThread(new Callable<PointsOfInterestQueryResult>() {
			public PointsOfInterestQueryResult call() {
				return ((PointsOfInterestQueryImpl) service.getPlugin(PLUGINS + "PointsOfInterestQueryImpl"))
						.GetTopPointsOfInterest(DenaliContextEngineServiceConstants.AnyTimeWindow, 0, 3, -1);
			}
		});
		if (result == null) {
			return new EmptyIterator<PointsOfInterestQueryResultRecord>();
		}
		return Arrays.asList(result.results).iterator();
	}

	/** @return calls ("callRate") or messages ("smsRate") a day */
	public double getPhoneRate(final String valueName) throws InterruptedException {
		ContactsQueryResult result = onEngineThread(new Callable<ContactsQueryResult>() {
			public ContactsQueryResult call() {
				PhoneNumbersQueryInterface numbers = ((ContactsPluginImpl) service.getPlugin(PLUGINS + "ContactsPluginImpl"))
						.get_phoneNumbersQueryService();
				return "smsRate".equals(valueName)
						? numbers.GetTopPhoneNumbersByNumberOfMessages(0x18, DenaliContextEngineServiceConstants.AnyPOI,
								DenaliContextEngineServiceConstants.AnyTimeWindow, -1)
						: numbers.GetTopPhoneNumbersByNumberOfCalls(7, DenaliContextEngineServiceConstants.AnyPOI,
								DenaliContextEngineServiceConstants.AnyTimeWindow, -1);
			}
		});
		int count = 0;
		for (int i = 0; result != null && i < result.results.length; i++) {
			count += result.results[i].nNumInteractions;
		}
		return count / (double) WINDOW_DAYS;
	}

	/**
	 * @param valueName "installs" (installed apps), "starts" or "count" (app starts) or "time"
	 *            (minutes in the foreground)
	 * @param regEx finds the package names counted; null counts all
	 */
	public double getAppValue(String valueName, String regEx) {
		Pattern packages = Pattern.compile(regEx == null ? "" : regEx);
		Context context = service.getContext();
		double value = 0;
		if ("installs".equals(valueName)) {
			for (PackageInfo info : context.getPackageManager().getInstalledPackages(0)) {
				value += packages.matcher(info.packageName).find() ? 1 : 0;
			}
			return value;
		}
		UsageStatsManager usage = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
		long end = System.currentTimeMillis();
		long begin = end - TimeUnit.DAYS.toMillis(WINDOW_DAYS);
		if ("time".equals(valueName)) {
			for (Map.Entry<String, UsageStats> stats : usage.queryAndAggregateUsageStats(begin, end).entrySet()) {
				if (packages.matcher(stats.getKey()).find()) {
					value += stats.getValue().getTotalTimeInForeground() / 60000d;
				}
			}
			return value;
		}
		UsageEvents events = usage.queryEvents(begin, end);
		UsageEvents.Event event = new UsageEvents.Event();
		while (events != null && events.getNextEvent(event)) {
			if (event.getEventType() == UsageEvents.Event.ACTIVITY_RESUMED && packages.matcher(event.getPackageName()).find()) {
				value++;
			}
		}
		return value;
	}

	/** @return true if an installed app opens the URL */
	public boolean hasAppFor(String url) {
		Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		return !service.getContext().getPackageManager().queryIntentActivities(view, 0).isEmpty();
	}

	/** Runs the query after the engine's plugins started; null if it fails or takes over 5 s. */
	private <T> T onEngineThread(Callable<T> query) throws InterruptedException {
		FutureTask<T> task = new FutureTask<T>(query);
		service.runOnDenaliThread(task);
		try {
			return task.get(5, TimeUnit.SECONDS);
		} catch (InterruptedException e) {
			throw e;
		} catch (Exception e) {
			logger.warn("Context engine query failed", e);
			return null;
		}
	}
}
