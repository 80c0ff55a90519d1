package com.dorrizo.usercontext.listeners;

import com.dorrizo.usercontext.ConnectorPermissionChangeListener;

/**
 * Wraps a connector permission listener for its registry entry.
 */
public class ConnectorPermissionChangeListenerAdapter {

    private final ConnectorPermissionChangeListener listener;

    public ConnectorPermissionChangeListenerAdapter(ConnectorPermissionChangeListener listener) {
        this.listener = listener;
    }
}
