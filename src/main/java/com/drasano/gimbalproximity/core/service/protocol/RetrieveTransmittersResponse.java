package com.drasano.gimbalproximity.core.service.protocol;

/**
 * List of transmitters (bound in JsonMapperFactory).
 */
public class RetrieveTransmittersResponse {
}
