/*
 * Binds to the proximity service and, once connected, unsubscribes the userContext field from the
 * service implementation. Nothing runs until bind() is called.
 */
package com.drasano.gimbalproximity.core.gimbalservice;

import android.content.Context;

import com.ralrelix.service.ProximityServiceImpl;
import com.dorrizo.usercontext.common.ContextCallback;

public final class ProximityServiceStopper
    extends ProximityServiceConnection
{
    private ContextCallback userContext = null;
    
    public ProximityServiceStopper(Context context) {
        super(context);
        ProximityServiceImpl.getInstance(context);
    }
    
    @Override
    public final void onConnected() {
        ProximityServiceImpl.unsubscribe(this.userContext);
    }
}
