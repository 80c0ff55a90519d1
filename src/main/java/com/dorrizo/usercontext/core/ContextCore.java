package com.dorrizo.usercontext.core;

/**
 * Start-up step of the deprecated service, run after the core is created.
 */
public final class ContextCore {

    private ContextCore() {
    }

    /**
     * The core is complete once FaarCore.create has returned, so there is nothing left to set up.
     */
    public static void initialize() {
    }
}
