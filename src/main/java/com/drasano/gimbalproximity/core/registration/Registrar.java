/*
 * Contract for registering this app with the backend, refreshing an existing registration and
 * unregistering a user.
 */
package com.drasano.gimbalproximity.core.registration;

import com.drasano.gimbalproximity.ResponseCallback;
import com.dorrizo.usercontext.common.ContextCallback;

public interface Registrar
{
    void refresh();
    
    void register(ResponseCallback<Void> callback);
    
    void unregisterUser(ContextCallback contextCallback);
}
