/*
 * Passes a Boolean permission value to every listener the registry yields, and registers each
 * listener paired with an adapter built around it.
 */
package com.dorrizo.usercontext.listeners;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.ConnectorPermissionChangeListener;
import com.dorrizo.usercontext.common.listener.ListenerRegistry;

public class ConnectorPermissionChangeNotifier extends ListenerRegistry<ConnectorPermissionChangeListener> {
    
    private static Logger logger = ProximityPreferences.createLogger(ConnectorPermissionChangeNotifier.class.getName());

    /**
     * Synchronized on this notifier, so concurrent registrations through this method run one at a
     * time.
     */
    public final synchronized void addPermissionListener(ConnectorPermissionChangeListener listener) {
        super.addListener(listener, new ConnectorPermissionChangeListenerAdapter(listener));
    }

    public final void notifyPermissionChanged(Boolean permissions) {
        for (ConnectorPermissionChangeListener listener : getListeners()) {
            try {
                listener.permissionChanged(permissions);
            } catch (Exception ex) {
                logger.warn("Listener failed", ex);
            }
        }
    }

}
