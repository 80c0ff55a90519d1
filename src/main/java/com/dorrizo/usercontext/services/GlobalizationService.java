package com.dorrizo.usercontext.services;

/**
 * The globalization service of the globalization job: keeps the backend's copy of the user's time
 * zone current.
 */
public interface GlobalizationService {

    void syncTimeZone();
}
