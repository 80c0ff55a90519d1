package com.dorrizo.usercontext.service;

import com.dorrizo.usercontext.core.ServiceComponents;

/**
 * Implemented by the calling app: told once the local service's components are available.
 */
public interface ServiceListener {

    void onConnected(ServiceComponents components);
}
