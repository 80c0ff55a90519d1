package com.drasano.gimbalproximity.core.manager;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.bluetooth.scan.ForegroundScanManager;
import com.ralrelix.proximity.ProximityListener;
import com.ralrelix.service.ProximityServiceImpl;
import com.drasano.gimbalproximity.ResponseCallback;
import com.drasano.gimbalproximity.core.ProximityAppInfoImpl;
import com.drasano.gimbalproximity.core.advertisement.ScanWindowListener;
import com.drasano.gimbalproximity.core.advertisement.ThrottledWorker;
import com.drasano.gimbalproximity.core.app.ApplicationHolder;
import com.drasano.gimbalproximity.core.locator.ServiceLocator;
import com.drasano.gimbalproximity.core.gimbalservice.ProximityCallbackServiceStarter;
import com.drasano.gimbalproximity.core.gimbalservice.ProximityServiceController;
import com.drasano.gimbalproximity.core.gimbalservice.ProximityServiceStopper;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Service Manager for Proximity internal.
 * All service related methods to init, start and stop services are called through this class
 *
 */

public class ProximityServiceManager {

	static {
		// Runs when the class loads, before any instance exists.
		ProximityPreferences.createLogger(ProximityServiceManager.class.getName());
		instance = null;
	}
	
	/** The instance. */
	private static ProximityServiceManager instance;
	
	/** The listener. */
	ProximityListener listener;
	
	

	/**
	 * Gets the single instance of ProximityServiceManager.
	 *
	 * @return single instance of ProximityServiceManager
	 */
	public static ProximityServiceManager getInstance()	{

		// Unlocked fast path; createInstance checks again under the lock, so only one instance is
		// ever created.
		if (null == instance) {
            createInstance();
        }
		
		return instance;
	}

	/**
	 * Creates the single instance if it does not exist yet.
	 */
    private static synchronized void createInstance()	{
		if (instance == null)
			instance = new ProximityServiceManager();
	}

	/**
	 * Stores the application credentials and starts the proximity service
	 * of the application's package.
	 * 
	 * @param ctx
	 *            the application context
	 * @param applicationId
	 *            the ID of the current app
	 * @param applicationKey
	 *            the Secret of the current app
	 */
	public static void start(Context ctx, String applicationId, String applicationKey) {
		// Must come first, because getStore reads its context from ApplicationHolder.
		ApplicationHolder.init(ctx);
		
		//Store the APP ID
        // Each getStore call opens a new preferences object on the same context, so values written
        // here are read back by later calls.
        getStore().setAppId(applicationId);

        //Store the secret
        getStore().setAppSecret(applicationKey);

		// start the service of the application's package
		Intent proximityInitIntent = new Intent(ctx.getPackageName());
		
		// The intent's action and its package are both the app's package name, so only a service
		// in this app can receive it.
		proximityInitIntent.setPackage(ctx.getPackageName());
		ctx.startService(proximityInitIntent);
	}



    /**
     * With a stored UUID, serviceStarted is reported before this method returns. Without one, the
     * result arrives later through the ProximityCallbackServiceStarter callback.
     */
    public final void startServices(ProximityListener proximityServiceCallback) {
        // a stored UUID means the app is already registered, so the service can start directly
        if(getStore().getUuid() != null) {
            ProximityServiceImpl.getInstance(ApplicationHolder.getInstance().getContext());
            ProximityServiceImpl.start();
            proximityServiceCallback.serviceStarted();
        }else {
			// The callback reads this field when it fires, so a later startServices call redirects
			// a pending result to the newest listener.
			listener = proximityServiceCallback;
			ResponseCallback proximityCallback = new ResponseCallback() {
                @Override
                public final void onSuccess(Object arg0) {
					listener.serviceStarted();
                }

                @Override
                public final void onError(int errorCode, String errorMessage) {
                    listener.startServiceFailed(errorCode, errorMessage);
                }
			};

            Context context = ApplicationHolder.getInstance().getContext();
            new ProximityCallbackServiceStarter(context.getApplicationContext(), proximityCallback).bind();
        }
	}
	
	public static void stopServices() {

        Context context = ApplicationHolder.getInstance().getContext();
        new ProximityServiceController(context.getApplicationContext()).bind();
	}
	
	public static void deleteVisits() {
		// Without an auth token nothing is deleted and no error is reported.
		if(getStore().getAuthToken() != null) {
            Context context = ApplicationHolder.getInstance().getContext();
            (new ProximityServiceStopper(context)).bind();
		}
	}
	
	public static ProximityAppInfoImpl getAppInfo() {
		// Null until the app is registered, as startServices relies on.
		String uuid = getStore().getUuid();
		String appId = getStore().getAppId();
		return new ProximityAppInfoImpl(uuid, appId,
				getStore().getAuthToken());
	}

    /**
     * A new preferences object on every call; nothing is cached here.
     */
    private static ProximityPreferences getStore() {
        return new ProximityPreferences(ApplicationHolder.getInstance().getContext());
    }

	public static void optimizeBTScanning(Application application) {
		ForegroundScanManager scanManager = ForegroundScanManager.getInstance(application);
        // The scan configuration comes from ServiceLocator.
        scanManager.setScanConfiguration(ServiceLocator.getInstance().getScanConfiguration());
        // The visit tracker switches to its foreground departure interval the same way.
        scanManager.addForegroundListener(ServiceLocator.getInstance().getVisitTracker());

		ScanWindowListener proximityScanner = ProximityServiceImpl.getInstance(ApplicationHolder.getInstance().getContext()).getSightingManager();
		// The proximity scan listener is attached only if it is a ThrottledWorker; otherwise the
		// foreground scanner gets no worker.
		if(proximityScanner instanceof ThrottledWorker) {
            scanManager.addThrottledWorker((ThrottledWorker) proximityScanner);
		}
	}

    

}
