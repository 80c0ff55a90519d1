/*
 * Delivers each ContentEvent to every listener the registry yields, and registers each listener
 * paired with a ContentListenerAdapter built around it.
 */
package com.dorrizo.usercontext.listeners;

import com.ralrelix.logging.Logger;
import com.drasano.gimbalproximity.core.storage.ProximityPreferences;
import com.dorrizo.usercontext.ContentListener;
import com.dorrizo.usercontext.common.listener.ListenerRegistry;
import com.dorrizo.usercontext.protocol.ContentEvent;

public class ContentNotifier extends ListenerRegistry<ContentListener>{

    private static Logger logger = ProximityPreferences.createLogger(ContentNotifier.class.getName());
    
    /**
     * Synchronized on this notifier, so concurrent calls to this method are serialized.
     */
    public final synchronized void addContentListener(ContentListener listener) {
        super.addListener(listener, new ContentListenerAdapter(listener));
    }

    public final void notifyContentEvent(ContentEvent evt) {
        for (ContentListener listener : getListeners()) {
            try {
                listener.contentEvent(evt);
            } catch (Exception ex) {
                logger.warn("Listener failed", ex);
            }
        }
    }

}
