/*
 * Holds one context engine service in a static field that all instances share. The service is set
 * either by start, which creates it directly, or by the ServiceConnection callback. awaitService
 * waits on this object's monitor for up to five seconds until the field is set, and start and
 * onServiceConnected call notifyAll under the same lock to wake it. unbind acts only after the
 * callback has marked the connection bound.
 */
package com.zalsavo.gojira.denali;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.qualcomm.denali.contextEngineService.DenaliContextEngineService;
import com.dorrizo.usercontext.connection.ConnectionListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Starts the Denali context engine service and provides access to it.
 */
public class DenaliConnection 
{
	private static Logger logger;
	
	/**
	 * Static, so a disconnect through any instance clears the service for every instance.
	 */
	private static DenaliContextEngineService service;
	private boolean bound;
	private List<ConnectionListener> pendingListeners = new ArrayList<ConnectionListener>();
	private Context context;

	
	public DenaliConnection(Context context)
	{
		this.context = context;
	}
	
	public final synchronized void start(Context context)
	{	
		// Repeated calls do nothing once a service exists. The context argument is used here, not
		// the field.
		if (service == null)
		{
			service = new DenaliContextEngineService();
			service.startWithoutService(context);
			clearPendingListeners();
			notifyAll();
		}		
	}
	
	private final ServiceConnection connection = new ServiceConnection()
	{
	    public final void onServiceConnected(ComponentName className, IBinder localBinder)
	    {
	        service = ((DenaliContextEngineService.LocalBinder)localBinder).getService();
	        bound = true;
	        // Holding the lock is required for notifyAll, and it is the same monitor that
	        // awaitService waits on.
	        synchronized (DenaliConnection.this)
	        {
	        	clearPendingListeners();
	        	DenaliConnection.this.notifyAll();
	        }
	    }
	    
	    public final void onServiceDisconnected(ComponentName className)
	    {
	    	service = null;
	    	bound = false;
	    }
	};

	static
	{
		ProximityPreferences.createLogger(DenaliConnection.class.getName());
		logger = ProximityPreferences.createLogger(DenaliConnection.class.getName());
	}

	protected final void clearPendingListeners()
	{
		if (pendingListeners != null)
		{
			for (ConnectionListener l : pendingListeners){
			}
			
			// Set to null, so later calls skip this block.
			pendingListeners = null;
		}
	}

	public final synchronized DenaliContextEngineService awaitService() throws InterruptedException
	{
		long deadline = System.currentTimeMillis() + 5000;
		while ((service == null) && (System.currentTimeMillis() < deadline))
		{
			// Math.max keeps the timeout at least 1 ms, because wait(0) would wait forever. wait
			// also releases the lock so that start can run.
			long waitTime = Math.max(1, deadline - System.currentTimeMillis());
			logger.info("Waiting for DenaliService: {}", waitTime);
			wait(waitTime);
		}
		if (service == null)
		{
			// Reached when five seconds pass with no service, and the RuntimeException propagates
			// to callers such as updateProfile.
			throw new RuntimeException("Failed to get DenaliService in time");
		}
		return service;
	}
	
	public final void unbind()
	{
		if (bound)
		{
			context.unbindService(connection);
			bound = false;
		}
	}
	
}
