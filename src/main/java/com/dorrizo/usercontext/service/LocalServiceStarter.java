package com.dorrizo.usercontext.service;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;

/**
 * A class that connects to a service and provides access to the service
 * bridge.
 */
public class LocalServiceStarter {

    static {
        ProximityPreferences.createLogger(LocalServiceStarter.class.getName());
    }

    private static final Logger log = ProximityPreferences
            .createLogger(LocalServiceStarter.class
                    .getName());

    private final ServiceBridge connection;

    private final Context context;

    private final String serviceAction;

    /**
     * Constructs the service starter given the base context.
     *
     * @param context The base context of an application to start a
     *                local service.
     */
    public LocalServiceStarter(Context context, ServiceListener listener,
                               String serviceAction) {
        this.context = context;
        this.serviceAction = serviceAction;
        this.connection = new ServiceBridge(listener);
    }

    /**
     * Start a local service
     */
    public final void startLocalService() {
        // Limited to this app's package, so the action resolves only to a local service.
        Intent intent = new Intent(this.serviceAction);
        intent.setPackage(this.context.getPackageName());
        // BIND_AUTO_CREATE creates the service if needed. The bridge gets the binder later,
        // asynchronously, through onServiceConnected.
        boolean bindSucceeded = this.context.bindService(
                intent, this.connection, Context.BIND_AUTO_CREATE);

        // Started only after a successful bind. A started service keeps running after its clients
        // unbind, until it is stopped.
        if (bindSucceeded) {
            ComponentName componentName = context.startService(intent);
            log.info("Local Service was started by "
                    + componentName.getPackageName() + " application");
        } else {
            // On bind failure the service is not started and the listener is never called.
            log.error("Local Service binding failed: " + this.serviceAction);
        }
    }
}
