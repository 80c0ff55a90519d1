package com.ralrelix.service;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.registration.Registrar;
import com.drasano.gimbalproximity.core.registration.RegistrationManager;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.config.ProximityConfigurationManager;
import com.drasano.gimbalproximity.core.engine.ProximityEngine;
import com.drasano.gimbalproximity.core.location.LocationClientFactory;
import com.drasano.gimbalproximity.core.location.LocationFacade;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.drasano.gimbalproximity.core.advertisement.BeaconDetector;
import com.drasano.gimbalproximity.core.advertisement.BeaconScanner;
import com.drasano.gimbalproximity.core.advertisement.ScanWindowListener;
import com.drasano.gimbalproximity.core.advertisement.SightingForwarder;
import com.drasano.gimbalproximity.core.advertisement.ThrottledWorker;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClient;
import com.drasano.gimbalproximity.core.service.client.ConfigurationClientProvider;
import com.drasano.gimbalproximity.core.sighting.SightingFacadeImpl;
import com.drasano.gimbalproximity.core.sighting.SightingParserDispatcher;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.drasano.gimbalproximity.core.oauth.OAuthWebView;
import com.dorrizo.usercontext.common.ContextCallback;

/**
 * Process-wide singleton that wires the sighting pipeline and registration once, on the first
 * getInstance.
 */
public class ProximityServiceImpl implements SightingProvider
{
	private static final Logger log;

	private static ProximityServiceImpl instance;
	private Registrar	requestHandler;

	private ConfigurationClient		client;
	private ProximityPreferences				preferences;
	private final Context			appContext;
	private ProximityEngine							engine;

	private SightingFacadeImpl						sightingFacade;
	private ProximityConfigurationManager			configManager;
	private ScanWindowListener						sightingManager;

	static
	{
		ProximityPreferences.createLogger(ProximityServiceImpl.class.getName());
		log = ProximityPreferences.createLogger(ProximityServiceImpl.class.getName());
	}

	public static ProximityServiceImpl getInstance(Context context)
	{
		// instance is assigned before init runs, so calls made while init is running see this
		// same, not yet fully wired object.
		if (instance == null)
		{
			// Keeps the application context rather than the caller's, so the singleton does not
			// hold an Activity or Service alive.
			instance 			= (new ProximityServiceImpl(context.getApplicationContext()));
			instance.init(context);
		}
		return instance;
	}


	public final void stop()
	{
		// Each part is null-checked because stop may run when init never set it.
		if (sightingManager != null)
		{
			sightingManager.onScanStop();
		}
		if (sightingFacade != null)
			sightingFacade.release();
		if (ServiceLocator.getInstance().getScanController() != null)
			ServiceLocator.getInstance().getScanController().stop();
		ServiceLocator.getInstance();
	}

	private ProximityServiceImpl(Context context)
	{
		appContext = context;
	}

	private void init(Context context)
	{
		ApplicationHolder.init(appContext.getApplicationContext());
		preferences = new ProximityPreferences(appContext.getApplicationContext());
		client = ConfigurationClientProvider.getClient();
		configManager   = ProximityConfigurationManager.getInstance();
		ServiceLocator.getInstance();
		LocationFacade location = null;
		// The location client may be null, and SightingFacadeImpl then receives null.
		if ((location = LocationClientFactory.createLocationClient(appContext)) != null)
			location.init();
		sightingFacade = new SightingFacadeImpl(client, preferences, appContext, location);
		engine = new ProximityEngine(appContext.getApplicationContext(), ServiceLocator.getInstance(), sightingFacade);
		engine.initialize();
		engine.scheduleJobs();
		sightingFacade.setUploadJob(engine.getSightingUploadJob());
		// initialize the event pipeline
		BeaconDetector detector = ServiceLocator.getInstance().getBeaconDetector();
		// Order matters: the forwarder and detector feed BeaconScanner, which ThrottledWorker
		// wraps. That throttled listener must exist before RegistrationManager takes it.
		SightingForwarder forwarder = new SightingForwarder(sightingFacade);
		BeaconScanner scanner = new BeaconScanner(forwarder, detector, SightingParserDispatcher.getInstance(), appContext);
		sightingManager = new ThrottledWorker(scanner);
		requestHandler = new RegistrationManager(client, sightingManager, preferences);
		// Refreshes registration once here; start() triggers it again later.
		requestHandler.refresh();
		LocalBroadcastManager.getInstance(appContext);
		IntentFilter intentServiceFilter = new IntentFilter(
				"com.drasano.gimbalproximity.acion.ALARM_FOR_CONFIG_CHECK");
		// The action must match the sender's string exactly, including its spelling.
		appContext.registerReceiver(configManager, intentServiceFilter);

		// The action is the package name and the intent is limited to this package, so only a
		// service in this app declaring that action is started.
		Intent serviceIntent = new Intent(context.getPackageName());
		serviceIntent.setPackage(context.getPackageName());
		context.startService(serviceIntent);
		log.info("Proxmity Service started by {}", context.getPackageName());
	}

	//
	//	Public functions ///////////////////////////////////////////////////////////////////////////////
	//
	@Override
	public final ScanWindowListener getSightingManager()
	{
		return sightingManager;
	}

	/**
	 * These static helpers dereference instance, so getInstance must have run first or they throw
	 * NullPointerException.
	 */
	public static void subscribe(ResponseCallback<Void> requestCallback)
	{
		instance.requestHandler.register(requestCallback);
	}

	public static void start()
	{
		instance.requestHandler.refresh();
	}

	public static void unsubscribe(ContextCallback callback)
	{
		instance.requestHandler.unregisterUser(callback);
	}

	/**
	 * The registration manager, which takes the sign-in page's authorization code.
	 */
	public final OAuthWebView.OAuthListener getOAuthListener()
	{
		return (OAuthWebView.OAuthListener) requestHandler;
	}
}
