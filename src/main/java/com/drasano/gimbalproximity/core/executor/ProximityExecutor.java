/*
 * Eagerly created singleton wrapping a cached thread pool. Each task goes to an idle or new
 * thread, so tasks may run at the same time and in no fixed order.
 */
package com.drasano.gimbalproximity.core.executor;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The one background executor the REST tasks run on.
 */
public final class ProximityExecutor {

    private static final ProximityExecutor INSTANCE = new ProximityExecutor();

    private final ExecutorService executor = Executors.newCachedThreadPool();

    private ProximityExecutor() {
    }

    public static ProximityExecutor getInstance() {
        return INSTANCE;
    }

    public void execute(Runnable task) {
        executor.execute(task);
    }
}
