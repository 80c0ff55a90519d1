package com.drasano.gimbalproximity.core.service.protocol;

/**
 * List of beacon UUIDs (bound in JsonMapperFactory).
 */
public class GetBeaconUUIDResponse {
}
