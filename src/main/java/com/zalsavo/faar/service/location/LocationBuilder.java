/*
 * Builds and wires the location subsystem in one constructor. It creates a shared Clock and
 * FixSource, the sensors, the tracked-entry store with its listeners, and an ordered list of
 * handlers fed into a HandlerPipeline. It then builds the LocationHub around that pipeline and a
 * LocationMonitor that drives the hub. The monitor needs the hub and several handlers need the
 * monitor, so the handlers are created first and get the monitor through setters afterwards. The
 * getters hand out the built parts. createAirplaneModeController is a separate call that hooks
 * airplane-mode broadcasts into the hub.
 */
package com.zalsavo.faar.service.location;

import android.content.Context;
import android.content.IntentFilter;
import android.net.wifi.WifiManager;

import com.ralrelix.android.util.Clock;
import com.fenrirel.profiling.RollingCounter;
import com.zalsavo.faar.service.AlarmScheduler;
import com.zalsavo.faar.service.WakeLocker;
import com.zalsavo.faar.service.activity.ActivityTracker;
import com.zalsavo.faar.service.event.EventListener;
import com.zalsavo.faar.service.event.EventLocationTrigger;
import com.zalsavo.faar.service.privateplaces.PrivatePlaceManager;
import com.zalsavo.faar.service.event.SampleLocationTrigger;
import com.zalsavo.faar.service.privateplaces.events.PrivatePlaceEventStore;
import com.zalsavo.faar.service.location.airplane.AirplaneModeBroadcastReceiver;
import com.zalsavo.faar.service.location.geo.DistanceCalculator;
import com.zalsavo.faar.service.location.geo.FixSource;
import com.zalsavo.faar.service.location.bus.SensorEventReader;
import com.zalsavo.faar.service.location.bus.SensorEventWriter;
import com.zalsavo.faar.service.location.handler.BatteryHandler;
import com.zalsavo.faar.service.location.handler.ClockHandler;
import com.zalsavo.faar.service.location.handler.HandlerPipeline;
import com.zalsavo.faar.service.location.handler.LocationRequester;
import com.zalsavo.faar.service.location.settings.LocationSettings;
import com.zalsavo.faar.service.location.handler.PollingHandler;
import com.zalsavo.faar.service.location.handler.SensorSelectionHandler;
import com.zalsavo.faar.service.location.handler.TriggerHandler;
import com.zalsavo.faar.service.location.handler.WifiPlaceHandler;
import com.zalsavo.faar.service.location.handler.WifiScanHandler;
import com.zalsavo.faar.service.location.history.LocationHistory;
import com.zalsavo.faar.service.location.interval.DefaultIntervalProvider;
import com.zalsavo.faar.service.location.state.TrackingState;
import com.zalsavo.faar.service.location.throttle.NightThrottle;
import com.zalsavo.faar.service.location.rate.RateHandler;
import com.zalsavo.faar.service.location.sensors.CurrentLocationSensor;
import com.zalsavo.faar.service.location.sensors.LocationSource;
import com.zalsavo.faar.service.location.sensors.ArrivalTimeEstimator;
import com.zalsavo.faar.service.location.sensors.WifiMonitor;
import com.zalsavo.faar.service.location.sensors.impl.BatterySensorImpl;
import com.zalsavo.faar.service.location.sensors.impl.LocationBroadcaster;
import com.zalsavo.faar.service.location.sensors.impl.SampleGate;
import com.zalsavo.faar.service.location.sensors.impl.LocationProvider;
import com.zalsavo.faar.service.location.sensors.impl.PassiveLocationTracker;
import com.zalsavo.faar.service.location.sensors.impl.PlaceResolver;
import com.zalsavo.faar.service.location.sensors.impl.LocationUpdater;
import com.zalsavo.faar.service.location.sensors.impl.TrackedEntryStore;
import com.zalsavo.faar.service.location.sensors.impl.WifiScanner;
import com.zalsavo.faar.service.location.motion.SpeedEstimator;
import com.zalsavo.faar.service.location.tracking.EntryHandler;
import com.zalsavo.faar.service.location.tracking.EntryRequestHandler;
import com.zalsavo.faar.service.location.motion.MotionSampler;
import com.zalsavo.faar.service.location.tracking.PlaceTrackingHandler;
import com.zalsavo.faar.service.sample.SampleListener;
import com.zalsavo.faar.service.place.PlaceProvider;
import com.zalsavo.faar.service.organization.events.store.OrganizationPlaceEventStore;
import com.zalsavo.faar.service.user.UserManager;
import com.zalsavo.faar.service.util.UserContextProperties;
import com.dorrizo.usercontext.service.sensor.PlaceMatcher;

import java.util.ArrayList;
import java.util.List;

public final class LocationBuilder {

	private final Context context;
	private final LocationMonitor locationMonitor;
	private final LocationSource locationSource;
	private final Clock timer;
	private final WifiMonitor wifiMonitor;
	private final WifiScanner wifiScanner;
	private final WifiManager wifiManager;
	private final LocationSettings locationSettings;
	private final BatterySensorImpl batterySensor;
	/**
	 * Supplies intervals to the settings, the location provider, the pipeline and the monitor.
	 */
	private final TrackingState primaryProvider;
	private final TrackingState fallbackProvider;
	/**
	 * Wraps the handler pipeline. It also receives the airplane-mode controller once
	 * createAirplaneModeController runs.
	 */
	private final LocationHub locationHub;
	private SampleListener sampleTrigger;
	private EventListener eventTrigger;
	private ArrivalTimeEstimator arrivalTimeEstimator;
	private LocationRequester locationRequester;

	private PollingHandler locationPoller;
	private LocationHistory locationHistory;
	private CurrentLocationSensor currentLocation;
	/**
	 * Shared by the bus reader and writer, both motion samplers, the speed estimator, the location
	 * provider and the Wi-Fi place handler.
	 */
	private final FixSource fixSource;

	private final DistanceCalculator distanceCalculator;

	/**
	 * Each listener registration here runs once per builder. Building a second builder against the
	 * same user manager, event registry or sample source therefore registers a second set of
	 * listeners.
	 */
	public LocationBuilder(Context context, UserContextProperties properties,
			UserManager userManager, PrivatePlaceEventStore placeStore,
			OrganizationPlaceEventStore placeFeed, PrivatePlaceManager eventRegistry,
			PlaceProvider sampleSource,
			ActivityTracker activityTracker,
			PlaceMatcher contextSource) {
		this.context = context;
		// The system service is looked up by its string name and cast. WifiScanner and WifiMonitor
		// both wrap this one manager.
		this.wifiManager = ((WifiManager) context.getSystemService("wifi"));
		this.timer = new Clock();

		this.fixSource = new FixSource();

		// Reader and writer share the one FixSource, and together they feed the
		// DistanceCalculator. The place resolver, the sensor selector and the location requester
		// all reuse that calculator.
		SensorEventReader busReader = new SensorEventReader(
				fixSource);
		SensorEventWriter busWriter = new SensorEventWriter(
				fixSource);
		this.distanceCalculator = new DistanceCalculator(busReader,
				busWriter);
		// This source is the one handed to the monitor and the airplane controller. It wraps its
		// own LocationUpdater, separate from the one given to the sampler below.
		this.locationSource = new PassiveLocationTracker(
				new LocationUpdater(
						context));
		this.batterySensor = new BatterySensorImpl(context);
		this.wifiScanner = new WifiScanner(this.wifiManager);
		this.wifiMonitor = new WifiMonitor(this.wifiManager);
		// Both interval providers reach the pipeline, but only the primary one also feeds the
		// settings, the provider and the monitor.
		this.primaryProvider = new TrackingState(properties, context);
		this.fallbackProvider = new DefaultIntervalProvider();
		this.locationSettings = new LocationSettings(this.wifiMonitor,
				properties, this.primaryProvider);
		// The scheduler goes only to the monitor, which uses it for its repeating alarms.
		AlarmScheduler scheduler = new AlarmScheduler(context,
				this.timer);
		// One RollingCounter on the shared clock is used by both LocationProvider and RateHandler.
		RollingCounter counter = new RollingCounter(this.timer);
		TrackedEntryStore entryStore = new TrackedEntryStore(
				this.timer);
		// Two MotionSamplers listen to the entry store. The first goes only to LocationProvider.
		// The second goes to SpeedEstimator, the current-location broadcaster, EntryRequestHandler
		// and EntryHandler.
		MotionSampler firstListener = new MotionSampler(this.timer,
				this.fixSource);
		entryStore.addListener(firstListener);
		MotionSampler secondListener = new MotionSampler(this.timer, this.fixSource);
		entryStore.addListener(secondListener);

		SpeedEstimator collector = new SpeedEstimator(
				this.timer, secondListener, this.fixSource);

		// The PlaceResolver serves as the arrival-time estimator. It is registered with the entry
		// store here and with the current-location broadcaster at the end of the constructor, and
		// it is also handed to the Wi-Fi place handler and the place tracking handler.
		this.arrivalTimeEstimator = new PlaceResolver(
				this.timer, this.distanceCalculator, collector, placeStore,
				placeFeed, eventRegistry, sampleSource, contextSource);

		entryStore.addListener(this.arrivalTimeEstimator);

		// individual sensors

		WifiScanHandler wifiHandler = new WifiScanHandler(this.wifiScanner);
		// A raw list holding only the Wi-Fi scan handler, passed to LocationProvider as its
		// sources.
		ArrayList sources = new ArrayList();
		sources.add(wifiHandler);

		LocationAccess locationAccess = new LocationAccess(context);
		// The sensor selector shares the distance calculator and settings, and it is handed only
		// to the requester.
		SensorSelectionHandler sensorSelector = new SensorSelectionHandler(
				this.distanceCalculator, this.locationSettings);
		LocationUpdater systemProvider = new LocationUpdater(
				this.context);
		LocationProvider sampler = new LocationProvider(systemProvider,
				this.fixSource, this.locationSettings, this.timer, sources,
				counter, firstListener, this.primaryProvider);
		// After construction the broadcaster has three listeners: the second sampler, the Wi-Fi
		// place handler and the arrival-time estimator.
		this.currentLocation = new LocationBroadcaster(sampler);
		this.currentLocation.addListener(secondListener);
		// The requester is shared widely: the battery, trigger and entry-request handlers use it,
		// as do both triggers and the pipeline, and it is the last entry in the handler list. It
		// also listens to user changes.
		this.locationRequester = new LocationRequester(sensorSelector,
				this.currentLocation, locationAccess, this.timer,
				this.distanceCalculator, eventRegistry, sampleSource,
				contextSource);
		userManager.addUserListener(this.locationRequester);
		this.locationHistory = new LocationHistory();
		BatteryHandler batteryHandler = new BatteryHandler(
				this.batterySensor, this.locationRequester);
		WifiPlaceHandler wifiPlaceHandler = new WifiPlaceHandler(
				this.wifiScanner, entryStore, new SampleGate(
						(byte) 0), this.fixSource, this.arrivalTimeEstimator,
				this.timer);
		this.currentLocation.addListener(wifiPlaceHandler);
		PlaceTrackingHandler placeTrackingHandler = new PlaceTrackingHandler(
				this.arrivalTimeEstimator);
		EntryRequestHandler entryRequestHandler = new EntryRequestHandler(
				secondListener, this.locationRequester);
		TriggerHandler triggerHandler = new TriggerHandler(
				this.locationRequester);
		this.locationPoller = new PollingHandler((byte) 0);
		NightThrottle powerHandler = new NightThrottle(this.timer,
				this.batterySensor);
		RateHandler rateHandler = new RateHandler(counter);
		EntryHandler entryHandler = new EntryHandler(secondListener);
		// The pipeline receives the handlers in exactly this list order, history first and the
		// requester last, so reordering these adds changes the order HandlerPipeline is given.
		List handlers = new ArrayList();
		handlers.add(this.locationHistory);
		handlers.add(this.locationPoller);
		handlers.add(triggerHandler);
		handlers.add(entryRequestHandler);
		handlers.add(rateHandler);
		handlers.add(powerHandler);
		handlers.add(batteryHandler);
		handlers.add(entryHandler);
		handlers.add(placeTrackingHandler);
		handlers.add(wifiPlaceHandler);
		handlers.add(this.locationRequester);
		ClockHandler clockHandler = new ClockHandler(this.timer);
		HandlerPipeline pipeline = new HandlerPipeline(handlers,
				this.locationRequester, clockHandler, this.primaryProvider,
				this.fallbackProvider);
		this.locationHub = new LocationHub(pipeline);

		// The monitor can only be built once the hub exists. That is why the handlers below get it
		// through setters rather than constructor arguments, and they hold no monitor until those
		// setters run.
		LocationMonitor monitor = new LocationMonitor(this.locationHub,
				this.locationSource, activityTracker, this.context,
				scheduler, this.timer, this.primaryProvider);
		// The WakeLocker is registered under MonitorType.LOCATION, the same type the monitor
		// passes to its alarm scheduler.
		new WakeLocker(monitor, MonitorType.LOCATION).register(this.context);
		this.locationMonitor = monitor;
		triggerHandler.setLocationMonitor(this.locationMonitor);
		placeTrackingHandler.setLocationMonitor(this.locationMonitor);
		batteryHandler.setLocationMonitor(this.locationMonitor);
		powerHandler.setCallback(this.locationMonitor);
		rateHandler.setLocationMonitor(this.locationMonitor);
		entryHandler.setLocationMonitor(this.locationMonitor);
		this.locationHistory.setLocationMonitor(this.locationMonitor);
		// Both triggers forward to the requester and the trigger handler. They are built after the
		// setters, so the trigger handler already has the monitor when they are registered.
		this.eventTrigger = new EventLocationTrigger(this.locationRequester,
				triggerHandler);
		eventRegistry.addListener(this.eventTrigger);
		this.sampleTrigger = new SampleLocationTrigger(
				this.locationRequester, triggerHandler);
		sampleSource.addListener(this.sampleTrigger);
		this.currentLocation.addListener(this.arrivalTimeEstimator);
	}

	/**
	 * The controller drives the given builder's monitor together with this builder's passive
	 * location source. A receiver for the airplane-mode broadcast is registered on the passed
	 * context, and the hub is told about the controller. Each call registers a new receiver and a
	 * new controller.
	 */
	public final AirplaneModeController createAirplaneModeController(
			Context context, LocationBuilder builder) {
		AirplaneModeController controller = new AirplaneModeController(
				context, builder.locationMonitor, this.locationSource);
		context.registerReceiver(new AirplaneModeBroadcastReceiver(controller),
				new IntentFilter("android.intent.action.AIRPLANE_MODE"));
		this.locationHub.setAirplaneModeController(controller);
		return controller;
	}

	public final CurrentLocationSensor getCurrentLocation() {
		// currentLocation is assigned in the constructor; the exception guards against the field
		// being null.
		if (currentLocation == null) {
			throw new IllegalStateException(
					"Current Location must be initialized when LocationBuilder is created");
		}
		return currentLocation;
	}

	public final TrackingState getPrimaryProvider() {
		return primaryProvider;
	}

	public final LocationHistory getLocationHistory() {
		return locationHistory;
	}

	public final LocationMonitor getLocationMonitor() {
		return locationMonitor;
	}

	public final LocationHub getLocationHub() {
		return locationHub;
	}

	/**
	 * The battery sensor feeds BatteryHandler and NightThrottle. These two methods start and stop
	 * its listening.
	 */
	public final void startBatterySensor() {
		batterySensor.startListening();
	}

	public final void stopBatterySensor() {
		batterySensor.stopListening();
	}
}
