/*
 * Binds to the proximity service and, once the connection is up, stops the service implementation
 * captured in the constructor. The caller must call bind() for anything to happen.
 */
package com.drasano.gimbalproximity.core.gimbalservice;

import android.content.Context;

import com.ralrelix.service.ProximityServiceImpl;

public final class ProximityServiceController
    extends ProximityServiceConnection
{
    private ProximityServiceImpl service;
    
    public ProximityServiceController(Context context) {
        super(context);
        this.service = ProximityServiceImpl.getInstance(context);
    }
    
    @Override
    public final void onConnected() {
        this.service.stop();
    }
}
