/*
 * Hands each sighting unchanged to the consumer given at construction; BeaconScanner calls forward
 * from its executor thread.
 */
package com.drasano.gimbalproximity.core.advertisement;

import com.drasano.gimbalproximity.core.sighting.Sighting;
import com.drasano.gimbalproximity.core.sighting.SightingConsumer;

public final class SightingForwarder {
    private SightingConsumer sink;

    public final void forward(Sighting sighting) {
        this.sink.submit(sighting);
    }

    public SightingForwarder(SightingConsumer sink) {
        this.sink = sink;
    }
}
