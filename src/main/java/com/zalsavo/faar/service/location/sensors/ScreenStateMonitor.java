package com.zalsavo.faar.service.location.sensors;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;

import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.zalsavo.faar.service.util.ListenerList;

/**
 * This object listens to screen state changes and provides the client
 * with a way to query state
 */
public class ScreenStateMonitor {
	private final Context context;
	private ScreenListeners listeners;

	private boolean screenOn = false;
	
	static {
		ProximityPreferences.createLogger(ScreenStateMonitor.class.getName());
	}
	
	/**
	 * Registers for screen on/off broadcasts and reads the current screen state
	 * @param context context used to register the receivers
	 */
	public ScreenStateMonitor(Context context) {
		this.context = context;
		this.listeners = new ScreenListeners();
		
		// The receivers are field initializers, which run before this constructor body, so they
		// are already non-null when registered here.
		IntentFilter screenOff = new IntentFilter(Intent.ACTION_SCREEN_OFF);
		this.context.registerReceiver(screenOffReceiver, screenOff);

		IntentFilter screenOn = new IntentFilter(Intent.ACTION_SCREEN_ON);
		this.context.registerReceiver(screenOnReceiver, screenOn);
		
		// The state is read once here; after that, only the screen on/off broadcasts change it.
		PowerManager manager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		this.screenOn = manager.isScreenOn();
	}
	
    private BroadcastReceiver screenOnReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            // The check ignores any intent whose action is not the one this receiver handles.
            if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
            	screenOn = true;
				// Listeners run on the thread that delivers the broadcast, after the flag is
				// updated, so isScreenOn already reports the new state.
				listeners.notifyListeners();
            }
        }
    };

    private BroadcastReceiver screenOffReceiver = new BroadcastReceiver() {
        public final void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
            	screenOn = false;
				listeners.notifyListeners();
            }
        }
    };
    
    /**
     * Current SCREEN status
     * @return true if LCD screen is on, false otherwise
     */
    public final boolean isScreenOn() {
    	return this.screenOn;
    }
    
	/**
	 * Register the supplied listener to listen to screen status changes
	 * @param listener listener to notify
	 */
	public final void addListener(ScreenListener listener) {
		this.listeners.register(listener);
	}
	
    /**
     * Interface for triggering object when screen status changes
     */
    public interface ScreenListener {
    	/**
    	 * Called when LCD state changes
    	 */
    	void onScreenChanged();
    }
    
    protected final class ScreenListeners extends ListenerList<ScreenListener> {
		public final void notifyListeners() {
			for(ScreenListener listener : this) {
				listener.onScreenChanged();
			}
		}
    }
}
