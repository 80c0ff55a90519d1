package com.drasano.gimbalproximity.core.locator;

/**
 * The scan settings ServiceLocator hands to the foreground scan manager; nothing is read from it.
 */
public final class ScanConfiguration {
}
