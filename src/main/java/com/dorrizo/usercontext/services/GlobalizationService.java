package com.dorrizo.usercontext.services;

/**
 * The globalization service of the globalization job; nothing is asked of it.
 */
public interface GlobalizationService {
}
