/*
 * Binds to the proximity service and, once connected, subscribes the caller's response callback
 * with the service implementation. The base class unbinds right after, and nothing happens until
 * bind() is called.
 */
package com.drasano.gimbalproximity.core.gimbalservice;

import android.content.Context;

import com.ralrelix.service.ProximityServiceImpl;
import com.drasano.gimbalproximity.ResponseCallback;

public final class ProximityCallbackServiceStarter
    extends ProximityServiceConnection
{
    private ResponseCallback<Void> callback;
    
    public ProximityCallbackServiceStarter(Context context, ResponseCallback<Void> callback) {
        super(context);
        this.callback = callback;
        ProximityServiceImpl.getInstance(context);
    }
    
    @Override
    public final void onConnected() {
        ProximityServiceImpl.subscribe(this.callback);
    }
}
