/*
 * Compares tracked entries by signal level alone, so entries of equal level compare as equal
 * whatever their keys.
 */
package com.zalsavo.faar.service.location.sensors.impl;

import java.util.Comparator;

/**
 * Strongest signal first.
 */
public class TrackedEntryComparator implements Comparator<TrackedEntry> {

    @Override
    public int compare(TrackedEntry first, TrackedEntry second) {
        // The arguments are swapped to sort in descending order: -40 dBm sorts before -70 dBm.
        return Integer.compare(second.getLevel(), first.getLevel());
    }
}
