/*
 * Callback that is handed a ContextConnectorPermissions object through permissionChanged.
 */
package com.dorrizo.usercontext;

import com.dorrizo.usercontext.protocol.ContextConnectorPermissions;

public interface PermissionChangeListener {

    void permissionChanged(ContextConnectorPermissions permissions);
}
