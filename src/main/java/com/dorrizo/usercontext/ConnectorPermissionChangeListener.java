package com.dorrizo.usercontext;

/**
 * Told when a connector's permission (enabled, background) changes.
 */
public interface ConnectorPermissionChangeListener {

    void permissionChanged(Boolean background);
}
