package com.drasano.gimbalproximity.core.service.protocol;

/**
 * Empty answer body.
 */
public class EmptyResponse {
}
