package com.zalsavo.faar.service.location.config;

/**
 * How many network attempts a location request may make before GPS joins.
 */
public interface AttemptPolicy {

    int getMaxAttempts();
}
