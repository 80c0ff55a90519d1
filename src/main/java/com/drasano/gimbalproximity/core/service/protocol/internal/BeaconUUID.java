package com.drasano.gimbalproximity.core.service.protocol.internal;

/**
 * A beacon UUID entry (bound in JsonMapperFactory).
 */
public class BeaconUUID {
}
