package com.dorrizo.usercontext.core;

/**
 * The running core, published process-wide for code that does not bind to the service. Null until
 * the core is created.
 */
public final class ContextHolder {

    public static ServiceComponents components;

    private ContextHolder() {
    }
}
