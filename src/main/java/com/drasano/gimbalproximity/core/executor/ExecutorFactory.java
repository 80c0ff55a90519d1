package com.drasano.gimbalproximity.core.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class ExecutorFactory {

    private ExecutorFactory() {
    }

    /** A new single-thread executor on each call. */
    public static ExecutorService createExecutor() {
        return Executors.newSingleThreadExecutor();
    }
}
