/*
 * Base for one-shot service actions. bind() binds to the proximity service in this app's package,
 * and the connection callback runs the subclass's onConnected() and then releases the connection.
 * Subclasses put their single action in onConnected() and are started by calling bind().
 */
package com.drasano.gimbalproximity.core.gimbalservice;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.ralrelix.service.ProximityService;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * Binds to the proximity service, runs {@link #onConnected()} once connected and unbinds again.
 */
public abstract class ProximityServiceConnection
    implements ServiceConnection
{
    static {
        ProximityPreferences.createLogger(ProximityServiceConnection.class.getSimpleName());
    }
    private final Context context;
    
    public ProximityServiceConnection(Context context) {
        this.context = context;
    }
    
    public abstract void onConnected();
    
    public final void bind() {
        final Intent intent = new Intent(this.context, ProximityService.class);
        // Restricting the intent to this app's package keeps the bind aimed at the app's own
        // service.
        intent.setPackage(this.context.getPackageName());
        // BIND_AUTO_CREATE: binding starts the service if it is not running yet.
        this.context.bindService(intent, this, Context.BIND_AUTO_CREATE);
    }
    
    /**
     * onConnected() runs before unbinding, so the service is still bound while the subclass action
     * executes.
     */
    public void onServiceConnected(final ComponentName componentName, final IBinder binder) {
        this.onConnected();
        this.context.unbindService(this);
    }
    
    public void onServiceDisconnected(final ComponentName componentName) {
        componentName.getClassName();
    }
}
