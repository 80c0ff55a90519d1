/*
 * Passes a ContextConnectorPermissions value to every listener the registry yields, with
 * registration going through the inherited ListenerRegistry methods.
 */
package com.dorrizo.usercontext.listeners;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.PermissionChangeListener;
import com.dorrizo.usercontext.common.listener.ListenerRegistry;
import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;

public class PermissionChangeNotifier extends ListenerRegistry<PermissionChangeListener> {
    
    private static Logger logger = ProximityPreferences.createLogger(PermissionChangeNotifier.class.getName());

    
    public final void notifyPermissionChanged(ContextConnectorPermissions permissions) {
        for (PermissionChangeListener listener : getListeners()) {
            try {
                listener.permissionChanged(permissions);
            } catch (Exception ex) {
                logger.warn("Listener failed", ex);
            }
        }
    }

}
